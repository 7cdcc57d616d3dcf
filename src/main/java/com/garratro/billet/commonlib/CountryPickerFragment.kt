/*
 * Lets the user choose a country and, where settings list cities for it, a city, then saves that
 * choice through AppSettings. onCreateView wires the picker's select listener and the button's
 * click listener, then posts default-country detection to the spinner. Detection tries the stored
 * default country, then the network country code, then the SIM country code, and finally the fixed
 * fallback. Every successful pick goes through the same select listener a user tap uses. After
 * detection has finished, picking a country with no city list clicks the next button by itself.
 */
package com.garratro.billet.commonlib

import android.content.Context
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.ui.binding2.CountryPickerBinding
import app.util.AppUtils
import com.garratro.billet.commonlib.control.CommonButtonRightIcon
import com.garratro.billet.commonlib.control.CommonCountryPicker
import com.garratro.billet.commonlib.control.SpinnerString
import com.garratro.billet.commonlib.control.ToolbarButtons
import com.garratro.billet.commonlib.model.settings.AppSettings
import com.garratro.billet.countrypicker.Country
import com.garratro.billet.countrypicker.CountryPicker
import java.util.Locale
import view.ScreenView

internal class CountryPickerFragment : Fragment() {
    /**
     * Set in onAttach and cleared in onDetach, so the click handler checks it for null before use.
     */
    private var listener: ScreenView? = null
    private var countryPicker: CommonCountryPicker? = null
    private var countrySpinner: SpinnerString? = null
    private var nextButton: CommonButtonRightIcon? = null
    private var selectedCountry: Country? = null
    /**
     * Still false while detection makes its own pick, so that pick never auto-advances; set true
     * once detection ends.
     */
    private var defaultCountryDetected: Boolean = false
    private var countryPickerData: CountryPicker? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The activity is checked before the parent fragment; if neither implements ScreenView,
        // attaching fails with an exception.
        listener = if (context is ScreenView) {
            context
        } else if (parentFragment is ScreenView) {
            parentFragment as ScreenView
        } else {
            throw RuntimeException(
                CountryPickerFragment::class.java.simpleName + " can be attached only to " +
                        ScreenView::class.java.simpleName + " implementation."
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = CountryPickerBinding.inflate(inflater)
        ToolbarButtons(
            binding.root.findViewById(ResourceIds.toolbar),
            this.getString(StringIds.countryTitle)
        )
        countryPicker = binding.countryPicker
        countryPicker!!.setOnSelectListener(onSelectListener)
        countrySpinner = binding.spinner
        countrySpinner!!.setLabel(StringIds.cityLabel)
        nextButton = binding.button
        nextButton!!.setOnClickListener(onClickListener)
        if ("enr.transit.maf".endsWith(".demo")) {
            binding.label.visibility = View.VISIBLE
        }
        countryPickerData = CountryPicker(getContext())
        // Posting defers detection until after onCreateView returns, so the picker, spinner,
        // button and picker data fields are already set.
        countrySpinner!!.post { this.detectDefaultCountry() }
        return binding.getRoot()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Looks up city names by the country's ISO code; when there is no list, the spinner is hidden
     * but keeps one empty-string item, which the click handler then saves as the city.
     */
    private val onSelectListener: CommonCountryPicker.OnSelectListener =
        CommonCountryPicker.OnSelectListener { country ->
            selectedCountry = country
            val cities: List<String>? =
                AppSettings.getInstance().getCitySelectionNames(country.getIsoCode())
            val spinner = countrySpinner
            if (cities != null) {
                spinner!!.setItems(cities)
                AppUtils.animateVisibility(spinner, View.VISIBLE)
            } else {
                spinner!!.setItems(listOf(""))
                AppUtils.animateVisibility(spinner, View.INVISIBLE)
                if (defaultCountryDetected) {
                    // Performs the click as a separate main-thread task instead of inside this
                    // listener call.
                    AppUtils.runOnMainThread {
                        val next = nextButton
                        next?.performClick()
                    }
                }
            }
        }
    private val onClickListener: View.OnClickListener =
        View.OnClickListener { _ ->
            val selected = selectedCountry
            // Without a chosen country, only the picker's text colours are reapplied and nothing
            // is saved.
            if (selected == null) {
                countryPicker!!.applyTextColors()
                return@OnClickListener
            }
            val spinner = countrySpinner
            // Saves the ISO code with the spinner's current item, cast to String.
            AppSettings.getInstance()
                .selectCity(selected.getIsoCode(), spinner!!.getItem() as String)
            AppUtils.runOnMainThread {
                if (listener != null) {
                    val country = selectedCountry
                    listener!!.showToast(country!!.getDialCode())
                }
            }
        }

    private fun detectDefaultCountry() {
        val result: Boolean
        // The posted task can run after the fragment has lost its context; in that case nothing is
        // selected and the detected flag stays false.
        if (getContext() == null) {
            return
        }
        val settings = AppSettings.getInstance()
        val country = settings.getDefaultCountry()
        // A stored default is used only if the picker data recognises it; otherwise the telephony
        // codes are tried.
        if (country != null && countryPickerData!!.getCountryByIsoCode(country) != null) {
            result = selectCountryByCode(country)
        } else {
            val tm = App.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val code = tm.networkCountryIso
            // Only two-letter codes are accepted; lower case such as "ch" is accepted because
            // selectCountryByCode upper-cases it to "CH".
            if (code != null && code.length == 2) {
                result = selectCountryByCode(code)
            } else {
                val code2 = tm.simCountryIso
                if (code2 != null && code2.length == 2) {
                    result = selectCountryByCode(code2)
                } else {
                    result = false
                }
            }
        }
        if (!result) {
            // fall back to Switzerland when no country could be detected
            selectCountryByCode("CH")
        }
        defaultCountryDetected = true
    }

    /**
     * Returns false without touching the UI when the code is unknown, which lets
     * detectDefaultCountry move on to its fallback.
     */
    private fun selectCountryByCode(code: String): Boolean {
        val country = countryPickerData!!.getCountryByIsoCode(code.uppercase(Locale.getDefault()))
        if (country != null) {
            countryPicker!!.showCountry(country)
            onSelectListener.onSelect(country)
            return true
        }
        return false
    }

    companion object {
        @JvmStatic
        fun newInstance(): CountryPickerFragment {
            val args = Bundle()
            val fragment = CountryPickerFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
