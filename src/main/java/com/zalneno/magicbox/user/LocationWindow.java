/*
 * A full-screen popup with two NumberPickers for choosing a province and a city from the shared
 * Helper.provinceList, plus static lookups that turn ids into names or picker indices. addWindow
 * must run first: it inflates the layout, fills the province picker with names and the city picker
 * with the first province's cities, and configures the popup. Changing the province refills the
 * city picker. Tapping the background reports the chosen ids through onLocationSelected and
 * toggles the popup. setDefaultLocation maps stored ids to indices and falls back to index 0 when
 * an id is not found.
 */
package com.zalneno.magicbox.user;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.util.Helper;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class LocationWindow extends PopupWindow implements View.OnClickListener {
    private static final String TAG = "LocationWindow";
	private Context context;
	private View contentView;
	private LinearLayout locationBG;
	private NumberPicker provincePicker;
	private NumberPicker cityPicker;
	//当前省市ID
	private int currentProvinceId = 0;
	private int currentCityId = 0;
	//获取省市名
	String []province = null;   

	/**
	 * Must precede every other instance method, because they read contentView or the pickers it
	 * sets up.
	 */
	public void addWindow(Activity context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.location_layout, null);
		locationBG = (LinearLayout) contentView.findViewById(R.id.locationBG);
		locationBG.setOnClickListener(this);	

		// Picker setup runs here, on the calling thread. setDefaultLocation builds the pickers
		// itself if they are still null when it is called.
		initLocationPicker();

		setContentView(contentView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// 0x00000000 is fully transparent, so only the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
	}
	private class LoadLocationTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			initLocationPicker();
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
	/**
	 * Province comes first; its change listener reads cityPicker, which initCity then assigns.
	 */
	private void initLocationPicker() {
		initProvince();
		initCity();
	}

	/**
	 * Indices are resolved before any picker work. For example, a province at list index 3 whose
	 * city is third in its list gives province value 3, the city picker reloaded with that
	 * province's cities, then city value 2.
	 */
	public void setDefaultLocation(String provinceId,String cityId) {
		int provinceIndex=getProvincInex(provinceId);
		int cityIndex=getCityIndex(provinceId,cityId);

		if (provincePicker==null) {
			initProvince();
		}
		if (cityPicker==null) {
			initCity();
		}
		provincePicker.setValue(provinceIndex);
		setCityPicker(provinceIndex,cityIndex);
		cityPicker.setValue(cityIndex);
	}
	/**
	 * The max is dropped to 0 before the displayed values are swapped, because NumberPicker
	 * rejects a values array shorter than the current range. Setting 3 cities while max is still 9
	 * would throw.
	 */
	private void setCityPicker(int provinceIndex,int cityIndex) {
		cityPicker.setMinValue(0);
		cityPicker.clearDisappearingChildren();
		cityPicker.setWrapSelectorWheel(false);
		cityPicker.setMaxValue(0);
		cityPicker.setDisplayedValues(Helper.provinceList.get(provinceIndex).getCityArray());
		cityPicker.setMaxValue(Helper.provinceList.get(provinceIndex).getCityArray().length-1);
	}
	
	/**
	 * Returns false when provinceList is empty, since getProvinceArray then returns null, and
	 * leaves the picker without values.
	 */
	private boolean  readProvince() {
		province = getProvinceArray();
		boolean flag;
		if (province != null) {
			setProvinceData();
			flag=true;
		}else {
			flag=false;
		}
		return flag;
	}

	/**
	 * Values are set before the max, so the array always covers the range as the max grows from
	 * its default.
	 */
	private void setProvinceData(){
		provincePicker.setDisplayedValues(province);
		provincePicker.setMaxValue(province.length-1);
		setPickerProperty(provincePicker);
	}

	private void initProvince() {
		provincePicker = (NumberPicker)contentView.findViewById(R.id.provincePicker);
		if (!readProvince()) {
			readProvince();
		}
		provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker,int oldIndex, int currentIndex) {
				try {
					cityPicker.setMinValue(0);
					cityPicker.clearDisappearingChildren();
					cityPicker.setWrapSelectorWheel(false);
					// An empty array, or one with fewer than 3 entries, forces the max to 0 before
					// any values change.
					if (Helper.provinceList.get(currentIndex).getCityArray()==null||
							Helper.provinceList.get(currentIndex).getCityArray().length-1<=0||
							Helper.provinceList.get(currentIndex).getCityArray().length<3) {
						cityPicker.setMaxValue(0);
					}
					// Each province change resets the city selection to the first entry.
					cityPicker.setValue(0);
					for(int i=0;i<Helper.provinceList.get(currentIndex).getCityArray().length;i++){
						Log.i(TAG, "getCityArray: "+Helper.provinceList.get(currentIndex).getCityArray()[i]);
					}
					// Growing lists set values before raising the max; shrinking lists lower the
					// max first. Going from 10 cities to 5 sets max 4 while the old 10 names still
					// cover it, then swaps in the 5. An empty list shows one blank entry.
					if (Helper.provinceList.get(currentIndex).getCityArray().length-1>cityPicker.getMaxValue()) {
						cityPicker.setDisplayedValues(Helper.provinceList.get(currentIndex).getCityArray());
						cityPicker.setMaxValue(Helper.provinceList.get(currentIndex).getCityArray().length-1);
					}else {
						cityPicker.setMaxValue(Math.max(Helper.provinceList.get(currentIndex).getCityArray().length-1,0));
						cityPicker.setDisplayedValues(Helper.provinceList.get(currentIndex).getCityArray().length>0?Helper.provinceList.get(currentIndex).getCityArray():new String[]{""});	
					}
					Log.i(TAG, "Index: "+oldIndex+" -> "+currentIndex+" size: "+Helper.provinceList.size()+" -> "+Helper.provinceList.get(currentIndex).getCityArray().length);

				} catch (Exception e) {
					Log.e(TAG, "province onValueChange: "+e);
				}
			}});
	}

	/**
	 * Shows the first province's cities so the city picker matches the province picker's initial
	 * value 0.
	 */
	private void initCity() {
		cityPicker = (NumberPicker)contentView.findViewById(R.id.cityPicker);
		try {
			if (Helper.provinceList!=null&&Helper.provinceList.size()>0) {
				cityPicker.setMaxValue(Helper.provinceList.get(0).getCityArray().length-1);
				cityPicker.setDisplayedValues(Helper.provinceList.get(0).getCityArray());
			}
		} catch (Exception e) {
			Log.e(TAG, "initCity(): "+e);
		}
		setPickerProperty(cityPicker);
	}

	private void setPickerProperty(NumberPicker picker) {
		// Keeps the picker's inner text field from taking focus, so it acts only as a scroll
		// wheel.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setMinValue(0);
		picker.setWrapSelectorWheel(false);
	}

	/**
	 * Toggles visibility: shows below parent, offset by half of parent's layout width and 18 px
	 * down, or dismisses if already showing.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			showAsDropDown(parent,parent.getLayoutParams().width/2,18);
		}else {
			this.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.locationBG:
			// Reports only when a listener is set and the selected province has at least one city,
			// so setCurrentCityId has an entry to read. The ids are sent as decimal strings, "0"
			// if never set.
			if (onLocationSelected!=null&&(Helper.provinceList==null||!Helper.provinceList.get(provincePicker.getValue()).getCityArrayList().isEmpty())) {
				setCurrentProvinceId();
				setCurrentCityId();
				onLocationSelected.onLocationChanged(currentProvinceId+"", currentCityId+"");
			}
			// The popup is showing when its background is tapped, so this call dismisses it.
			showPopupWindow(v);
			break;

		default:
			break;
		}		
	}



	/**
	 * Any failure, such as a missing asset or malformed XML, is caught as Throwable and only
	 * printed.
	 */
	protected void initDistrictDatas() {
		Log.i(TAG,"initCityDatas");
		ArrayList<Area> districtList = new ArrayList<Area>();
		AssetManager asset = context.getAssets();
		try {
			InputStream input = asset.open("ts_area.xml");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser = spf.newSAXParser();
			XmlParserHandler handler = new XmlParserHandler("ts_area.xml");	
			parser.parse(input, handler);
			input.close();
			districtList = handler.getDistrictList();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null rather than an empty array for an empty list; readProvince relies on that to
	 * report failure.
	 */
	private String[] getProvinceArray() {
		String []provinceNameArrayList = null;
		if(Helper.provinceList.size()>0){
			provinceNameArrayList = new String[Helper.provinceList.size()];
			for(int i=0;i<Helper.provinceList.size();i++){
				provinceNameArrayList[i]=Helper.provinceList.get(i).getName();
				Log.i(TAG, "getProvinceArray: "+Helper.provinceList.get(i).getName());
			}
		}
		return provinceNameArrayList;
	}
	interface onLocationSelected{
		public void onLocationChanged(String provinceId,String CityId);
	}
	onLocationSelected onLocationSelected;
	public void setOnLocationSelected(onLocationSelected onLocationSelected){
		this.onLocationSelected = onLocationSelected;
	}

	private void setCurrentProvinceId() {
		if (Helper.provinceList!=null) {
			Helper.provinceList.get(provincePicker.getValue()).getName();
			// The stored province id must be numeric, or Integer.parseInt throws.
			currentProvinceId=Integer.parseInt(Helper.provinceList.get(provincePicker.getValue()).getProvinceId());
		}	
	}

	private void setCurrentCityId() {
		if (Helper.provinceList!=null) {
			Province province=Helper.provinceList.get(provincePicker.getValue());
			// The city picker value indexes getCityArrayList, so that list must have the same
			// order as getCityArray, which supplies the names shown.
			province.getCityArrayList().get(cityPicker.getValue()).getName();
			currentCityId=Integer.parseInt(province.getCityArrayList().get(cityPicker.getValue()).getCityId());
		}	
	}

	/**
	 * Searches for the first province with a matching id, then the first city with a matching id
	 * in it. Returns the fixed placeholder string when either is missing or the list is null.
	 */
	public static String getCityName(String provinceId,String cityId) {
		String cityName="未填写";
		if (Helper.provinceList!=null) {
			for (int i = 0; i < Helper.provinceList.size(); i++) {
				if (Helper.provinceList.get(i).getProvinceId().equals(provinceId)) {
					ArrayList<City> cityList=Helper.provinceList.get(i).getCityArrayList();
					for (int j = 0; j < cityList.size(); j++) {
						if (cityId.equals(cityList.get(j).getCityId())) {
							cityName=cityList.get(j).getName();
							break;
						}
					}
					break;
				}
			}
		}
		return cityName;
	}
	public static String getProvinceName(String provinceId) {
		String provinceName="未填写";
		if (Helper.provinceList!=null) {
			for (int i = 0; i < Helper.provinceList.size(); i++) {
				if (Helper.provinceList.get(i).getProvinceId().equals(provinceId)) {
					provinceName=Helper.provinceList.get(i).getName();
					break;
				}
			}
		}
		return provinceName;
	}

	/**
	 * An unknown province, or a known province with an unknown city, yields R.string.emptyInfo. A
	 * city with the same name as its province yields the province alone. Otherwise the result is
	 * "A  B", joined by two spaces.
	 */
	public static String getLocaionName(Context context,String provinceId,String cityId){
		String province=LocationWindow.getProvinceName(provinceId);
		String city=LocationWindow.getCityName(provinceId, cityId);
		if(TextUtils.isEmpty(province)||province.equals(context.getResources().getString(R.string.emptyInfo))){
			province=context.getResources().getString(R.string.emptyInfo);
		}else {
			if(TextUtils.isEmpty(city)||city.equals(context.getResources().getString(R.string.emptyInfo))){
				province=context.getResources().getString(R.string.emptyInfo);
			}else {
				if (province.equals(city)) {
					//do nothing
				}else {
					province=province+"  "+city;
				}
			}
		}
		return province;
	}

	/**
	 * Returns 0 when no id matches, so an unknown id selects the first province.
	 */
	public int getProvincInex(String provinceId) {
		int index = 0;
		if (Helper.provinceList!=null) {
			for (int i = 0; i < Helper.provinceList.size(); i++) {
				if (Helper.provinceList.get(i).getProvinceId().equals(provinceId)) {
					index=i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Returns 0 when the province or city is not found, which selects the first city.
	 */
	private int getCityIndex(String provinceId,String cityId) {
		int index = 0;
		if (Helper.provinceList!=null) {
			for (int i = 0; i < Helper.provinceList.size(); i++) {
				if (Helper.provinceList.get(i).getProvinceId().equals(provinceId)) {
					ArrayList<City> cityList=Helper.provinceList.get(i).getCityArrayList();
					for (int j = 0; j < cityList.size(); j++) {
						if (cityId.equals(cityList.get(j).getCityId())) {
							index=j;
							break;
						}
					}
					break;
				}
			}
		}
		return index;
	}
}
