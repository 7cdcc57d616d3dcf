/*
 * Shows either an error text or a general message, chosen by the boolean argument given to
 * newInstance, with a button that finishes the hosting activity. The host activity, or else the
 * parent fragment, must implement ScreenView. The fragment uses it only to open an info screen
 * when the support contact text is tapped. The contact section is filled in only when settings
 * provide a non-empty support email.
 */
package com.garratro.billet.commonlib

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.ui.binding2.DetailScreenBinding
import app.util.AppUtils
import com.garratro.billet.commonlib.control.ToolbarButtons
import com.garratro.billet.commonlib.model.settings.AppSettings
import view.ScreenView

class ErrorFragment : Fragment() {
    private var isError: Boolean = false
    /**
     * Assigned in onAttach before any view exists; read only from the contact click handler.
     */
    private lateinit var mListener: ScreenView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mListener = if (context is ScreenView) {
            context
        } else if (parentFragment is ScreenView) {
            parentFragment as ScreenView
        } else {
            throw RuntimeException(
                "${this.javaClass.simpleName} can be attached only to " +
                        ScreenView::class.java.simpleName + " implementation."
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle or key gives false, so the general message text is shown.
        isError = arguments?.getBoolean(ARG_ERROR) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View? {
        val binding = DetailScreenBinding.inflate(inflater)
        // The toolbar's own button is hidden; the layout's button is the way out of this screen.
        ToolbarButtons(
            binding.root.findViewById(ResourceIds.toolbar),
            this.getString(StringIds.errorTitle)
        ).button.visibility = View.INVISIBLE
        binding.label.setText(if (isError) StringIds.errorText else StringIds.messageText)
        // Does nothing if the fragment is no longer attached to an activity.
        binding.button.setOnClickListener { _ -> activity?.finish() }
        bindContactInfo(binding.contentLayout)
        return binding.getRoot()
    }

    private fun bindContactInfo(view: View) {
        val info = AppSettings.getInstance().getSupportEmail()
        // With no email, the contact layout keeps whatever visibility the layout gives it.
        if (context != null && !TextUtils.isEmpty(info)) {
            view.visibility = View.VISIBLE
            // The non-null assertion throws if the contact layout has no view with this id.
            val textView = view.findViewById<TextView>(ResourceIds.contactText)!!
            textView.text = info
            AppUtils.underlineText(textView)
            // The fixed text is passed to showInfo as its third argument, together with the
            // contact title and five true flags.
            textView.setOnClickListener { _ ->
                this.mListener.showInfo(
                    this.getString(StringIds.contactTitle),
                    null,
                    "26446 v5.16721 - enr.transit.maf",
                    true, true, true, true, true
                )
            }
        }
    }

    companion object {
        /**
         * Key under which newInstance stores the flag that onCreate reads back.
         */
        private const val ARG_ERROR = "arg_error"

        @JvmStatic
        fun newInstance(isError: Boolean): ErrorFragment {
            val args = Bundle()
            args.putBoolean(ARG_ERROR, isError)
            val fragment = ErrorFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
