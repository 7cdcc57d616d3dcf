package com.garratro.billet.commonlib.control.currency;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.garratro.billet.commonlib.model.settings.AppSettings;

import java.util.Locale;

import app.core.CurrencyUnit;

/**
 * Amount field in the settings currency. The value is kept in minor units (the raw value) while
 * CurrencyTextWatcher formats the text as the user types.
 */
public class CurrencyEditText extends AppCompatEditText {

    private final CurrencyUnit currency;
    private final CurrencyTextWatcher watcher;
    private long rawValue;

    public CurrencyEditText(Context context) {
        this(context, null);
    }

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        currency = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
        setInputType(InputType.TYPE_CLASS_NUMBER);
        watcher = new CurrencyTextWatcher(this);
        addTextChangedListener(watcher);
    }

    public CurrencyUnit getCurrency() {
        return currency;
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }

    /**
     * The amount in minor units of getCurrency().
     */
    public long getRawValue() {
        return rawValue;
    }

    void setRawValue(long rawValue) {
        this.rawValue = rawValue;
    }

    /**
     * Sets the amount in minor units and shows it formatted; the watcher is off while the text is
     * replaced, so the value is taken as given.
     */
    public void setValue(long rawValue) {
        this.rawValue = rawValue;
        removeTextChangedListener(watcher);
        setText(CurrencyTextWatcher.formatAmount(String.valueOf(Math.abs(rawValue)), getLocale(), currency));
        setSelection(getText() == null ? 0 : getText().length());
        addTextChangedListener(watcher);
    }
}
