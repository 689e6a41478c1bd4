/*
 * Bottom-sheet dialog with two number wheels for choosing a province and a city from the static
 * AreaManager.provinces list, reporting their ids when it closes. The constructor fills the
 * province wheel with names and the city wheel with the first province's names, then moves both
 * wheels to the given ids. Turning the province wheel swaps in that province's city names. On any
 * dismissal the wheel positions are turned back into a province id and a city code for the
 * listener. Every step reads the shared list directly, so its contents at build time and at close
 * decide what is shown and reported.
 */
package com.dorrono.magicbox.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.zalneno.magicbox.R;
import com.dorrono.magicbox.databean.City;
import com.dorrono.magicbox.utils.AreaManager;

import java.util.ArrayList;

public class LocationPickerDialog {

    /**
     * Province names in the same order as AreaManager.provinces, so a wheel value is also an index
     * into that list.
     */
    String provinceNames[] = null;
    private OnLocationSelectedListener listener;
    private Dialog dialog;
    private NumberPicker provincePicker;
    private NumberPicker cityPicker;

    private String selectedProvince;
    private String selectedCity;

    private LocationPickerDialog(Context context, String province, String city, OnLocationSelectedListener listener) {

        this.listener = listener;
        dialog = new Dialog(context, R.style.MenuDialog);
        View view = View.inflate(context, R.layout.dialog_location, null);
        provincePicker = (NumberPicker) view.findViewById(R.id.provincePicker);
        cityPicker = (NumberPicker) view.findViewById(R.id.cityPicker);
        initPickers();

        selectLocation(province, city);

        // The passed-in ids are the result unless dismissal finds a non-empty province list and
        // overwrites them.
        this.selectedProvince = province;
        this.selectedCity = city;

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // Saving runs before the callback, so the listener gets the wheel positions at the
                // moment of closing.
                saveProvince();
                saveCity();

                if (LocationPickerDialog.this.listener != null) {
                    LocationPickerDialog.this.listener.onLocationSelected(selectedProvince, selectedCity);
                }
            }
        });
    }

    public static LocationPickerDialog create(Context context, String province, String city, OnLocationSelectedListener listener) {
        return new LocationPickerDialog(context, province, city, listener);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    private void initPickers() {
        setupProvincePicker();
        setupCityPicker();
    }

    public void selectLocation(String provinceId, String cityId) {

        // An id that is not found falls back to index 0, so an unknown province selects the first
        // province and an unknown city selects the first city.
        int provinceIndex = indexOfProvince(provinceId);
        int cityIndex = indexOfCity(provinceId, cityId);

        if (provincePicker == null) {
            setupProvincePicker();
        }

        if (cityPicker == null) {
            setupCityPicker();
        }

        // The province is set first and the city wheel refilled before its value is set, so
        // cityIndex falls inside the new province's range.
        provincePicker.setValue(provinceIndex);
        updateCityPicker(provinceIndex, cityIndex);
        cityPicker.setValue(cityIndex);
    }

    /**
     * Max drops to 0 before the names are swapped, so the range never exceeds the array during the
     * change. Max then becomes the last name index: five cities give 0 to 4. If the list is empty,
     * the wheel stays at a single slot.
     */
    private void updateCityPicker(int provinceIndex, int cityIndex) {
        cityPicker.setMinValue(0);
        cityPicker.clearDisappearingChildren();
        cityPicker.setWrapSelectorWheel(false);
        cityPicker.setMaxValue(0);
        if (AreaManager.provinces == null || AreaManager.provinces.size() == 0) {
            return;
        }
        cityPicker.setDisplayedValues(AreaManager.provinces.get(provinceIndex).getNames());
        cityPicker.setMaxValue(AreaManager.provinces.get(provinceIndex).getNames().length - 1);
    }

    private boolean loadProvinceNames() {
        provinceNames = collectProvinceNames();

        if (provinceNames != null) {
            bindProvinceNames();
            return true;
        }

        return false;
    }

    private void bindProvinceNames() {
        this.provincePicker.setDisplayedValues(this.provinceNames);
        this.provincePicker.setMaxValue(this.provinceNames.length - 1);
        configurePicker(this.provincePicker);
    }

    private void setupProvincePicker() {

        // A second attempt runs when the first finds no names. If both fail, the wheel keeps its
        // current range.
        if (!loadProvinceNames()) {
            loadProvinceNames();
        }

        provincePicker.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                try {

                    //更换地区的时候需要正确的显示地区信息
                    cityPicker.setMinValue(0);
                    cityPicker.clearDisappearingChildren();
                    cityPicker.setWrapSelectorWheel(false);

                    // A list that is null or has fewer than three names collapses the range to 0,
                    // and the value is then reset to the first city.
                    if (AreaManager.provinces.get(newVal).getNames() == null || AreaManager.provinces.get(newVal).getNames().length - 1 <= 0 || AreaManager.provinces.get(newVal).getNames().length < 3) {
                        cityPicker.setMaxValue(0);
                    }

                    cityPicker.setValue(0);
                    for (int i = 0; i < AreaManager.provinces.get(newVal).getNames().length; i++) {
                    }
                    // The order depends on whether the list grows. A longer list sets its names
                    // before max is raised; a shorter one lowers max first. Either way, max never
                    // points past the end of the displayed array: going from 10 cities to 4, max
                    // drops to 3 before the 4-name array goes in.
                    if (AreaManager.provinces.get(newVal).getNames().length - 1 > cityPicker.getMaxValue()) {
                        cityPicker.setDisplayedValues(AreaManager.provinces.get(newVal).getNames());
                        cityPicker.setMaxValue(AreaManager.provinces.get(newVal).getNames().length - 1);

                    } else {
                        cityPicker.setMaxValue(AreaManager.provinces.get(newVal).getNames().length - 1);
                        cityPicker.setDisplayedValues(AreaManager.provinces.get(newVal).getNames());

                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 初始化城市的信息
     */
    private void setupCityPicker() {

        try {
            // The city wheel starts on the first province's names, matching the province wheel's
            // initial value of 0.
            if (AreaManager.provinces != null && AreaManager.provinces.size() > 0) {
                cityPicker.setMaxValue(AreaManager.provinces.get(0).getNames().length - 1);
                cityPicker.setDisplayedValues(AreaManager.provinces.get(0).getNames());
            }
        } catch (Exception e) {

        }

        configurePicker(this.cityPicker);
    }

    /**
     * Min 0 matches list indices, wrap is off so the wheel stops at both ends, and blocked focus
     * prevents typing into it.
     */
    private void configurePicker(NumberPicker picker) {
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(0);
        picker.setWrapSelectorWheel(false);
    }

    private String[] collectProvinceNames() {
        String[] provinceNames = null;
        // An empty list gives null, which loadProvinceNames treats as failure.
        if (AreaManager.provinces.size() > 0) {

            provinceNames = new String[AreaManager.provinces.size()];
            for (int i = 0; i < AreaManager.provinces.size(); i++) {
                provinceNames[i] = AreaManager.provinces.get(i).getName();
            }
        }
        return provinceNames;
    }


    private void saveProvince() {
        if (AreaManager.provinces != null && AreaManager.provinces.size() > 0) {
            // The wheel value is used directly as a list index because the names were filled in
            // list order.
            selectedProvince = AreaManager.provinces.get(provincePicker.getValue()).getProvinceId();
        }
    }

    private void saveCity() {
        if (AreaManager.provinces != null && AreaManager.provinces.size() > 0) {
            // getCode() (the city id) is the same field indexOfCity matches on, so a saved value
            // maps back to the same index.
            selectedCity = AreaManager.provinces.get(provincePicker.getValue()).getCities().get(cityPicker.getValue()).getCode();
        }
    }

    public int indexOfProvince(String id) {

        if (AreaManager.provinces != null) {
            for (int i = 0; i < AreaManager.provinces.size(); i++) {
                if (AreaManager.provinces.get(i).getProvinceId().equals(id)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Only the province whose id matches is searched. The break stops the scan there even when the
     * city is absent, and 0 is returned.
     */
    private int indexOfCity(String provinceId, String cityId) {

        if (AreaManager.provinces != null) {

            for (int i = 0; i < AreaManager.provinces.size(); i++) {
                if (AreaManager.provinces.get(i).getProvinceId().equals(provinceId)) {
                    ArrayList<City> cities = AreaManager.provinces.get(i).getCities();
                    for (int j = 0; j < cities.size(); j++) {
                        if (cityId.equals(cities.get(j).getCode())) {
                            return j;
                        }
                    }
                    break;
                }
            }
        }
        return 0;
    }

    public interface OnLocationSelectedListener {
        void onLocationSelected(String province, String city);
    }
}
