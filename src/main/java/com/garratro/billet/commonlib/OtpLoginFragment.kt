/*
 * Runs a one-time-code login screen in which the user enters a phone number or an email, requests
 * a code, and confirms it to receive access and refresh tokens. Text watchers check the input as
 * it is typed and switch the two buttons between enabled and loading states through a small set of
 * enable and disable methods. requestOtpCode and verifyCode call AuthApi, sometimes after an
 * IntegrityChecker check. Their callbacks run the next step only while the fragment still has a
 * context. The time of the last code request is stored in SecurePrefs, and a background Timer uses
 * it to count down until the code button becomes usable again.
 */
package com.garratro.billet.commonlib

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.garratro.billet.commonlib.control.CommonButtonRightIcon
import com.garratro.billet.commonlib.control.CommonText
import com.garratro.billet.commonlib.control.ToolbarButtons
import com.garratro.billet.commonlib.data.dto.ServerCity
import com.garratro.billet.commonlib.data.dto.ServerCityEntityInfo
import com.garratro.billet.commonlib.model.settings.AppSettings
import com.garratro.billet.commonlib.transport.retrofit.AuthApi
import com.garratro.billet.commonlib.transport.retrofit.AuthApi.AuthResponse
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient.ResultCallback
import view.ScreenView as ListenerActivityBase
import enr.transit.maf.R
import app.ui.binding2.ButtonFormBinding
import io.michaelrocks.libphonenumber.android.AsYouTypeFormatter
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil.PhoneNumberType
import io.michaelrocks.libphonenumber.android.Phonenumber.PhoneNumber
import io.objectbox.query.QueryBuilder
import app.core.SecurePrefs
import app.util.AppUtils
import app.util.Credentials
import app.util.IntegrityChecker
import app.util.StringPair
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * Builds the fragment with the login prefilled. The login is kept in a field and in the arguments
 * Bundle.
 */
class OtpLoginFragment : Fragment() {
    /**
     * newInstance stores the login under the "login" key. onCreate reads that key again, but a
     * value from saved state takes precedence over it.
     */
    companion object {
        @JvmStatic
        fun newInstance(name: String): OtpLoginFragment {
            val fragment = OtpLoginFragment()
            val args = Bundle()
            fragment.login = name
            args.putString("login", name)
            fragment.setArguments(args)
            return fragment
        }
    }

    /**
     * Set in onAttach from the host activity or the parent fragment, and cleared in onDetach.
     * Callbacks that arrive after detaching find it null.
     */
    private var listener: ListenerActivityBase? = null
    private var phoneField: CommonText? = null
    private var codeButton: CommonButtonRightIcon? = null
    private var codeField: CommonText? = null
    private var confirmButton: CommonButtonRightIcon? = null
    private var timerText: TextView? = null

    private var phoneEditText: EditText? = null
    /**
     * Created in onCreateView. phoneWatcher and getCodeListener both parse with it, so they must
     * not run before the view exists.
     */
    private lateinit var phoneUtil: PhoneNumberUtil
    /**
     * Holds the identifier passed to every AuthApi call. In phone mode it is the digits only,
     * including the country code. With login type 1 it is the raw field text.
     */
    private var login: String = ""

    /**
     * Non-null while a countdown is running. The enable methods only enable codeButton when this
     * is null. ResendTask writes it from the Timer thread through stopResendTimer.
     */
    @Volatile
    private var resendTimer: Timer? = null

    /**
     * Once an integrity check passes, this flag makes later requests skip the check. It is not
     * written to the saved state.
     */
    private var captchaPassed: Boolean = false

    /**
     * Adds getSmsTimer seconds to the stored "lastOtpTime" and subtracts the current time.
     * Example: with a 60 s timer and a code sent 15.5 s ago, 44500 ms remain, which gives 44. An
     * expired window gives -1 and an exact zero gives 0, and callers treat only values above 0 as
     * active.
     */
    private fun computeRemainingSeconds(): Int {
        val msToWait: Long = AppSettings.getInstance().getSmsTimer() * 1000.toLong()
        val recentSmsTime: Long = SecurePrefs.getLongPref("lastOtpTime")
        val supposedEndSmsTime: Long = recentSmsTime + msToWait
        val remainingTime: Long = supposedEndSmsTime - Date().time
        return if (remainingTime < 0) -1 else remainingTime.toInt() / 1000
    }

    private val getCodeListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            phoneEditText?.clearFocus()
            // With login type 1 the text is used as typed, without phone validation. Demo users
            // skip the code request entirely.
            if (AppSettings.getInstance().getLoginType() == 1) {
                login = phoneEditText!!.getText().toString()
                if (AppSettings.getInstance().isDemoUser(login)) {
                    proceedWithLogin(login)
                    return
                }
                requestOtpCode()

                return
            }

            // In phone mode only digits are kept, so "+1 234-5678" becomes "12345678".
            login = AppUtils.extractDigits(phoneEditText!!.getText().toString())
            if (AppSettings.getInstance().isDemoUser(login)) {
                proceedWithLogin(login)
                return
            }
            // Remove the zero that follows the "966" prefix
            if (login.startsWith("9660")) {
                // Keeps the first three characters and drops the fourth, so "9660512" becomes
                // "966512". The field is then rewritten in formatted form.
                val phoneNumWithoutCode =
                    login.substring(0, 3) + login.substring(4, login.length)
                login = phoneNumWithoutCode
                phoneEditText!!.setText(
                    AppUtils.formatPhoneNumber(
                        phoneEditText!!.getContext(),
                        phoneNumWithoutCode
                    )
                )
            }

            var phoneNumber: PhoneNumber? = null
            try {
                // Prefixing "+" and passing a null region means the digits must begin with a
                // country code to parse at all.
                phoneNumber = phoneUtil.parse("+$login", null)
            } catch (ignore: NumberParseException) {
                // an unparsable number is treated as invalid below
            }
            if ((phoneNumber != null)
                && phoneUtil.isPossibleNumberForType(phoneNumber, PhoneNumberType.MOBILE)
            ) {
                AppUtils.hideKeyboard(phoneEditText)

                requestOtpCode()
            } else {
                listener!!.showStatus(R.string.txt_wrong_phone)
            }
        }
    }

    private val confirmListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            AppUtils.logDebug("----- listenerLogin")
            // The field is rewritten with the cleaned digits, which also fires codeWatcher.
            val text = AppUtils.extractDigits(codeField?.getText())
            codeField?.setText(text)
            // Exactly six digits are required, the same rule codeWatcher uses to enable
            // confirmButton.
            val doContinue = text.length == 6
            if (!doContinue) {
                listener?.showStatus(R.string.txt_wrong_sms_code)
            } else {
                verifyCode(text)
            }
        }
    }

    private val phoneWatcher: TextWatcher

    init {
        phoneWatcher = object : TextWatcher {
            // Holds the last text this watcher handled. When its digits equal the new digits, only
            // separators changed and reformatting is skipped.
            private var mPreviousText: String? = null
            // Set just before this watcher calls setText itself, so the afterTextChanged call that
            // setText triggers returns early.
            private var ignoreChange: Boolean = false

            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(s: Editable) {
                // The change was made by this watcher's own reformatting
                if (ignoreChange) {
                    ignoreChange = false
                    // Moves the cursor to the end of the reformatted text so typing continues
                    // after the last digit.
                    phoneEditText?.setSelection(s.length)
                    return
                }

                // Empty text leaves the controls in whatever state they were already in.
                if (TextUtils.isEmpty(s)) return

                val curText = s.toString()
                val oldText = AppUtils.extractDigits(curText)

                var phoneNumber: PhoneNumber? = null
                try {
                    phoneNumber = phoneUtil.parse("+$oldText", null)
                } catch (ignore: NumberParseException) {
                    // an unparsable number is treated as invalid below
                }

                // The button state is updated on every change, before the early return for
                // unchanged digits.
                if ((phoneNumber != null)) {
                    if (phoneUtil.isPossibleNumberForType(
                            phoneNumber,
                            PhoneNumberType.MOBILE
                        )
                    ) enableInputsAwaitingCode() else resetControls()
                } else {
                    resetControls()
                }

                if (mPreviousText != null) {
                    val digits = AppUtils.extractDigits(mPreviousText!!)
                    if (digits == oldText) return
                }
                mPreviousText = curText

                // The formatter gets '+' first, so the first digits are read as a country code.
                // Non-digit characters in the current text are skipped.
                val formatter: AsYouTypeFormatter =
                    phoneUtil.getAsYouTypeFormatter(Locale.getDefault().country)
                var formatted = formatter.inputDigit('+')
                for (digit in curText.toCharArray()) if (digit <= '9' && digit >= '0') formatted =
                    formatter.inputDigit(digit)

                // A change triggers one nested afterTextChanged call, which the ignoreChange flag
                // absorbs.
                if (formatted != curText) {
                    ignoreChange = true
                    phoneEditText!!.setText(formatted)
                }
            }
        }
    }

    private val loginWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            charSequence: CharSequence,
            i: Int,
            i1: Int,
            i2: Int
        ) {
        }

        override fun onTextChanged(
            charSequence: CharSequence,
            i: Int,
            i1: Int,
            i2: Int
        ) {
        }

        @SuppressLint("SetTextI18n")
        override fun afterTextChanged(s: Editable) {
            if (TextUtils.isEmpty(s)) return
            // In email mode a valid address enables requesting a code. Anything else resets the
            // controls, which disables the code button.
            val checkResult = AppUtils.isValidEmail(s.toString())
            if (checkResult) enableInputsAwaitingCode() else resetControls()
        }
    }

    private val codeWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            charSequence: CharSequence,
            i: Int,
            i1: Int,
            i2: Int
        ) {
        }

        override fun onTextChanged(
            charSequence: CharSequence,
            i: Int,
            i1: Int,
            i2: Int
        ) {
        }

        @SuppressLint("SetTextI18n")
        override fun afterTextChanged(s: Editable) {
            if (TextUtils.isEmpty(s)) return

            val oldText = AppUtils.extractDigits(s.toString())
            // Six digits enable confirmButton. Any other count leaves it disabled.
            if (oldText.length == 6) enableAllControls() else enableCodeEntry()
        }
    }


    /**
     * First tries confirmPasswordChange with the code. If that returns no access token, the code
     * path falls back to confirmRegistration for the selected city.
     */
    private fun verifyCode(code: String) {
        // One random password is used for both attempts, so the Credentials passed to
        // replaceScreen match whichever call succeeded.
        val password = RegistrationFragment.generateRandomPassword()
        val registerCallback = ResultCallback<AuthResponse> { result, _ ->
            if (getContext() == null) {
                return@ResultCallback
            }
            if (result?.accessToken != null) {
                val credentials = Credentials(login, password)
                listener?.replaceScreen(
                    credentials,
                    StringPair(result.accessToken, result.refreshToken)
                )
                return@ResultCallback
            }
            // Registration returned no token, so the error is shown and all controls are enabled
            // again.
            listener?.showStatus(R.string.txt_wrong_sms_code)
            enableAllControls()
        }
        val codeCallback = ResultCallback<AuthResponse> { result, _ ->
            if (getContext() == null) {
                return@ResultCallback
            }
            if (result?.accessToken != null) {
                val credentials = Credentials(login, password)
                listener?.replaceScreen(
                    credentials,
                    StringPair(result.accessToken, result.refreshToken)
                )
            } else {
                // Not a password change: register the user in the selected city
                val cityName =
                    AppSettings.getInstance().getNameEnFromSelection(
                        AppSettings.getInstance().getSelectedCity().second as String
                    )
                // Stays 0 when no stored city matches, including when the selected name is null
                // and the query runs with "".
                var cityId: Long = 0
                // Case-sensitive match on the English city name. The first match is used.
                val city: ServerCity? =
                    App.getBoxStore().boxFor(ServerCity::class.java).query()
                        .equal(
                            ServerCityEntityInfo.nameEnProperty,
                            if (cityName != null) cityName else "",
                            QueryBuilder.StringOrder.CASE_SENSITIVE
                        ).build()
                        .findFirst()
                if (city != null) {
                    cityId = city.id
                }
                AuthApi(AppSettings.getInstance().getHostUrl())
                    .confirmRegistration(code, login, password, cityId, null, registerCallback)
            }
        }
        // All inputs stay disabled with a spinner on confirmButton until a callback answers.
        AppUtils.hideKeyboard(codeField)
        disableAllControls()
        AuthApi(AppSettings.getInstance().getHostUrl())
            .confirmPasswordChange(code, login, password, codeCallback)
    }

    private fun proceedWithLogin(phone: String) {
        // Runs the integrity check only when it has not passed yet and the protection level is
        // above 0.
        if (!this.captchaPassed && AppSettings.getInstance().getIntegrityProtection2() > 0) {
            disableControls()
            IntegrityChecker.getInstance().checkIntegrity(
                { passed -> if (getContext() == null) {
                    return@checkIntegrity
                }
                    if (passed == true) {
                        this.captchaPassed = true
                        listener?.setInput(phone)
                    } else {
                        // Keeps the screen on only when the check reported null, and turns it off
                        // when the check reported false.
                        listener?.setKeepScreenOn(passed == null)
                    } },
                AppSettings.getInstance().getIntegrityProtection2()
            )
        } else {
            listener?.setInput(phone)
        }
    }

    /**
     * Asks the server to send a code. The path can first pass through an integrity check, as in
     * proceedWithLogin.
     */
    private fun requestOtpCode() {
        val callback = ResultCallback<AuthResponse> { result, error ->
            if (getContext() == null) {
                return@ResultCallback
            }
            // Success requires a result, no error and status "OK". The time and login stored here
            // feed computeRemainingSeconds and the countdown title.
            if (result != null && error == null && ("OK" == result.status)) {
                SecurePrefs.putLongPref("lastOtpTime", Date().time)
                SecurePrefs.putStringPref("s16", login)
                startResendTimer()
                enableCodeEntry()
                codeField?.focusEditText()
            } else {
                enableInputsAwaitingCode()
            }
        }
        // Shows the loading state on codeButton and locks the inputs while the request is pending.
        disableControls()


        // This check runs for any nonzero level, unlike proceedWithLogin, which requires a level
        // above 0.
        if (!this.captchaPassed && AppSettings.getInstance().getIntegrityProtection2() != 0) {
            IntegrityChecker.getInstance().checkIntegrity(
                { passed -> if (getContext() == null) {
                    return@checkIntegrity
                }
                    if (passed == true) {
                        this.captchaPassed = true
                        val api = AuthApi(AppSettings.getInstance().getHostUrl())
                        // Both requests share one callback, so it runs once per response. On each
                        // success, startResendTimer stops the previous timer before starting a new
                        // one.
                        api.checkPasswordChange(login, false, callback)
                        api.checkRegistration(login, 0L, callback)
                    } else {
                        listener?.setKeepScreenOn(passed == null)
                    } },
                AppSettings.getInstance().getIntegrityProtection2()
            )
        } else {
            val api = AuthApi(AppSettings.getInstance().getHostUrl())
            api.checkPasswordChange(
                login,
                false,
                callback
            )
            api.checkRegistration(login, 0L, callback)
        }
    }

    /**
     * Can be called from the Timer thread. The text is built there, and setting it is posted to
     * the main thread.
     */
    private fun showResendCountdown(remainingSeconds: Int) {
        val context = App.getContext()
        val phoneDisplay =
            AppUtils.formatPhoneNumber(context, SecurePrefs.getStringPref("s16"))
        val titleText = getString(R.string.txt_sms_code_send, phoneDisplay, remainingSeconds)
        AppUtils.runOnMainThread(
            Runnable { this.setCountdownTitle(titleText) })
    }

    private fun setCountdownTitle(text: String) {
        if (timerText != null) timerText!!.setText(text)
    }

    /**
     * codeButton is enabled only when no countdown is running. Otherwise this enables every input,
     * confirmButton included.
     */
    private fun enableAllControls() {
        phoneField?.setEnabled(true)
        codeButton?.setEnabled(resendTimer == null)
        codeButton?.hideLoading()
        codeField?.setEnabled(true)
        confirmButton?.setEnabled(true)
        confirmButton?.hideLoading()
    }

    private fun enableInputsAwaitingCode() {
        phoneField?.setEnabled(true)
        codeButton?.setEnabled(resendTimer == null)
        codeButton?.hideLoading()
        codeField?.setEnabled(true)
        confirmButton?.setEnabled(false)
        confirmButton?.hideLoading()
    }

    private fun enableCodeEntry() {
        phoneField?.setEnabled(true)
        codeButton?.setEnabled(resendTimer == null)
        codeButton?.hideLoading()
        codeField?.setEnabled(true)
        confirmButton?.setEnabled(false)
        confirmButton?.hideLoading()
    }

    /**
     * Disables codeButton whatever the timer state, which is used when the phone or email is
     * invalid.
     */
    private fun resetControls() {
        phoneField?.setEnabled(true)
        codeButton?.setEnabled(false)
        codeButton?.hideLoading()
        codeField?.setEnabled(true)
        confirmButton?.setEnabled(false)
        confirmButton?.hideLoading()
    }

    /**
     * Shows a spinner on codeButton while a code request is in flight.
     */
    private fun disableControls() {
        phoneField?.setEnabled(false)
        codeButton?.showLoading()
        codeField?.setEnabled(false)
        confirmButton?.setEnabled(false)
        confirmButton?.hideLoading()
    }

    /**
     * Shows a spinner on confirmButton while the code is being verified.
     */
    private fun disableAllControls() {
        phoneField?.setEnabled(false)
        codeButton?.setEnabled(false)
        codeButton?.hideLoading()
        codeField?.setEnabled(false)
        confirmButton?.showLoading()
    }

    private fun startResendTimer() {
        // Any running timer is cancelled first, so repeated successes never leave two timers
        // ticking.
        stopResendTimer()

        val timer = Timer()
        // Ticks every second, starting at once, on the Timer's own background thread.
        timer.schedule(ResendTask(), 0, 1000)

        this.resendTimer = timer

        // Shows the title right away instead of waiting for the first tick.
        val remainingSeconds = computeRemainingSeconds()
        if (remainingSeconds > 0) {
            showResendCountdown(remainingSeconds)
            AppUtils.animateVisibility(timerText, View.VISIBLE)
        }
    }

    /**
     * Cancels and purges the timer, clears the field, then posts enableAllControls so codeButton
     * becomes usable once the field is null.
     */
    private fun stopResendTimer() {
        this.resendTimer?.cancel()
        this.resendTimer?.purge()
        this.resendTimer = null
        AppUtils.runOnMainThread(Runnable { this.resetControlsAfterStop() })
    }

    private fun resetControlsAfterStop() {
        enableAllControls()
    }

    /**
     * Takes the listener from the context, otherwise from the parent fragment. If neither is a
     * ListenerActivityBase, it throws.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        var tmpContext: Any? = context
        if (tmpContext !is ListenerActivityBase) {
            tmpContext = if (parentFragment is ListenerActivityBase) parentFragment else
                throw RuntimeException(
                    OtpLoginFragment::class.java.simpleName + " can be attached only to " + ListenerActivityBase::class.java.simpleName + " implementation."
                )
        }
        listener = tmpContext as ListenerActivityBase
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Precedence is saved state, then arguments, then the current field value.
        login = savedInstanceState?.getString("login") ?: getArguments()?.getString("login") ?: login
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("login", login)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = ButtonFormBinding.inflate(inflater)
        this.phoneUtil = PhoneNumberUtil.createInstance(this.context)
        timerText = binding.titleText

        ToolbarButtons(
            binding.root.findViewById(R.id.toolbar),
            getString(R.string.txt_login)
        )

        this.codeButton = binding.secondButton
        this.codeButton?.setOnClickListener(getCodeListener)

        this.confirmButton = binding.firstButton
        this.confirmButton?.setOnClickListener(confirmListener)

        this.codeField = binding.firstText
        this.codeField?.getEditText()?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        this.codeField?.getEditText()?.addTextChangedListener(codeWatcher)
        // phoneField is still null at this point, so only the code and confirm controls are
        // affected.
        resetControls()

        this.phoneField = binding.secondText
        this.phoneEditText = phoneField?.getEditText()
        this.phoneEditText?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)

        // Login type 0 is phone mode. setText runs after the watcher is attached, so a prefilled
        // login is formatted and checked at once.
        if (AppSettings.getInstance().getLoginType() == 0) {
            this.phoneEditText?.addTextChangedListener(phoneWatcher)
            this.phoneEditText?.setText(login)
        } else {
            // Any other login type switches the field to email input and validation.
            phoneField?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            this.phoneEditText?.addTextChangedListener(loginWatcher)
            phoneField?.setLabel(R.string.txt_email)
        }

        // Resumes the countdown when a recent code is still inside its wait window, for example
        // after the view is recreated.
        if (computeRemainingSeconds() > 0) startResendTimer()
        return binding.getRoot()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }


    /**
     * Runs once a second on the Timer thread, posting UI work through runOnMainThread.
     */
    inner class ResendTask : TimerTask() {
        override fun run() {
            // Once the fragment is detached, the timer stops itself.
            if (getContext() == null) {
                stopResendTimer()
                return
            }
            val remainingSeconds = computeRemainingSeconds()
            if (remainingSeconds > 0) {
                showResendCountdown(remainingSeconds)
            } else {
                // When the countdown reaches zero, the timer stops, the code button is enabled
                // again and the title is hidden.
                stopResendTimer()
                AppUtils.runOnMainThread(
                    Runnable { AppUtils.animateVisibility(timerText, View.INVISIBLE) })
            }
        }
    }
}
