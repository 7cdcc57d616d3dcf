/*
 * Single-method callback that receives a selected Country from its caller.
 */
package app.ui.callback;

import com.garratro.billet.countrypicker.Country;

public interface CountrySelectListener {
    void onCountrySelected(Country country);
}
