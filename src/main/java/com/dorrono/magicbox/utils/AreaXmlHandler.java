/*
 * Parses one of three area XML files with SAX and collects provinces, cities or districts,
 * depending on the file name given to the constructor; a name that matches none of the three
 * collects nothing. Each RECORD element starts a new object, and characters fills its fields from
 * the text of the current child element. endElement then adds the object to its list when one
 * particular child closes. After parsing, the getters return the collected lists.
 */
package com.dorrono.magicbox.utils;

import android.text.TextUtils;

import com.dorrono.magicbox.databean.City;
import com.dorrono.magicbox.databean.District;
import com.dorrono.magicbox.databean.Province;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 省市区xml文件解析器。
 */
public class AreaXmlHandler extends DefaultHandler {
    private static final String logTag = "XmlParserHandler";

    private static final String recordElement="RECORD";
    private static final String provinceElement = "province";
    private static final String provinceIdElement = "provinceid";
    private static final String cityElement = "city";
    private static final String cityIdElement = "cityid";
    private static final String areaElement = "area";
    private static final String areaIdElement = "areaid";
    private static final String fatherIdElement = "fatherid";

    private static final String provinceFileName = "ts_area_province.xml";
    private static final String cityFileName= "ts_area_city.xml";
    private static final String areaFileName= "ts_area.xml";

    /**
     * Must be non-null, because each file check calls equals on it. It is compared against bare
     * file names, not paths.
     */
    private String fileName = "";

    public AreaXmlHandler(String fileName){
        super();
        this.fileName = fileName;
    }

    /**
     * Holds the name of the element whose text is being read. It is null between elements, so
     * whitespace outside a leaf element is ignored.
     */
    private String currentElement = null;
    /**
     * Collects the text of the current element across several characters calls, since SAX may
     * deliver it in chunks; it is cleared at each element start.
     */
    private final StringBuilder currentText = new StringBuilder();

    private ArrayList<Province> provinces = new ArrayList<Province>();
    private ArrayList<City> cities = new ArrayList<City>();
    private ArrayList<District> areas = new ArrayList<District>();

    /**
     * These getters return the handler's own lists, not copies.
     */
    public ArrayList<Province> getProvinces() {
        return provinces;
    }

    public ArrayList<City> getCities() {
        return cities;
    }

    public ArrayList<District> getAreas() {
        return areas;
    }

    /**
     * Start as placeholder objects so the setters never work on null before the first RECORD.
     */
    Province currentProvince = new Province();
    City currentCity         = new City();
    District currentArea     = new District();

    @Override
    public void startDocument() throws SAXException {

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        currentElement = qName;
        currentText.setLength(0);
        // A new object is made for each RECORD, so the fields set after this point belong to that
        // record.
        if(qName.equals(recordElement)){
            if(isProvinceFile()){
                currentProvince = new Province();
            }
            else if(isCityFile()){
                currentCity = new City();
            }
            else if(isAreaFile()){
                currentArea = new District();
            }

        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Provinces are added when their province element closes, and cities and districts when
        // fatherid closes. A record without that element is never added, and one that contains it
        // twice is added twice. Fields that come after it still reach the same object, because the
        // list holds a reference to it.
        if(isProvinceFile()){
            if(qName.equals(provinceElement)){
                provinces.add(currentProvince);
            }
        }
        else if(isCityFile()){
            if(qName.equals(fatherIdElement)) {
                cities.add(currentCity);
            }
        }
        else if(isAreaFile()) {
            if (qName.equals(fatherIdElement)) {
                areas.add(currentArea);
            }
        }
        // Clearing the element keeps text between siblings from being applied to the element that
        // just closed.
        currentElement = null;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if(currentElement!=null){
            currentText.append(ch, start, length);
            // Each chunk sets the field again with all the text so far, so the last setter call
            // holds the whole text. Blank text is skipped, but non-blank text is stored untrimmed.
            String str = currentText.toString();
            if(!TextUtils.isEmpty(str.trim())){
                if(isProvinceFile()){
                    if (currentElement.equals(provinceElement)) {
                        currentProvince.setName(str);
                    } else if (currentElement.equals(provinceIdElement)) {
                        currentProvince.setProvinceId(str);
                    }
                }
                else if(isCityFile()){
                    if(currentElement.equals(cityIdElement)){
                        currentCity.setCode(str);
                    }
                    else if(currentElement.equals(cityElement)){
                        currentCity.setName(str);
                    }
                    else if(currentElement.equals(fatherIdElement)){
                        currentCity.setParentId(str);
                    }
                }
                else if(isAreaFile()){
                    if(currentElement.equals(areaIdElement)){
                        currentArea.setDistrictId(str);
                    }
                    else if(currentElement.equals(areaElement)){
                        currentArea.setName(str);
                    }
                    else if(currentElement.equals(fatherIdElement)){
                        currentArea.setParentId(str);
                    }
                }
            }
        }
    }

    private boolean isProvinceFile() {
        return fileName.equals(provinceFileName);
    }

    private boolean isCityFile() {
        return fileName.equals(cityFileName);
    }

    private boolean isAreaFile() {
        return fileName.equals(areaFileName);
    }
}
