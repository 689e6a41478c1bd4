/*
 * Holds one city: string code, name, parent id and province id, each starting as an empty string,
 * plus a list of districts.
 */
package com.dorrono.magicbox.databean;

import java.util.ArrayList;

public class City {
	private String code = "";
	private String name = "";
	private String parentId = "";
	private String provinceId = "";
	/**
	 * Starts empty and only grows through addDistrict; no method here returns it.
	 */
	private ArrayList<District> districts = new ArrayList<District>();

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

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public void addDistrict(District district) {
		districts.add(district);
	}

	@Override
	public String toString() {
		return "City [name = " + getName() + ", province id = "
				+ getProvinceId() + " fatherId: " + getParentId() + "]";
	}

}
