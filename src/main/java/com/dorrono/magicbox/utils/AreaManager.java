/*
 * Loads province and city lists from two XML assets and answers name lookups by province and city
 * code. loadAreaDataAsync parses provinces before cities, and that order matters: loadCities
 * attaches each city to the province whose id matches the city's parent id, then sorts each
 * province's cities and builds its names. The lookups search only the provinces list and the
 * cities attached to each province, so they return the default placeholder text until loading has
 * finished.
 */
package com.dorrono.magicbox.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.zalneno.magicbox.R;
import com.dorrono.magicbox.databean.City;
import com.dorrono.magicbox.databean.Province;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import me.tangye.utils.async.Promise;

public class AreaManager {

    /**
     * Start as empty lists, so lookups made before loading find nothing; a failed parse leaves the
     * previous list in place.
     */
    public static ArrayList<Province> provinces = new ArrayList<>();
    public static ArrayList<City> cities = new ArrayList<>();

    private AreaManager() {

    }

    public static Promise<Void> loadAreaDataAsync(final Context context, HandlerThread handlerThread) {
        return Promise.make(new Promise.DirectFunction<Void>() {
            @Override
            public void run(Promise.Locker<Void> locker) {
                loadProvinces(context);
                loadCities(context);
                // Resolves even if a parse failed, because both loaders catch their own errors.
                locker.resolve();
            }
        }, handlerThread.getLooper());
    }

    /**
     * Searches only the first province whose id equals provinceCode, then that province's cities
     * by code; no province match or no city match returns the placeholder. id must be non-null,
     * because equals is called on it.
     */
    public static String getCityName(String provinceCode, String id) {

        String str = "未填写";

        if (provinces != null) {
            // 遍历各个省区，查找该id下存在的市区数组列表
            for (int i = 0; i < provinces.size(); i++) {
                // 省id匹配
                if (provinces.get(i).getProvinceId().equals(provinceCode)) {

                    // Local list that shadows the static cities field; it holds only this
                    // province's cities.
                    ArrayList<City> cities = provinces.get(i).getCities();

                    // 遍历该省下的所有市区县
                    for (int j = 0; j < cities.size(); j++) {
                        // 市id匹配
                        if (id.equals(cities.get(j).getCode())) {
                            str = cities.get(j).getName();
                            break;
                        }
                    }

                    // Stops after the first matching province, whether or not a city was found.
                    break;
                }
            }
        }

        return str;
    }

    public static String getProvinceName(String code) {

        String provinceName = "未填写";

        if (provinces != null) {
            for (int i = 0; i < provinces.size(); i++) {
                if (provinces.get(i).getProvinceId().equals(code)) {
                    provinceName = provinces.get(i).getName();
                    break;
                }
            }
        }

        return provinceName;
    }

    /**
     * Example: province A with city B gives A, two spaces, then B. If either name is empty or
     * equals the emptyInfo resource, the result is an empty string.
     */
    public static String getAreaText(Context context, String provinceCode, String cityCode) {
        String provinceName = getProvinceName(provinceCode);
        String cityName = getCityName(provinceCode, cityCode);

        if (TextUtils.isEmpty(provinceName) || provinceName.equals(context.getResources().getString(R.string.emptyInfo))) {
            provinceName = "";
        } else if (TextUtils.isEmpty(cityName) || cityName.equals(context.getResources().getString(R.string.emptyInfo))) {
            provinceName = "";
        } else if (!provinceName.equals(cityName)) {
            // Only this branch joins the two names; equal names fall through and return the
            // province name alone.
            provinceName = provinceName + "  " + cityName;
        }

        return provinceName;
    }

    private static void loadProvinces(Context context) {
        AssetManager assetManager = context.getAssets();
        try {
            // 获得assets目录下的ts_area_province.xml的输入流
            InputStream inputStream = assetManager.open("ts_area_province.xml");

            // 获得文件解析工厂
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // 文件解析
            SAXParser sp = spf.newSAXParser();
            // 获得解析器
            AreaXmlHandler xmlHandler = new AreaXmlHandler(
                    "ts_area_province.xml");
            // 开始解析
            sp.parse(inputStream, xmlHandler);
            // 关闭输入流
            inputStream.close();

            // Replaced only after a successful parse; any Throwable leaves provinces unchanged.
            provinces = xmlHandler.getProvinces();

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private static void loadCities(Context context) {

        AssetManager assetManager = context.getAssets();

        try {
            // 获得assets目录下的ts_area_city.xml的输入流
            InputStream inputStream = assetManager.open("ts_area_city.xml");

            // 获得文件解析工厂
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // 文件解析
            SAXParser sp = spf.newSAXParser();
            // 获得解析器
            AreaXmlHandler xmlHandler = new AreaXmlHandler("ts_area_city.xml");
            // 开始解析
            sp.parse(inputStream, xmlHandler);
            // 关闭输入流
            inputStream.close();

            // Replaced only after a successful parse. The attach step below scans the whole city
            // list once for each province and adds the cities whose parent id equals that
            // province's id. If provinces is empty, for example after its own parse failed, no
            // city is attached and getCityName finds nothing.
            cities = xmlHandler.getCities();

            // 将市区添加到省区中
            if (provinces != null && provinces.size() > 0) {

                // 遍历各个省查找属于本省的市区，回头给此省区添加市区
                for (int i = 0; i < provinces.size(); i++) {

                    // 本省id
                    String provinceId = provinces.get(i).getProvinceId();

                    // 本省引用
                    Province province = provinces.get(i);

                    // 遍历所有城市，查找属于本省的城市集合，回头给此本省添加
                    for (int j = 0; j < cities.size(); j++) {
                        // 如果指定的城市id和本省id相匹配
                        if (provinceId.equals(cities.get(j).getParentId())) {
                            // 将此市区集合添加到相应的省区中
                            province.addCity(cities.get(j));
                        }
                    }
                    // 给此城市列表中的元素进行排序，使之符合规则
                    province.sortCities();
                    // Runs once per province, after all of its cities have been added and sorted.
                    province.buildNames();
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
