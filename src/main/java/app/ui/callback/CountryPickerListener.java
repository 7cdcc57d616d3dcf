/*
 * Single-method callback that receives the Country chosen in a picker.
 */
package app.ui.callback;

import com.garratro.billet.countrypicker.Country;

public interface CountryPickerListener {
    void onCountryChosen(Country country);
}
