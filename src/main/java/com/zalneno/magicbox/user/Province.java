package com.zalneno.magicbox.user;

import java.util.ArrayList;

/**
 * A province of the area data (assets ts_area_province.xml) with its cities, which
 * util.Helper.initCityDatas attaches by father id.
 */
public class Province {

	private String name;
	private String provinceId;
	private ArrayList<City> cityArrayList = new ArrayList<City>();
	private String[] cityArray;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public void addCity(City city) {
		cityArrayList.add(city);
	}

	public ArrayList<City> getCityArrayList() {
		return cityArrayList;
	}

	/** Builds the city names (for the picker) from the cities added so far. */
	public void setCityArray() {
		cityArray = new String[cityArrayList.size()];
		for (int i = 0; i < cityArray.length; i++) {
			cityArray[i] = cityArrayList.get(i).getName();
		}
	}

	/** The city names as of the last setCityArray(); null before. */
	public String[] getCityArray() {
		return cityArray;
	}
}
