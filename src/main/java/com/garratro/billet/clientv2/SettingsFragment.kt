/*
 * Settings screen shown inside a host that implements MainView. onCreateView inflates the binding
 * and connects each control to SecurePrefs, AppCompatDelegate, UserProfile, the fingerprint
 * helpers or a child dialog. Those dialogs report back through the listener interfaces this class
 * implements. A language pick opens a MessageDialog with id 1 whose Bundle carries the chosen
 * label, and onDialogDismissed either saves it and restarts or reselects the stored language. The
 * NFC section is built after a delay and synced to the tag held by QrCrypto before its listeners
 * are attached. Both NFC listeners request a QR code and store tag and code in QrCrypto only when
 * a non-empty code arrives.
 */
package com.garratro.billet.clientv2

import app.ui.binding.FragmentSettingsShortBinding
import fingerprint.FingerprintAuth
import fingerprint.FingerprintException
import fingerprint.FingerprintHelper
import android.content.Context
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import app.core.SecurePrefs
import app.query.NfcTagQueries
import app.transit.ui.MainView
import app.util.AppUtils
import app.util.LocaleFormats
import com.garratro.billet.clientv2.control.NfcController
import com.garratro.billet.clientv2.control.SpinnerNfcTag
import com.garratro.billet.commonlib.App
import com.garratro.billet.commonlib.control.LabeledSpinner
import com.garratro.billet.commonlib.control.NavigationHeader
import com.garratro.billet.commonlib.control.SwitchAccent
import com.garratro.billet.commonlib.data.common.QrResponse
import com.garratro.billet.commonlib.data.dto.NfcTag
import com.garratro.billet.commonlib.data.dto.UserProfile
import com.garratro.billet.commonlib.data.dtotrain.TrainPerson
import com.garratro.billet.commonlib.model.settings.AppSettings
import com.garratro.billet.commonlib.transport.retrofit.RequestException
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient
import com.garratro.billet.commonlib.HtmlBottomSheet
import com.garratro.billet.commonlib.MessageDialog
import enr.transit.maf.R
import java.util.Date
import qr.QrCrypto

class SettingsFragment : Fragment(), RemoveAccountDialog.OnAccountRemovedListener,
    ProfileDialog.OnPersonSavedListener, MessageDialog.DialogListener, HtmlBottomSheet.DismissListener {
    /**
     * Set in onCreateView; onPersonSaved and the language-cancel path check it for null before
     * use.
     */
    private var binding: FragmentSettingsShortBinding? = null
    /**
     * Host callbacks, taken in onAttach from the activity or the parent fragment and cleared in
     * onDetach.
     */
    private var listener: MainView? = null
    /**
     * Tag picker of the NFC section, looked up in setupNfcSection; null while that section has not
     * been built.
     */
    private var nfcSpinner: SpinnerNfcTag? = null
    /**
     * Stays null when the NFC section is never shown, which onNfcDisabled, restoreNfcListener and
     * syncNfcSelection guard against.
     */
    private var nfcSwitch: SwitchAccent? = null
    /**
     * Handle returned by FingerprintAuth.authenticate. It is reset to null at the start of each
     * startFingerprintAuth and stays null when no authentication could be started.
     */
    private var cancellationSignal: CancellationSignal? = null

    /**
     * Errors are only logged and a failed attempt calls FingerprintHelper.enable; success and help
     * messages are ignored.
     */
    private val fingerprintCallback: FingerprintAuth.Callback = SettingsFingerprintCallback()
    private class SettingsFingerprintCallback : FingerprintAuth.Callback {
        override fun onSuccess() {
        }

        override fun onError(errMsgId: Int, errString: String) {
            AppUtils.logDebug("ERROR: $errMsgId $errString")
        }

        override fun onHelp(helpMsgId: Int, helpString: String) {
        }

        override fun onAuthFailed() {
            FingerprintHelper.enable()
        }
    }

    private val localeSelectListener =
        LabeledSpinner.OnSelectListener<String> { selected -> onLocaleChanged(selected) }

    private val nfcSwitchListener =
        CompoundButton.OnCheckedChangeListener { view: CompoundButton, isChecked: Boolean ->
                onNfcSwitchChanged(
                    view,
                    isChecked
                )
            }

    /**
     * lastSelected holds the previously accepted tag, so a tag whose request yields no code can be
     * rolled back to it.
     */
    private val nfcSelectListener: LabeledSpinner.OnSelectListener<NfcTag> = object : LabeledSpinner.OnSelectListener<NfcTag> {
        private var lastSelected: NfcTag? = null

        override fun onItemChosen(selected: NfcTag?) {
            // The fragment is detached, so there is nothing to update.
            if (context == null) return

            // Clearing the spinner clears the tag in QrCrypto without sending any request.
            if (selected == null) {
                QrCrypto.setTag(null)
                lastSelected = null
                return
            }

            val callback = TransportApiClient.ResultCallback { data: QrResponse?, exception: RequestException? ->
                if (context == null) return@ResultCallback
                when {
                    exception != null -> listener!!.showError(
                        exception.getUserMessage(
                            requireContext()
                        )
                    )

                    // On an empty answer the switch is turned off, the tag is cleared and the
                    // spinner goes back to the last accepted tag, if there is one.
                    data == null || TextUtils.isEmpty(data.qr) -> {
                        disableNfcSwitch()
                        QrCrypto.setTag(null)
                        if (lastSelected != null) {
                            nfcSpinner!!.selectItem(lastSelected!!)
                        }
                    }

                    else -> {
                        QrCrypto.setTag(selected)
                        QrCrypto.setQr(data.qr)
                    }
                }
                // The spinner is re-enabled on every outcome, errors included. lastSelected takes
                // whatever item the spinner now shows, which after a rollback is the restored tag.
                nfcSpinner!!.isEnabled = true
                lastSelected = nfcSpinner!!.item
            }

            // Progress is shown before the asynchronous request starts; the callback re-enables
            // the spinner.
            nfcSpinner!!.showProgress()
            TransportApiClient.getInstance().requestQrCode(selected, callback)
        }
    }

    private val removeAccountClickListener =
        View.OnClickListener { view: View -> onRemoveAccountClick(view) }

    private val linkedPersonClickListener =
        View.OnClickListener { view: View -> onLinkedPersonClick(view) }

    private val hintSwitchListener =
        CompoundButton.OnCheckedChangeListener { view: CompoundButton, isChecked: Boolean ->
            onHintSwitchChanged(
                view,
                isChecked
            )
        }

    private val marketingClickListener =
        View.OnClickListener { view: View -> onMarketingInfoClick(view) }

    private fun onFeedbackClick(btnView: View) {
        // Feedback goes through the host's openPurchase with two null arguments and fixed flag
        // values.
        listener!!.openPurchase(
            null, null, "enr.transit.maf", true,
            true,
            true,
            false,
            true
        )
    }

    private fun onBioSwitchChanged(view: CompoundButton, isChecked: Boolean) {
        // Switching off disables the helper. Switching on goes through stopFingerprint, which
        // starts an authentication and then cancels it if one was started.
        updateFingerprintListening(isChecked)
    }

    private fun onTipsSwitchChanged(view: CompoundButton, isChecked: Boolean) {
        // The tips switch is passed inverted, so a checked switch passes false to
        // App.resetTipSettings.
        App.resetTipSettings(!isChecked)
    }

    private fun onWebLinkClick(sourceUrl: String, btnView: View) {
        openWebLink(sourceUrl)
    }

    private fun onDarkModeSelected(selected: String) {
        // Maps the chosen label back to a night mode by comparing it with the same strings the
        // spinner was filled with. Any other label, the dark one included, gives MODE_NIGHT_YES.
        // Example: picking the light label stores and applies MODE_NIGHT_NO.
        val mode =
            if (selected == getString(R.string.dark_mode_system)) AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            else if (selected == getString(R.string.dark_mode_light)) AppCompatDelegate.MODE_NIGHT_NO
            else AppCompatDelegate.MODE_NIGHT_YES

        // The mode is stored first so that onCreateView can preselect the same label next time,
        // and then applied to the whole app.
        SecurePrefs.setDarkMode(mode)
        AppCompatDelegate.setDefaultNightMode(mode)
    }

    private fun onLinkedPersonClick(btnView: View) {
        // Nothing opens when no linked person exists.
        val person = UserProfile.getLinkedPerson() ?: return
        val email = UserProfile.getStored().email
        // A save in this dialog comes back through onPersonSaved.
        ProfileDialog.newInstance(person, false, email)
            .show(childFragmentManager, ProfileDialog::class.java.canonicalName)
    }

    private fun onMarketingInfoClick(btnView: View) {
        val content = AppUtils.readRawResource(btnView.context, R.raw.dsk_html_marketing_info)
            ?: return

        HtmlBottomSheet.newInstance(getString(R.string.lbl_dsk_marketing_header), content)
            .show(childFragmentManager, HtmlBottomSheet::class.java.canonicalName)
    }

    private fun onLocaleChanged(selected: String?) {
        // Empty selections and labels that LocaleFormats cannot map are ignored. Otherwise a
        // restart warning is shown instead of switching the language at once.
        if (TextUtils.isEmpty(selected)) return

        val primaryLabel = LocaleFormats.toPrimaryLabel(selected) ?: return
        val title = getString(R.string.dlg_title_warning)
        val msg = getString(R.string.locale_msg_restart, selected)
        val ok = getString(R.string.btn_restart)
        val args = Bundle()
        // The primary label travels in the dialog arguments under the same key used in
        // SecurePrefs. Id 1 is how onDialogDismissed recognises this dialog.
        args.putString("locale", primaryLabel)
        MessageDialog.newInstance(1, title, msg, ok, true, true, args)
            .show(childFragmentManager, MessageDialog::class.java.canonicalName)
    }

    override fun onDialogShown(id: Int, dialog: MessageDialog) {
    }

    override fun onDialogDismissed(id: Int, cancelled: Boolean, ok: Boolean, args: Bundle?) {
        // Only dialog id 1, the language prompt, is handled here.
        if (id == 1) {
            if (ok && args != null) {
                // Confirming saves the label and restarts; the cast requires the host activity to
                // be ActivitySplash.
                SecurePrefs.putStringPref(
                    "locale",
                    args.getString("locale")
                )
                (requireActivity() as ActivitySplash).restartForLocale(requireActivity())
            } else {
                // Cancelling returns the spinner to the stored language, converting the stored
                // primary label to the display form the spinner holds.
                val settingsDisplay =
                    LocaleFormats.toSecondaryLabel(
                        SecurePrefs.getStringPref(
                            "locale"
                        )
                    )
                if (settingsDisplay != null && binding != null) {
                    binding!!.language.selectItem(settingsDisplay)
                }
            }
        }
    }

    override fun onPersonSaved(person: TrainPerson, isNew: Boolean) {
        val binding = this.binding
        // The person is saved and the shown name refreshed only while the view exists; with no
        // binding the save is skipped as well.
        if (binding != null) {
            App.getBoxStore().boxFor(TrainPerson::class.java).put(person)
            binding.userProfileText.text = UserProfile.updateFromLinkedPerson(person).displayName
            listener?.onProfileUpdated()
        }
    }

    private fun onHintSwitchChanged(view: CompoundButton, isChecked: Boolean) {
        val s = "${if (binding!!.marketingSwitch1.isChecked) '1' else '0'}" +
                "${if (binding!!.marketingSwitch2.isChecked) '1' else '0'}" +
                "${if (binding!!.marketingSwitch3.isChecked) '1' else '0'}"
        SecurePrefs.putStringPref("s38", s)
    }

    private fun onNfcSwitchChanged(view: CompoundButton, isChecked: Boolean) {
        if (context == null) return
        // Turning the switch off clears the QrCrypto tag and locks the spinner without contacting
        // the server.
        if (!isChecked) {
            QrCrypto.setTag(null)
            nfcSpinner!!.isEnabled = false
            return
        }
        // When NfcController reports NFC as not enabled, the switch is flipped back off through
        // disableNfcSwitch.
        if (!NfcController.checkNfcEnabled(requireContext(), requireActivity() as ActivitySplash)) {
            disableNfcSwitch()
            nfcSpinner!!.isEnabled = false
            return
        }

        // The tag is read now, so the callback stores the tag that was requested even if the
        // spinner changes in the meantime.
        val selected = nfcSpinner!!.item
        // Unlike the spinner listener, an empty answer here only turns the switch off and clears
        // the tag, with no rollback.
        val callback = TransportApiClient.ResultCallback { data: QrResponse?, exception: RequestException? ->
            if (context == null) return@ResultCallback
            nfcSpinner!!.isEnabled = true
            when {
                exception != null -> listener!!.showError(exception.getUserMessage(requireContext()))
                data == null || TextUtils.isEmpty(data.qr) -> {
                    disableNfcSwitch()
                    QrCrypto.setTag(null)
                }
                else -> {
                    QrCrypto.setTag(selected)
                    QrCrypto.setQr(data.qr)
                }
            }
        }
        nfcSpinner!!.showProgress()
        TransportApiClient.getInstance().requestQrCode(selected, callback)
    }

    private fun onRemoveAccountClick(btnView: View) {
        // Ignores repeated clicks within 1.5 seconds
        val timestamp = if (btnView.tag is Long) btnView.tag as Long else 0L
        // The time of the accepted click is kept in the view's tag. A missing or non-Long tag
        // counts as 0, so the first click always passes. Example: a click at 10000 ms blocks
        // clicks until 11500 ms.
        val time = Date().time
        if (timestamp + 1500 > time) return
        btnView.tag = time
        RemoveAccountDialog.newInstance().show(
            childFragmentManager, RemoveAccountDialog::class.java.canonicalName
        )
    }

    private fun updateFingerprintListening(isEnabled: Boolean) {
        if (!isEnabled) {
            FingerprintHelper.disable()
        } else {
            stopFingerprint()
        }
    }

    private fun stopFingerprint() {
        // Starts a fresh authentication; only when one was started are the helper enabled and the
        // authentication cancelled at once.
        startFingerprintAuth()
        if (cancellationSignal != null) {
            FingerprintHelper.enable()
            cancellationSignal!!.cancel()
        }
    }

    override fun onAccountRemoved() {
        // After removal the host is put into its refreshing state.
        listener!!.setRefreshing(true)
    }


    private fun onBackClicked() {
        listener!!.onMenuClicked()
    }


    private fun openWebLink(source: String) {
        try {
            // Any failure to launch a viewer for the URL shows the no-browser page instead.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(source)))
        } catch (e: Exception) {
            listener?.showPage(R.string.err_no_web_browser)
        }
    }

    override fun onDismiss() {
    }

    private fun disableNfcSwitch() {
        // Posted to the main thread so callers on any thread can use it.
        AppUtils.runOnMainThread { this.onNfcDisabled() }
    }

    private fun onNfcDisabled() {
        if (context == null || nfcSwitch == null) return
        nfcSpinner!!.isEnabled = false
        // The listener is detached before unchecking, so the change does not re-enter
        // onNfcSwitchChanged. It is reattached in a later main-thread post.
        nfcSwitch!!.setOnCheckedChangeListener(null)
        nfcSwitch!!.isChecked = false
        AppUtils.runOnMainThread { this.restoreNfcListener() }
    }

    private fun restoreNfcListener() {
        if (nfcSwitch != null) {
            nfcSwitch!!.setOnCheckedChangeListener(nfcSwitchListener)
        }
    }

    private fun onNfcTagsLoaded(container: LinearLayout, tags: List<NfcTag>) {
        setupNfcSection(container, tags)
    }

    private fun setupNfcSection(container: LinearLayout, tags: List<NfcTag>) {
        if (context == null) return
        container.visibility = View.VISIBLE
        nfcSpinner = container.findViewById(R.id.f_settings_nfc_tag)
        if (nfcSpinner != null) {
            nfcSpinner!!.setItems(tags)
        }
        nfcSwitch = container.findViewById(R.id.f_settings_nfc_switch)
        val nfcHint: TextView = container.findViewById(R.id.f_settings_nfc_hint)
        nfcHint.setText(R.string.f_settings_nfc_hint)
        // Selection is synced 400 ms later, after the spinner has received its items.
        nfcHint.postDelayed({ syncNfcSelection(tags) }, 400)
    }

    private fun syncNfcSelection(tags: List<NfcTag>) {
        if (context == null) return
        val selected = QrCrypto.getTag()
        // The stored tag is kept only if it is still among the loaded tags. Otherwise it is
        // cleared from QrCrypto and the switch is shown off.
        if (selected != null && tags.contains(selected)) {
            nfcSwitch?.isChecked = true
            nfcSpinner?.selectItem(selected)
            nfcSpinner?.isEnabled = true
        } else {
            nfcSwitch?.isChecked = false
            QrCrypto.setTag(null)
            nfcSpinner?.isEnabled = false
        }
        // Listeners are attached last, so the state set above triggers no QR request.
        nfcSwitch?.isEnabled = true
        nfcSwitch?.setOnCheckedChangeListener(nfcSwitchListener)
        nfcSpinner?.setOnSelectListener(nfcSelectListener)
    }

    private fun startFingerprintAuth(): Unit {
        // The signal is set again only when fingerprint hardware is available, fingerprints are
        // enrolled and a cipher is created.
        cancellationSignal = null
        if (context != null && activity != null && FingerprintHelper.isAvailable()) {
            val fingerprintManager =
                requireContext().getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager
            if (!fingerprintManager.hasEnrolledFingerprints()) return
            try {
                val cipher = FingerprintHelper.createCipher() ?: return
                cancellationSignal = FingerprintAuth(requireActivity())
                    .authenticate(
                        fingerprintManager,
                        FingerprintManager.CryptoObject(cipher),
                        fingerprintCallback
                    )
            } catch (e: FingerprintException) {
                // A FingerprintException is only logged, which leaves cancellationSignal null.
                AppUtils.logError(e)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The activity is preferred over the parent fragment as host; attaching to anything else
        // throws.
        val listener = if (context is MainView) {
            context
        } else if (parentFragment is MainView) {
            parentFragment as MainView
        } else {
            throw RuntimeException(
                "${SettingsFragment::class.java.simpleName} can be attached only to " +
                    "${MainView::class.java.simpleName} implementation."
            )
        }
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentSettingsShortBinding.inflate(inflater)
        val root = binding!!.root
        NavigationHeader(root.findViewById<ViewGroup>(R.id.header_inner),
            getString(R.string.action_drawer_settings)) { onBackClicked() }

        val policyUrl = AppSettings.getInstance().privacyPolicyUrl
        // The policy link is shown only for a URL starting with http; otherwise the text is
        // hidden.
        if (policyUrl != null && policyUrl.startsWith("http")) {
            AppUtils.underlineText(binding!!.policyText)
            binding!!.policyText.setOnClickListener { view -> onWebLinkClick(policyUrl, view) }
        } else {
            binding!!.policyText.visibility = View.GONE
        }

        binding!!.fSettingsSpinnerDark.setItems(listOf(
                getString(R.string.dark_mode_system),
                getString(R.string.dark_mode_light),
                getString(R.string.dark_mode_dark)
            ))

        // The label for the stored mode is preselected before the listener is attached, so this
        // step neither stores nor applies the mode again.
        when (SecurePrefs.getDarkMode()) {
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM -> binding!!.fSettingsSpinnerDark.selectItem(
                getString(R.string.dark_mode_system)
            )

            AppCompatDelegate.MODE_NIGHT_NO -> binding!!.fSettingsSpinnerDark.selectItem(
                getString(R.string.dark_mode_light)
            )

            else -> binding!!.fSettingsSpinnerDark.selectItem(getString(R.string.dark_mode_dark))
        }
        binding!!.fSettingsSpinnerDark.setOnSelectListener { selected ->
                onDarkModeSelected(
                    selected
                )
            }


        // With fewer than two primary labels there is nothing to choose, so the language row is
        // hidden.
        if (LocaleFormats.getPrimaryLabels().size < 2) {
            binding!!.language.visibility = View.GONE
        } else {
            binding!!.language.setItems(
                listOf(*LocaleFormats.getLocaleNames())
            )
            val currentLocale =
                LocaleFormats.toSecondaryLabel(SecurePrefs.getStringPref("locale"))
            if (currentLocale != null) {
                binding!!.language.selectItem(currentLocale)
            }
            binding!!.language.setOnSelectListener(localeSelectListener)
        }

        binding!!.userProfileText.text =
            if (UserProfile.getStored().displayName == null) getString(R.string.not_set)
            else UserProfile.getStored().displayName

        binding!!.userProfileButton.setOnClickListener(linkedPersonClickListener)

        AppUtils.underlineText(binding!!.fSettingsSendFeedback)
        binding!!.fSettingsSendFeedback.setOnClickListener { view -> onFeedbackClick(view) }

        val bioSwitch = binding!!.fSettingsBioSwitch
        // When the s12 preference is true the fingerprint switch is hidden. Otherwise it is
        // enabled only if the helper reports it available, and it shows the helper's current
        // state.
        if (SecurePrefs.getBooleanPref("s12")) {
            bioSwitch.visibility = View.GONE
        } else {
            bioSwitch.isEnabled = FingerprintHelper.isAvailable()
            bioSwitch.isChecked = FingerprintHelper.isEnabled()
            // The listener is attached after isChecked is set, so the initial state starts no
            // authentication.
            bioSwitch.setOnCheckedChangeListener { view: CompoundButton, isChecked: Boolean ->
                    this.onBioSwitchChanged(
                        view,
                        isChecked
                    )
                }
        }

        val hintSwitch = binding!!.fSettingsSwitchHint
        hintSwitch.setOnCheckedChangeListener { view: CompoundButton, isChecked: Boolean ->
                this.onTipsSwitchChanged(
                    view,
                    isChecked
                )
            }

        val nfcContainer = binding!!.fSettingsContainerNfc
        // The NFC section needs the s7 preference equal to 2, NFC support with no restriction, and
        // at least one payment tag; otherwise this code never makes it visible.
        if (SecurePrefs.getIntPref("s7") == 2
            && AppSettings.getInstance().isNfcSupported()
            && !AppSettings.getInstance().isNfcRestricted()
        ) {
            val tags = NfcTagQueries.getPaymentTags(false)
            if (tags != null && tags.size > 0) {
                // Tags are read now but the section is built 250 ms later. With the 400 ms delay
                // in setupNfcSection, the NFC listeners attach about 650 ms after view creation.
                nfcContainer.postDelayed({ onNfcTagsLoaded(nfcContainer, tags) }, 250)
            }
        }


        val removeText = binding!!.fSettingsTxtRemoveAccount
        AppUtils.underlineText(removeText)
        removeText.setOnClickListener(removeAccountClickListener)
        return root
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment keeps no reference to a detached host.
        this.listener = null
    }

    companion object {
        @JvmStatic
        fun newInstance(): SettingsFragment {
            val fragment = SettingsFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }


}
