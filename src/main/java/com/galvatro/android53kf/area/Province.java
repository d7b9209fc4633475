package com.galvatro.android53kf.area;

import java.util.ArrayList;

/**
 * 省.
 */
public class Province {
    /**
     * 省名称
     */
    public String name;

    /**
     * 该省份ID.
     */
    public String id;

    /**
     * 该省份下面的城市.
     */
    public ArrayList<City> cities;
}
