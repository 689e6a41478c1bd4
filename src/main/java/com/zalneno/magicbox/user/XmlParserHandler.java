/*
 * SAX handler that turns one area XML file into province, city or district model lists, choosing
 * which by the exact file name given to the constructor. At each RECORD start it creates a fresh
 * model of the chosen kind, characters fills that model's fields from the text of the open
 * element, and endElement appends the model to its list when a chosen closing tag is reached. The
 * lists fill as parsing proceeds and are read through the getters; a file name matching none of
 * the three constants leaves all lists empty.
 */
package com.zalneno.magicbox.user;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParserHandler extends DefaultHandler {

	private static final String TAG = "XmlParserHandler";

	/**
	 * Compared with equals against the three constants, so a path such as "xml/ts_area.xml"
	 * matches none of them.
	 */
	private String fileName = "";
	private static final String provinceFile = "ts_area_province.xml";
	private static final String cityFile = "ts_area_city.xml";
	private static final String districtFile = "ts_area.xml";

	private static final String RECORD = "RECORD";
	private static final String PROVINCE = "province";
	private static final String PROVINCE_ID = "provinceid";
	private static final String CITY_NAME = "city";
	private static final String CITY_ID = "cityid";
	private static final String FATER_ID = "fatherid";
	private static final String AREA_NAME = "area";
	private static final String AREA_ID = "areaid";

	/**
	 * Current record being filled; replaced at each RECORD start, so every list entry is a
	 * distinct object.
	 */
	Province provinceModel = new Province();
	City cityModel = new City();
	Area districtModel = new Area();

	private ArrayList<Province> provinceList = new ArrayList<Province>();
	private ArrayList<City> cityList = new ArrayList<City>();
	private ArrayList<Area> districtList = new ArrayList<Area>();

	/**
	 * Set when an element starts and cleared when one ends, so whitespace between elements is
	 * ignored by characters.
	 */
	private String tagName = null;

	/**
	 * Text of the open element, gathered across characters calls.
	 */
	private final StringBuilder text = new StringBuilder();

	public XmlParserHandler(String filename) {
		this.fileName = filename;
	}

	public ArrayList<Province> getProvinceList() {
		return provinceList;
	}

	public ArrayList<City> getCityList() {
		return cityList;
	}

	public ArrayList<Area> getDistrictList() {
		return districtList;
	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		this.tagName = qName;
		// Clearing here keeps text of one element from leaking into the next.
		text.setLength(0);
		// 只要遇到“RECORD”，那么，就是需要解析的实体类对象
		if (qName.equals(RECORD)) {
			if (isLoadingProvince()) {
				provinceModel = new Province();
			} else if (isLoadingCity()) {
				cityModel = new City();
			} else if (isLoadingDistrict()) {
				districtModel = new Area();
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (isLoadingProvince()) {
			// 遇到“province”结束标签，说明封装完了一个省份
			if (qName.equals(PROVINCE)) {
				// A province is added when its name element closes, so a record without a province
				// element never reaches the list.
				provinceList.add(provinceModel);
			}
		} else if (isLoadingCity()) {
			// Cities are added when fatherid closes; a record without fatherid is never added.
			if (qName.equals(FATER_ID)) {
				cityList.add(cityModel);
			}
		} else if (isLoadingDistrict()) {
			if (qName.equals(FATER_ID)) {
				districtList.add(districtModel);
				Log.i(TAG, "District: " + districtModel.toString());
			}
		}
		this.tagName = null;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// 前面的tagName如果不为null，那么现在就是要读取内容的时候了
		if (tagName != null) {
			// One text node may arrive in several chunks, and each call sets the field to all text
			// so far, so chunks "Bei" then "jing" set "Bei" then "Beijing".
			text.append(ch, start, length);
			String data = text.toString();
			// Whitespace-only text is skipped so it never overwrites a field.
			if (!TextUtils.isEmpty(data.trim())) {
				if (isLoadingProvince()) {
					if (tagName.equals(PROVINCE)) {
						provinceModel.setName(data);
					} else if (tagName.equals(PROVINCE_ID)) {
						provinceModel.setProvinceId(data);
					}
				} else if (isLoadingCity()) {
					if (tagName.equals(CITY_ID)) {
						cityModel.setCityId(data);
					} else if (tagName.equals(CITY_NAME)) {
						cityModel.setName(data);
					} else if (tagName.equals(FATER_ID)) {
						cityModel.setFatherId(data);
					}
				} else if (isLoadingDistrict()) {
					if (tagName.equals(AREA_ID)) {
						districtModel.setAreaId(data);
					} else if (tagName.equals(AREA_NAME)) {
						districtModel.setName(data);
					} else if (tagName.equals(FATER_ID)) {
						districtModel.setFatherId(data);
					}
				}
			}
		}
	}

	/**
	 * Only one of these three checks can be true for a given file name.
	 */
	private boolean isLoadingProvince() {
		return (fileName.equals(provinceFile));
	}

	private boolean isLoadingCity() {
		return (fileName.equals(cityFile));
	}

	private boolean isLoadingDistrict() {
		return (fileName.equals(districtFile));
	}
}
