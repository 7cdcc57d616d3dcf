/*
 * Hosts a debug screen that must be attached to a MainView, either the activity or a parent
 * fragment. It uses that host to go back and to toggle swipe and item badges. onAttach stores the
 * host, onCreateView wires the buttons and a switch whose state is kept in SecurePrefs, and
 * onDetach drops the host again. About 300 ms after the view is created, the current app settings
 * are shown as JSON. A popup menu offers a deliberate crash and a test notification on a dedicated
 * channel.
 */
package app.ui

import android.content.Context
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.ui.binding.FragmentDebugBinding
import app.util.AppUtils
import app.core.SecurePrefs
import app.transit.ui.MainView
import com.garratro.billet.clientv2.control.navigation.ItemType
import com.garratro.billet.commonlib.control.MessageBar
import com.garratro.billet.commonlib.model.settings.AppSettings
import enr.transit.maf.R
import java.util.Date

class DebugMenuFragment: Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(): DebugMenuFragment {
            // The arguments bundle stays empty; nothing in this fragment reads it.
            val args = Bundle()

            val fragment = DebugMenuFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var listener: MainView? = null
    private var messageBar: MessageBar? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The activity is checked before the parent fragment, so an implementing activity wins
        // even if a parent fragment also implements MainView. If neither does, attaching fails
        // with a RuntimeException.
        val parent = (if (context is MainView) {
            context
        } else if (parentFragment is MainView) {
            parentFragment
        } else {
            throw RuntimeException(DebugMenuFragment::class.java.simpleName + " can be attached only to " + MainView::class.java.simpleName + " implementation.")
        }) as MainView
        listener = parent
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = FragmentDebugBinding.inflate(inflater)
        binding.btnBack.setOnClickListener { listener?.onMenuClicked() }
        binding.btnMenu.setOnClickListener { showDebugMenu(it) }
        // The switch starts from the stored "b39" flag, and each change writes the flag back
        // before updating the host, so the preference and the swipe/badge state stay in step.
        binding.switchStudent.isChecked = SecurePrefs.getBooleanPref("b39")
        binding.switchStudent.setOnCheckedChangeListener { _, checked ->
            SecurePrefs.putBooleanPref("b39", checked)
            listener?.setSwipeEnabled(checked)
            // When unchecked, null is passed in place of the badge resource for both items.
            listener?.setItemBadge(ItemType.CARDS_DSK, if (checked) R.mipmap.ic_student_dsk_level else null)
            listener?.setItemBadge(ItemType.STORE_FARE, if (checked) R.mipmap.ic_student_dsk_level else null)
        }
        // This runs 300 ms later, when the view may already be gone, which is why updateConfigText
        // checks for it first.
        AppUtils.postToMainDelayed({
                updateConfigText()
        }, 300L)
        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        // With the host cleared, a late back-button click does nothing through the safe call.
        listener = null
    }

    private fun updateConfigText() {
        // The fragment's view is null before creation and after destruction; returning here keeps
        // requireView from throwing when the delayed call arrives late.
        if (view == null) return

        val view = requireView().findViewById<TextView>(R.id.f_debug_config)!!
        view.text = AppSettings.getInstance().exportSettingsJson()
    }

    private fun showDebugMenu(view: View) {
        // Ignore repeated taps within 1.5 seconds
        val lastTapTime = view.tag?.run { this as Long } ?: 0L
        // The tag holds the last accepted tap time in milliseconds, and a missing tag counts as 0,
        // so the first tap always passes. Example: accepted at 10000, a tap at 11000 gives 11500 >
        // 11000 and is ignored, while a tap at 11600 opens the menu.
        val time = Date().time
        if (lastTapTime + 1500 > time) return

        // Only accepted taps are stored, so ignored taps don't extend the window.
        view.tag = time

        val popupMenu = PopupMenu(context, view)
        popupMenu.menu.add(Menu.NONE, 1, 1, "Throw exception")
        popupMenu.menu.add(Menu.NONE, 2, 2, "Show notification pop-up")
        popupMenu.setOnMenuItemClickListener { menuItem: MenuItem ->
            if (menuItem.itemId == 1) {
                // Inside this branch the condition is always false, so require throws
                // IllegalArgumentException with "Test exception".
                require(menuItem.itemId != 1) { "Test exception" }
            } else if (menuItem.itemId == 2) {
                val notificationBuilder = NotificationCompat.Builder(requireContext(), "com.garratro.billet.debug_channel")
                    .setSmallIcon(R.mipmap.icon_notification_news)
                    .setAutoCancel(true)
                    .setChannelId("com.garratro.billet.debug_channel")
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentText("Test notification text line.")
                    .setContentTitle("Test title")

                val notificationManager = ContextCompat.getSystemService(requireContext(), android.app.NotificationManager::class.java)
                if (notificationManager != null) {
                    val isAPI29Plus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    // The channel is created only when missing; later taps reuse it.
                    if (notificationManager.getNotificationChannel("com.garratro.billet.debug_channel") == null) {
                        val notificationChannel = android.app.NotificationChannel("com.garratro.billet.debug_channel",
                            "Debug notifications",
                            android.app.NotificationManager.IMPORTANCE_HIGH)
                        notificationChannel.description = "Used for testing notifications. Do not disable this because you'll not be able to test."

                        if (isAPI29Plus) {
                            @Suppress("DEPRECATION")
                            notificationChannel.setAllowBubbles(true)
                        }

                        notificationManager.createNotificationChannel(notificationChannel)
                    }

                    // The fixed id 0 makes each test notification replace the previous one instead
                    // of stacking.
                    notificationManager.notify(0, notificationBuilder.build())
                } else {
                    messageBar?.setText("Cannot retrieve NotificationManager!")
                }
            }
            // Returning true marks every click as handled.
            true
        }
        popupMenu.show()
    }
}
