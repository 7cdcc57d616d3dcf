/*
 * Signs the user in, then replaces the user's city and country fields on the server with the ones
 * matching the locally selected city, and finally hands control back to the host screen. About 350
 * ms after the view is built, refreshData picks a sign-in path: a passed token pair, a stored
 * refresh token or a password login. Each successful path reaches loadUserFields on the main
 * thread. loadUserFields chains four network callbacks that list all fields, fetch the user's
 * fields, delete old city/country fields and add new ones, and the tolerated endings go through
 * saveProfileAndProceed. Failures swap the panel to one of several message states, and the host
 * must implement ScreenView, either as the activity or as the parent fragment.
 */
package com.garratro.billet.commonlib

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.util.AppUtils
import app.util.Credentials
import app.util.StringPair
import com.garratro.billet.commonlib.control.ImageButtonAccent
import com.garratro.billet.commonlib.data.FieldDto
import com.garratro.billet.commonlib.data.FieldPostDto
import com.garratro.billet.commonlib.data.Paged
import com.garratro.billet.commonlib.data.dto.AuditEvent
import com.garratro.billet.commonlib.data.dto.UserProfile
import com.garratro.billet.commonlib.model.settings.AppSettings
import com.garratro.billet.commonlib.transport.retrofit.AuthApi
import com.garratro.billet.commonlib.transport.retrofit.AuthApi.AuthCallback
import com.garratro.billet.commonlib.transport.retrofit.RequestException
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient.ResultCallback
import app.ui.binding2.IconButtonFragmentBinding
import app.core.SecurePrefs
import view.ScreenView
import java.util.ArrayList
import java.util.Date

/**
 * Also acts as a choice-dialog listener: a selected button finishes the flow through
 * saveProfileAndProceed, and a dismissal without a choice does nothing.
 */
class CityFieldsFragment : Fragment(), ChoiceDialogFragment.ChoiceDialogListener {
    /**
     * Template field taken from the first BlockAddCard entry of the full field list and passed to
     * the host in showField; it stays null when that entry or its template list is empty, and the
     * city match in onGetFields goes to a local of the same name, not here.
     */
    private var userCityField: FieldDto? = null

    /**
     * Views are bound in onCreateView, and the show* methods dereference several of them with !!,
     * so those methods may only run after onCreateView.
     */
    private var progressView: View? = null
    private var contentView: View? = null
    private var messageText: TextView? = null
    private var statusPanel: View? = null
    private var primaryAction: View? = null
    private var secondaryAction: View? = null
    private var menuButton: ImageButtonAccent? = null

    /**
     * Comes from the fragment arguments, or is reloaded from the host's navigator in refreshData
     * when none was passed.
     */
    private var credentials: Credentials? = null
    /**
     * Access token in first and refresh token in second; when present, refreshData skips both
     * sign-in requests.
     */
    private var authToken: StringPair? = null
    /**
     * Host screen set in onAttach; the network callbacks return early while it is null.
     */
    private var listener: ScreenView? = null
    /**
     * True when the user's own fields contain a BlockAddCard key; forwarded to the host together
     * with userCityField.
     */
    private var hasBlockAddCard = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // API 33 added the class-typed getParcelable overload, and older releases use the
            // untyped one; the keys must match those written in newInstance.
            authToken = if (Build.VERSION.SDK_INT >= 33) requireArguments().getParcelable("arg_token", StringPair::class.java) else requireArguments().getParcelable("arg_token")
            credentials = if (Build.VERSION.SDK_INT >= 33) requireArguments().getParcelable("argCredentials", Credentials::class.java) else requireArguments().getParcelable("argCredentials")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = IconButtonFragmentBinding.inflate(inflater)

        progressView = binding.firstLayout

        contentView = binding.secondLayout

        messageText = binding.title

        primaryAction = binding.firstIconButton
        // This button only asks the host to show loading; it starts no request here.
        primaryAction?.setOnClickListener { view: View -> this.showEmptyStateOrBack(view) }

        statusPanel = binding.divider

        secondaryAction = binding.secondIconButton
        // Retry button that reruns the whole sign-in and field flow.
        secondaryAction?.setOnClickListener { view: View -> this.refreshDataFromClick(view) }
        // Posting with a delay means refreshData runs only after onCreateView has returned, so
        // menuButton, which is assigned below, is already set when refreshData animates it.
        AppUtils.postToMainDelayed({ this.refreshData() }, 350)

        menuButton = binding.imageButton
        menuButton?.setOnClickListener { view -> this.showCityMenu() }

        return binding.root
    }

    /**
     * Password sign-in; on success the access token goes to App and the refresh token is stored
     * under s26, so a later refreshData can take the session path, and then the fields are loaded.
     */
    private fun authenticateWithCredentials(credentials: Credentials) {
        // The callback can arrive after the fragment has detached; a null context ends it without
        // touching any view.
        val callback = AuthCallback { result: AuthApi.AuthResult ->
            if (context == null) {
                return@AuthCallback
            }

            result.error?.let {
                AuditEvent.logException(it)
                AppUtils.logError(result.error)
                // A locked account, a bad password and an expired session all show the
                // network-error panel; any other auth error shows the generic one.
                AppUtils.runOnMainThread {
                    if (it.isAccountLocked)
                        showNetworkError()
                    else if (it.isBadPassword)
                        showNetworkError()
                    else if (it.isSessionExpired)
                        showNetworkError()
                    else
                        showGenericError()
                }
                return@AuthCallback
            }

            App.setAccessToken(result.accessToken)
            SecurePrefs.putStringPref("s26", result.refreshToken)
            AppUtils.runOnMainThread { loadUserFields() }
        }
        AuthApi.createDefault().loginWithPassword(
            credentials.name,
            credentials.password,
            callback
        )
    }

    /**
     * Same result handling as the password sign-in, but it exchanges the stored refresh token, and
     * the token returned replaces the stored one.
     */
    private fun authenticateWithRefreshToken(refreshToken: String) {
        val callback = AuthCallback { result: AuthApi.AuthResult ->
            if (context == null) {
                return@AuthCallback
            }

            result.error?.let {
                AuditEvent.logException(it)
                AppUtils.logError(result.error)
                AppUtils.runOnMainThread {
                    if (it.isAccountLocked)
                        showNetworkError()
                    else if (it.isBadPassword)
                        showNetworkError()
                    else if (it.isSessionExpired)
                        showNetworkError()
                    else
                        showGenericError()
                }
                return@AuthCallback
            }

            App.setAccessToken(result.accessToken)
            SecurePrefs.putStringPref("s26", result.refreshToken)
            AppUtils.runOnMainThread { loadUserFields() }
        }
        AuthApi.createDefault().refreshToken(refreshToken, callback)
    }

    // Loads the server fields, deletes the user's old city/country fields and stores the matching new ones.
    private fun loadUserFields() {
        // Filled by onGetFields with the matched city and country templates and read by the later
        // stages; the callbacks below are declared in reverse of their run order because each one
        // refers to the next stage.
        val newUserFields: MutableList<FieldDto> = ArrayList()
        // Last stage: success proceeds, and a failure blocks on the city-not-saved panel only when
        // isRequireUpdateCity is set, otherwise it proceeds anyway.
        val onUpdateUserFields =
            ResultCallback { result: Void?, error: RequestException? ->
                if (error == null) {
                    saveProfileAndProceed(false)
                    AuditEvent.log("net", "----- USER CITY FIELDS SAVED")
                } else {
                    if (AppSettings.getInstance().isRequireUpdateCity) {
                        showCityNotSaved()
                        AuditEvent.log("net", "----- USER CITY FIELDS SAVE ERROR!")
                    } else {
                        saveProfileAndProceed(false)
                        AuditEvent.log(
                            "net",
                            "----- USER CITY FIELDS SAVE ERROR, isRequireUpdateCity == false "
                        )
                    }
                }
            }

        // Runs after the old city/country fields were sent through updateFields; a failure there
        // is only logged, and the new fields are still added.
        val onDeleteUserFields =
            ResultCallback { result: Void?, error: RequestException? ->
                if (listener == null) {
                    return@ResultCallback
                }
                if (context == null) {
                    return@ResultCallback
                }
                if (error != null) {
                    AuditEvent.logException(error)
                }
                // clearSubFields is called on every field before any request that carries it, here
                // and in the earlier stages.
                for (f in newUserFields) {
                    f.clearSubFields()
                }
                // With nothing matched to store, the flow ends the same way as a failed save or
                // proceeds, depending on isRequireUpdateCity.
                if (newUserFields.size > 0) {
                    TransportApiClient.getInstance()
                        .addFields(newUserFields, onUpdateUserFields)
                } else {
                    if (AppSettings.getInstance().isRequireUpdateCity) {
                        showCityNotSaved()
                    } else {
                        saveProfileAndProceed(false)
                    }
                }
            }

        // Second stage: reads the user's current fields to find the city and country entries to
        // remove.
        val onGetUserFields =
            ResultCallback { result: FieldPostDto?, error: RequestException? ->
                var result = result
                if (listener == null) {
                    return@ResultCallback
                }
                if (context == null) {
                    return@ResultCallback
                }
                if (error != null) {
                    AuditEvent.logException(error)
                    showGenericError()
                    return@ResultCallback
                }
                if (result?.fields == null) {
                    AuditEvent.log("net", "Null user fields returned")
                    // A missing field list is treated as the user having no fields, so the flow
                    // continues to the add step instead of failing.
                    result = FieldPostDto().apply { fields = ArrayList() }
                }
                val blockMap =
                    FieldDto.getFieldsByKey("BlockAddCard", result.fields)
                hasBlockAddCard = !blockMap.isEmpty()
                for (f in result.fields) {
                    f.clearSubFields()
                }
                val fieldsToDelete: MutableList<FieldDto> = ArrayList()
                val foundCityFields =
                    FieldDto.getFieldsByKey("city", result.fields)
                val foundCountryFields =
                    FieldDto.getFieldsByKey("country", result.fields)
                // Country matches are merged into the city map; if both share a key, the country
                // entry replaces the city one, so that field is deleted only once.
                foundCityFields.putAll(foundCountryFields)
                for ((_, v) in foundCityFields) {
                    v.clearSubFields()
                    fieldsToDelete.add(v)
                }
                AuditEvent.log("net", "Fields to delete: " + fieldsToDelete.size)
                AuditEvent.log("net", "Fields to store: " + newUserFields.size)
                // Example: 2 old fields and 1 new one call updateFields, and onDeleteUserFields
                // then adds the new one; 0 old and 1 new call addFields directly; 0 and 0 go
                // straight to the isRequireUpdateCity choice.
                if (fieldsToDelete.size > 0) {
                    TransportApiClient.getInstance()
                        .updateFields(fieldsToDelete, onDeleteUserFields)
                } else if (newUserFields.size > 0) {
                    TransportApiClient.getInstance()
                        .addFields(newUserFields, onUpdateUserFields)
                } else {
                    if (AppSettings.getInstance().isRequireUpdateCity) {
                        showCityNotSaved()
                    } else {
                        saveProfileAndProceed(false)
                    }
                }
            }

        // First stage: the full field catalogue, which is searched for the BlockAddCard template
        // and for the fields matching the selected city and country.
        val onGetFields =
            ResultCallback { result: Paged<FieldDto>?, error: RequestException? ->
                if (listener == null) {
                    return@ResultCallback
                }
                if (context == null) {
                    return@ResultCallback
                }
                // An empty or missing catalogue is treated as an error, because nothing could be
                // matched.
                if (result == null || result.content == null || result.content.size == 0) {
                    showGenericError()
                    return@ResultCallback
                }
                val blockMap =
                    FieldDto.getFieldsByKey("BlockAddCard", result.content)
                if (!blockMap.isEmpty()) {
                    val fields: MutableList<FieldDto> =
                        ArrayList(blockMap.values)[0].fieldsForTemplateId
                    if (fields.size > 0) {
                        userCityField = fields[0]
                        userCityField?.clearSubFields()
                    }
                }

                // The selected city is a pair: first is the country code (used below) and second
                // is the city name, which is converted by getNameEnFromSelection before matching.
                var userCityFullName: String? =
                    AppSettings.getInstance().getSelectedCity().second

                userCityFullName =
                    AppSettings.getInstance().getNameEnFromSelection(userCityFullName)
                AuditEvent.log(
                    "log",
                    "User city: " + (if (TextUtils.isEmpty(userCityFullName)) "not selected" else userCityFullName)
                )

                val cityNames = FieldDto.getCityNames(result.content)
                AuditEvent.log("log", "Server cities found: " + java.lang.String.join("; ", cityNames))
                // Shadows the userCityField property; a match is queued for storing, and its id is
                // saved under s11.
                val userCityField =
                    if (!TextUtils.isEmpty(userCityFullName)) FieldDto.getCity(
                        userCityFullName!!, result.content
                    ) else null
                if (userCityField != null) {
                    newUserFields.add(userCityField)
                    SecurePrefs.putStringPref("s11", userCityField.id)
                }
                AuditEvent.log("log", "User city found on server: " + (userCityField != null))

                val userCountryCode = AppSettings.getInstance().getSelectedCity().first
                var userCountryField: FieldDto? = null
                if (!TextUtils.isEmpty(userCountryCode)) {
                    userCountryField = FieldDto.getCountry(userCountryCode, result.content)
                }
                if (userCountryField != null) newUserFields.add(userCountryField)
                // Moves on to the user's fields even when neither the city nor the country
                // matched, so that the old entries can still be removed.
                TransportApiClient.getInstance()
                    .getUserFields(onGetUserFields)
            }

        TransportApiClient.getInstance().getFields(onGetFields)
    }

    /**
     * Sends any pending email and names held in SecurePrefs as a profile update merged with the
     * stored profile, then hands hasBlockAddCard and userCityField to the host.
     */
    private fun saveProfileAndProceed(error: Boolean) {
        // Runs when at least one of the three values is non-empty; all three are copied as they
        // are, then the listed keys are cleared.
        if (!TextUtils.isEmpty(SecurePrefs.getStringPref("s32")) || !TextUtils.isEmpty(
                SecurePrefs.getStringPref(
                    "s31"
                )
            ) || !TextUtils.isEmpty(SecurePrefs.getStringPref("s34"))
        ) {
            val user = UserProfile.getStored()
            user.email = SecurePrefs.getStringPref("s32")
            user.lastName = SecurePrefs.getStringPref("s34")
            user.firstName = SecurePrefs.getStringPref("s31")
            // The update is sent with no callback, so clearing the keys and notifying the host do
            // not wait for its result.
            TransportApiClient.getInstance()
                .updateProfile(UserProfile.mergeWithStored(user), null)
            // Clear the pending profile values once they have been sent
            SecurePrefs.putStringPref("s30", "")
            SecurePrefs.putStringPref("s36", "")
            SecurePrefs.putStringPref("s31", "")
            SecurePrefs.putStringPref("s34", "")
            SecurePrefs.putStringPref("s32", "")
        }
        // Posted to the main thread because this runs from network callbacks; listener is
        // dereferenced with !!, so the fragment must still be attached.
        AppUtils.runOnMainThread {
            listener!!.showField(
                hasBlockAddCard,
                userCityField
            )
        }
    }

    /**
     * The three error panels differ only in their text: status panel and both buttons shown,
     * spinner hidden, content and menu faded in.
     */
    private fun showNetworkError() {
        statusPanel!!.visibility = View.VISIBLE
        secondaryAction!!.visibility = View.VISIBLE
        primaryAction!!.visibility = View.VISIBLE
        messageText!!.setText(StringIds.networkErrorMessage)
        AppUtils.animateVisibility(progressView, View.INVISIBLE)
        AppUtils.animateVisibility(contentView, View.VISIBLE)
        AppUtils.animateVisibility(menuButton, View.VISIBLE)
    }

    private fun showCityNotSaved() {
        statusPanel!!.visibility = View.VISIBLE
        secondaryAction!!.visibility = View.VISIBLE
        primaryAction!!.visibility = View.VISIBLE
        messageText!!.setText(StringIds.cityNotSavedMessage)
        AppUtils.animateVisibility(progressView, View.INVISIBLE)
        AppUtils.animateVisibility(contentView, View.VISIBLE)
        AppUtils.animateVisibility(menuButton, View.VISIBLE)
    }

    private fun showGenericError() {
        statusPanel!!.visibility = View.VISIBLE
        secondaryAction!!.visibility = View.VISIBLE
        primaryAction!!.visibility = View.VISIBLE
        messageText!!.setText(StringIds.genericErrorMessage)
        AppUtils.animateVisibility(progressView, View.INVISIBLE)
        AppUtils.animateVisibility(contentView, View.VISIBLE)
        AppUtils.animateVisibility(menuButton, View.VISIBLE)
    }

    /**
     * Unlike the error panels, this hides the status panel and the retry button, leaving only the
     * primary button.
     */
    private fun showEmptyState() {
        statusPanel!!.visibility = View.GONE
        secondaryAction!!.visibility = View.GONE
        primaryAction!!.visibility = View.VISIBLE
        messageText!!.setText(StringIds.emptyStateMessage)
        AppUtils.animateVisibility(progressView, View.INVISIBLE)
        AppUtils.animateVisibility(contentView, View.VISIBLE)
        AppUtils.animateVisibility(menuButton, View.VISIBLE)
    }

    /**
     * The button's tag holds the time the menu was last opened, used to debounce repeated taps.
     */
    private fun showCityMenu() {
        if (menuButton == null) return
        var lastMenuTime: Long = 0
        if (menuButton!!.tag is Long) {
            lastMenuTime = menuButton!!.tag as Long
        }
        // Ignore taps that come within 1.5 s of the previous one
        if (lastMenuTime + 1500 > Date().time) {
            // Example: opened at 10000 ms, a tap at 11200 sees 11500 > 11200 and returns, while a
            // tap at 11600 opens the menu.
            return
        }
        // The time is stored before the menu is shown, so even a quick second tap is debounced.
        menuButton!!.tag = Date().time
        val popupMenu = PopupMenu(context, menuButton)
        popupMenu.menu.add(0, 1, 1, getString(StringIds.infoMenuTitle))
        popupMenu.setOnMenuItemClickListener { menuItem: MenuItem -> this.onCityMenuItemClick(menuItem) }
        popupMenu.show()
    }

    /**
     * Only the single item, id 1, triggers an action, and the result is always true, so every
     * click counts as handled.
     */
    private fun onCityMenuItemClick(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == 1) {
            listener?.showInfo(
                null,
                null,
                "enr.transit.maf",
                true,
                true,
                true,
                !SecurePrefs.getBooleanPref("b21"),
                true
            )
        }
        return true
    }

    private fun showEmptyStateOrBack(v: View) {
        listener?.setLoading(true)
    }

    /**
     * Shows the spinner first and then chooses how to sign in; returns silently when the fragment
     * is detached or has no host.
     */
    private fun refreshData() {
        if (context == null) return
        if (listener == null) return
        AppUtils.animateVisibility(progressView, View.VISIBLE)
        AppUtils.animateVisibility(contentView, View.INVISIBLE)
        AppUtils.animateVisibility(menuButton, View.INVISIBLE)

        // Passed credentials are saved through the navigator; otherwise the last saved login is
        // reloaded, so a fragment created without credentials can still sign in.
        if (credentials != null) {
            listener?.navigator!!.saveLogin(credentials, null)
        } else {
            credentials = listener!!.navigator.reloadLogin()
        }

        // With no login at all, the empty-state panel is shown and no request is made.
        if (credentials == null) {
            showEmptyState()
            return
        }
        // Without a passed token pair, the stored refresh token is used only when sessions are
        // enabled; otherwise the password sign-in is used.
        if (authToken == null) {
            if (AppSettings.getInstance()
                    .isSessionsEnabled() && !TextUtils.isEmpty(SecurePrefs.getStringPref("s26"))
            ) {
                val refreshToken = SecurePrefs.getStringPref("s26")
                authenticateWithRefreshToken(refreshToken)
            } else {
                authenticateWithCredentials(credentials!!)
            }
        } else {
            // A passed pair is installed directly: first as the access token and second as the
            // stored refresh token, then the fields load without a sign-in request.
            App.setAccessToken(authToken!!.first)
            SecurePrefs.putStringPref("s26", authToken!!.second)
            loadUserFields()
        }
    }

    private fun refreshDataFromClick(v: View) {
        refreshData()
    }

    /**
     * The activity is used as the host when it implements ScreenView, otherwise the parent
     * fragment; if neither does, attaching throws.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        var listenerTmp: Any = context
        if (context !is ScreenView) {
            if (parentFragment is ScreenView) {
                listenerTmp = parentFragment as ScreenView
            } else {
                throw RuntimeException(
                    CityFieldsFragment::class.java.simpleName + " can be attached only to " + ScreenView::class.java.simpleName + " implementation."
                )
            }
        }
        listener = listenerTmp as ScreenView
    }

    /**
     * The button index is ignored; saveAsdefault only sets b33 before the flow finishes.
     */
    override fun onButtonSelected(unused: Int, button: Int, saveAsdefault: Boolean) {
        if (saveAsdefault) {
            SecurePrefs.putBooleanPref("b33", true)
        }
        saveProfileAndProceed(false)
    }

    override fun onDismissWithoutChoice(unused: Int, saveAsDefault: Boolean) {
    }

    companion object {
        @JvmStatic
        fun newInstance(
            credentials: Credentials?,
            authToken: StringPair?
        ): CityFieldsFragment {
            // Either argument may be null; onCreate then reads back null and refreshData falls
            // back to the saved login or a fresh sign-in.
            val fragment = CityFieldsFragment()
            val args = Bundle()
            args.putParcelable("arg_token", authToken)
            args.putParcelable("argCredentials", credentials)
            fragment.arguments = args
            return fragment
        }
    }
}
