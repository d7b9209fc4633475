/*
 * Turns a JSON string stored under the key "area" in the assets file area/area.properties into a
 * list of Province objects, each holding its City list. parseCitys loads the string through get
 * and passes its "provinces" array to parseAllCity. parseAllCity calls parseProvince for each
 * entry, and parseProvince calls parseCity on that entry's "citys" array. Each level catches its
 * own errors, so a bad entry mostly shortens a list rather than failing the whole result.
 */
package com.galvatro.android53kf.area;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class areaUnit {

    private static final String TAG = "areaUnit";

    /**
     * 从assets目录中读取配置文件。
     *
     * @param propertiesName
     * @return
     */
    private static String get(Context context, String propertiesName) {
        // The file is opened and loaded again on every call; if that fails, the Properties stays
        // empty and null comes back for any key.
        Properties properties = new Properties();
        try (InputStream inputStream = context.getResources().getAssets().open("area/area.properties")) {
            properties.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties.getProperty(propertiesName);
    }

    /**
     * 功能:取出各省份城市，包含名称与ID. <br>
     *
     * @return ArrayList<Province> 省份列表，解析失败时为null
     */
    public static ArrayList<Province> parseCitys(Context context) {
        ArrayList<Province> list = null;
        try {
            // 根据key取出对用参数值
            String line = get(context, "area");
            // A malformed string throws here and is caught below, so the caller gets null rather
            // than an empty list.
            JSONObject jsonObject = new JSONObject(line);
            JSONArray provinces = jsonObject.getJSONArray("provinces");
            list = parseAllCity(provinces);
        } catch (Exception e) {
            Log.e(TAG, "parseCitys:" + e.toString());
        }
        return list;
    }

    /**
     * 功能:解析JSONArray中所有的城市. <br>
     * 参数 <br>
     *
     * @param provinces JSONArray存放地区的 <br>
     * @return ArrayList<Province> 地区列表 <br>
     */
    private static ArrayList<Province> parseAllCity(JSONArray provinces) {
        ArrayList<Province> arraylist = new ArrayList<Province>();
        // 省份
        try {
            // A JSONException partway through ends the loop and returns the provinces parsed so
            // far; entries for which parseProvince returns null are left out.
            int len = provinces.length();
            for (int i = 0; i < len; i++) {
                JSONObject jo = provinces.getJSONObject(i);
                Province province = parseProvince(jo);
                if (null != province) {
                    arraylist.add(province);
                }
            }
        } catch (JSONException ex) {
            Log.e(TAG, "parseAllCity:" + ex.toString());
        }
        return arraylist;
    }

    /**
     * 功能:解析一个省份中的所有城市 <br>
     * 参数 <br>
     *
     * @param jo 地区列表
     * @return
     */
    private static Province parseProvince(JSONObject jo) {
        Province province = new Province();
        try {
            String id = jo.getString("id");
            // Provinces with id "400" or "100" are dropped by returning null, which parseAllCity
            // then skips.
            if ("400".equals(id) || "100".equals(id)) {
                Log.d(TAG, "海外,其他:" + id);
                province = null;
            } else {
                province.id = id;
                String name = jo.getString("name");
                province.name = name;
                // If name or citys is missing, the catch leaves a Province with only the fields
                // set so far, and that object is still returned and added.
                JSONArray citys = jo.getJSONArray("citys");
                ArrayList<City> cities = parseCity(citys);
                province.cities = cities;
            }
        } catch (Exception e) {
            Log.e(TAG, "parseProvince:" + e.toString());
        }
        return province;
    }

    /**
     * 功能:解析一个省份下的城市列表 <br>
     * 参数 <br>
     *
     * @param ja JSONArray
     * @return ArrayList<City> <br>
     */
    private static ArrayList<City> parseCity(JSONArray ja) {
        ArrayList<City> cities = null;
        try {
            int len = ja.length();
            cities = new ArrayList<City>();
            for (int i = 0; i < len; i++) {
                JSONObject jo = ja.getJSONObject(i);
                City city = null;
                // Each city entry is an object whose first key from keys() is the city id and
                // whose value is the name, e.g. {"10":"X"} gives id "10" and name "X"; further
                // keys are ignored, an empty object adds nothing, and key "90" is skipped.
                Iterator<String> it = jo.keys();
                if (it.hasNext()) {
                    String keyString = it.next();
                    if ("90".equals(keyString)) {
                        Log.d(TAG, "其它城市不作处理。");
                        continue;
                    }
                    city = new City();
                    // A value that is not a string fails this cast, and the catch returns the
                    // cities added before it.
                    String cityJo = (String) jo.get(keyString);
                    city.id = keyString;
                    city.name = cityJo;
                    cities.add(city);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "parseCity:" + e.toString());
        }
        return cities;
    }

}
