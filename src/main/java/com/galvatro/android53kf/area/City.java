package com.galvatro.android53kf.area;

/**
 * 城市.
 */
public class City {

    /**
     * 城市名称
     */
    public String name;

    /**
     * 城市ID.
     */
    public String id;

    /**
     * 城市拼音
     */
    public String pinyin;

}
