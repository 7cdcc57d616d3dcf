/*
 * Shows a selected country as flag, dial code and name under a label, with an optional mandatory
 * marker, all inflated from a layout resource. Tapping the name or the dropdown button builds a
 * CountryPicker dialog and shows it on the hosting AppCompatActivity. The chosen country is
 * displayed and then passed to the OnSelectListener. Accent and primary dark colors come from
 * AppSettings, and the dialog's colors follow the dark theme setting at the moment it opens.
 */
package com.garratro.billet.commonlib.control;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.callback.CountrySelectListener;
import app.util.AppUtils;
import app.core.SecurePrefs;
import com.garratro.billet.commonlib.ColorIds;
import com.garratro.billet.commonlib.LayoutIds;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.StyleableIds;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.countrypicker.Country;
import com.garratro.billet.countrypicker.CountryPicker;

public class CommonCountryPicker extends RelativeLayout {

    protected TextView labelText;
    protected ImageView flagView;
    protected TextView nameView;
    protected TextView dialCodeView;
    protected ImageButton dropdownButton;
    protected View dividerView;
    private final TextView mandatoryLabel;
    private boolean mandatory = false;
    private OnSelectListener selectListener = null;
    private boolean showDialCode = false;

    /**
     * Not called by the constructor; it sets the text and divider colors from color resources, and
     * the label reuses the divider color.
     */
    public void applyTextColors() {
        dialCodeView.setTextColor(AppUtils.getColorCompat(getContext(), ColorIds.colorText));
        nameView.setTextColor(AppUtils.getColorCompat(getContext(), ColorIds.colorText));
        labelText.setTextColor(AppUtils.getColorCompat(getContext(), ColorIds.colorDivider));
        dividerView.setBackgroundColor(AppUtils.getColorCompat(getContext(), ColorIds.colorDivider));
    }

    /**
     * Receives the dialog's choice and routes it to onCountryPicked.
     */
    private final CountrySelectListener countryListener = country -> onCountryPicked(country);

    /**
     * Shared by nameView and dropdownButton, so tapping either one opens the dialog.
     */
    private final OnClickListener clickListener = v -> openPicker(v);

    public CommonCountryPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonCountryPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), LayoutIds.com_ctr_picker, this);

        mandatoryLabel = findViewById(ResourceIds.ui_icon_label_sign);
        // In the layout editor AppSettings is not consulted, so the marker keeps its layout color.
        if (!isInEditMode()) {
            mandatoryLabel.setTextColor(AppSettings.getInstance().getAccentColor());
        }
        labelText = findViewById(ResourceIds.ui_icon_label);
        flagView = findViewById(ResourceIds.ui_flag);
        dialCodeView = findViewById(ResourceIds.ui_text);
        nameView = findViewById(ResourceIds.ui_name);
        nameView.setOnClickListener(clickListener);
        dropdownButton = findViewById(ResourceIds.ui_dropdown);
        dropdownButton.setColorFilter(AppSettings.getInstance().getAccentColor());
        dropdownButton.setOnClickListener(clickListener);
        dividerView = findViewById(ResourceIds.ui_divider_line);

        if (attrs != null) {
            Context ctx = getContext();
            TypedArray a = ctx.obtainStyledAttributes(attrs, StyleableIds.CountryPicker);
            // A label resource of 0 means the attribute is absent, so the layout's own label text
            // is kept.
            int labelId = a.getResourceId(StyleableIds.CountryPicker_spinner_label, 0);
            if (labelId != 0) labelText.setText(labelId);
            boolean mandatory = a.getBoolean(StyleableIds.CountryPicker_mandatory, false);
            // Because the field starts false, setMandatory(false) changes nothing and the marker
            // keeps the visibility given in the layout; only true makes it visible.
            setMandatory(mandatory);
            a.recycle();
        }
        requestLayout();
    }

    private void onCountryPicked(Country country) {
        // A null country is not displayed, but it is still passed to the listener.
        if (country != null) {
            showCountry(country);
        }
        OnSelectListener listener = this.selectListener;
        if (listener != null) {
            listener.onSelect(country);
        }
    }

    /**
     * showDialCode is read each time the dialog opens, so setShowDialCode affects the next dialog,
     * not one already showing.
     */
    private void openPicker(View v) {
        CountryPicker picker = new CountryPicker.CountryPickerBuilder()
                .context(v.getContext())
                .showFlag(true)
                .sortOrder(1)
                .viewStyle(2)
                .listener(countryListener)
                .primaryColor(AppSettings.getInstance().getPrimaryDarkColor())
                .showDialCodes(showDialCode)
                .build();
        // Three theme colors are passed, with black and white swapping places between the dark and
        // light themes.
        if (SecurePrefs.isDarkTheme(getContext())) {
            picker.setThemeColors(Color.BLACK, Color.WHITE, Color.parseColor("#c0c0c0"));
        } else {
            picker.setThemeColors(Color.WHITE, Color.BLACK, Color.parseColor("#888888"));
        }
        picker.show(getActivity());
    }

    /**
     * Unwraps ContextWrapper layers until it finds an AppCompatActivity, which covers views
     * inflated with a wrapped or themed context. Returns null if the chain ends first.
     */
    private AppCompatActivity getActivity() {
        Context ctx = getContext();
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof AppCompatActivity) {
                return (AppCompatActivity) ctx;
            }
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        return null;
    }

    /**
     * Needs a non-null country; onCountryPicked checks this before calling.
     */
    public void showCountry(Country country) {
        flagView.setImageResource(country.getFlagResId());
        dialCodeView.setText(country.getDialCode());
        nameView.setText(country.getName());
    }

    public void setLabel(String label) {
        labelText.setText(label);
    }

    /**
     * Toggles the marker only when the value actually changes.
     */
    public void setMandatory(boolean mandatory) {
        if (this.mandatory != mandatory) {
            this.mandatory = mandatory;
            mandatoryLabel.setVisibility(mandatory ? VISIBLE : GONE);
        }
    }

    public void setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setShowDialCode(boolean showDialCode) {
        this.showDialCode = showDialCode;
    }

    public interface OnSelectListener {
        void onSelect(Country country);
    }
}
