package com.garratro.billet.countrypicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.callback.CountrySelectListener;

import com.garratro.billet.commonlib.App;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The countries with their dial codes (from libphonenumber's regions), looked up by ISO code, name
 * or phone number, and a dialog to choose one.
 */
public class CountryPicker {
    private static List<Country> allCountries;

    private final Context context;
    private CountrySelectListener listener;
    private boolean showDialCodes = true;
    private int backgroundColor;
    private int textColor;
    private int hintColor;

    public CountryPicker(Context context) {
        this.context = context;
    }

    private static synchronized List<Country> loadCountries(Context context) {
        if (allCountries == null) {
            PhoneNumberUtil util = PhoneNumberUtil.createInstance(context);
            List<Country> countries = new ArrayList<>();
            for (String region : util.getSupportedRegions()) {
                // -1: the flag is looked up when a row is shown (loadFlagResId).
                countries.add(new Country(region, new Locale("", region).getDisplayName(),
                        "+" + util.getCountryCodeForRegion(region), -1, null));
            }
            Collator collator = Collator.getInstance();
            Collections.sort(countries, (a, b) -> collator.compare(a.getName(), b.getName()));
            allCountries = Collections.unmodifiableList(countries);
        }
        return allCountries;
    }

    /**
     * The country of the device's locale, or null when the locale names none that is known.
     */
    public static Country getDefaultCountry() {
        return new CountryPicker(App.getContext()).getCountryByIsoCode(Locale.getDefault().getCountry());
    }

    public List<Country> getAllCountries() {
        return new ArrayList<>(loadCountries(context));
    }

    public Country getCountryByIsoCode(String isoCode) {
        if (TextUtils.isEmpty(isoCode))
            return null;
        for (Country country : loadCountries(context)) {
            if (country.getIsoCode().equalsIgnoreCase(isoCode)) {
                country.loadFlagResId(context);
                return country;
            }
        }
        return null;
    }

    public Country getCountryByIso(String isoCode) {
        return getCountryByIsoCode(isoCode);
    }

    /**
     * The country whose dial code starts the number, the longest code winning; where countries
     * share a code, the one that libphonenumber names first for it.
     */
    public Country getCountryByPhone(String phone) {
        if (TextUtils.isEmpty(phone))
            return null;
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.isEmpty())
            return null;
        Country found = null;
        for (Country country : loadCountries(context)) {
            if (!country.matchesPrefix(digits))
                continue;
            if (found == null || country.getDialCode().length() > found.getDialCode().length())
                found = country;
        }
        if (found != null) {
            String main = PhoneNumberUtil.createInstance(context)
                    .getRegionCodeForCountryCode(Integer.parseInt(found.getDialCode().substring(1)));
            Country mainCountry = getCountryByIsoCode(main);
            if (mainCountry != null)
                found = mainCountry;
        }
        return found;
    }

    /**
     * By ISO code, then by name, then as a phone number.
     */
    public Country findCountry(String text) {
        if (TextUtils.isEmpty(text))
            return null;
        Country country = getCountryByIsoCode(text.trim());
        if (country != null)
            return country;
        for (Country item : loadCountries(context)) {
            if (item.getName().equalsIgnoreCase(text.trim()))
                return item;
        }
        return getCountryByPhone(text);
    }

    public void setThemeColors(int backgroundColor, int textColor, int hintColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.hintColor = hintColor;
    }

    public void show(Activity activity) {
        if (activity == null)
            return;
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(list).create();
        CountryAdapter adapter = new CountryAdapter(activity, getAllCountries(), country -> {
            dialog.dismiss();
            if (listener != null)
                listener.onCountrySelected(country);
        }, textColor);
        adapter.setShowDialCode(showDialCodes);
        list.setAdapter(adapter);
        if (backgroundColor != 0 && dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
        dialog.show();
    }

    public static class CountryPickerBuilder {
        private Context context;
        private CountrySelectListener listener;
        private boolean showDialCodes = true;

        public CountryPickerBuilder with(Context context) {
            this.context = context;
            return this;
        }

        public CountryPickerBuilder context(Context context) {
            return with(context);
        }

        public CountryPickerBuilder style(int style) {
            return this;
        }

        public CountryPickerBuilder showFlag(boolean showFlag) {
            return this;
        }

        public CountryPickerBuilder sortOrder(int sortOrder) {
            return this;
        }

        public CountryPickerBuilder viewStyle(int viewStyle) {
            return this;
        }

        public CountryPickerBuilder primaryColor(int color) {
            return this;
        }

        public CountryPickerBuilder listener(CountrySelectListener listener) {
            this.listener = listener;
            return this;
        }

        public CountryPickerBuilder showDialCodes(boolean showDialCodes) {
            this.showDialCodes = showDialCodes;
            return this;
        }

        public CountryPicker build() {
            CountryPicker picker = new CountryPicker(context != null ? context : App.getContext());
            picker.listener = listener;
            picker.showDialCodes = showDialCodes;
            return picker;
        }
    }
}
