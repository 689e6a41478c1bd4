package com.zalneno.magicbox.user;

/**
 * A district of the area data (assets ts_area.xml): id, name and the id of its city.
 */
public class Area {
	private String areaId;
	private String name;
	private String fatherId;

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFatherId(String fatherId) {
		this.fatherId = fatherId;
	}
}
