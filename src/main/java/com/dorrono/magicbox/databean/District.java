/*
 * Holds one district: code, name, parent id and district id, each starting as an empty string, so
 * the getters return non-null values until a setter passes null.
 */
package com.dorrono.magicbox.databean;

public class District {
	private String code = "";
	private String name = "";
	private String parentId = "";
	private String districtId = "";// district id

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

	public String getDistrictId() {
		return districtId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	@Override
	public String toString() {
		return "District [name = " + getName() + ", district id = "
				+ getDistrictId() + " fatherId = " + getParentId() + "]";
	}

}
