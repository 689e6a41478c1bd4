/*
 * Holds one province with its cities and a names array for display. Cities arrive through addCity
 * or setCities, sortCities orders them, and buildNames then copies their names into the array.
 * Because of that, buildNames must run again after any later change to the list.
 */
package com.dorrono.magicbox.databean;

import java.util.ArrayList;

public class Province {
	private static final String PROVINCE = "Province";
	private String code = "";
	private String name = "";
	private String provinceId = "";
	private ArrayList<City> cities = new ArrayList<City>();
	/**
	 * Stays null until buildNames runs, so getNames returns null before then.
	 */
	private String names[] = null;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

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

	public ArrayList<City> getCities() {
		return cities;
	}

	public void setCities(ArrayList<City> cities) {
		this.cities = cities;
	}

	public void addCity(City city) {
		cities.add(city);
	}

	/**
	 * Orders the cities by their code (the area code), as the area files list them.
	 */
	public void sortCities() {
		java.util.Collections.sort(cities, new java.util.Comparator<City>() {
			@Override
			public int compare(City a, City b) {
				// Codes are compared as strings, so "9" sorts after "10", and an empty default
				// code sorts first.
				return a.getCode().compareTo(b.getCode());
			}
		});
	}

	public String[] getNames() {
		return names;
	}

	public void buildNames() {
		if (cities != null && cities.size() > 0) {
			names = new String[cities.size()];
			for (int i = 0; i < cities.size(); i++) {
				names[i] = cities.get(i).getName();
			}
		} else {
			// With no cities, the array holds only the province's own name, so after buildNames it
			// always has at least one entry.
			names = new String[] { getName() };
		}
	}

	@Override
	public String toString() {
		return "Province [name = " + getName() + ", province id = "
				+ getProvinceId() + "]";
	}

}
