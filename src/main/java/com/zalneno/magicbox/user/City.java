package com.zalneno.magicbox.user;

/**
 * A city of the area data (assets ts_area_city.xml): id, name and the id of its province.
 */
public class City {
	private String cityId;
	private String name;
	private String fatherId;

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFatherId() {
		return fatherId;
	}

	public void setFatherId(String fatherId) {
		this.fatherId = fatherId;
	}
}
