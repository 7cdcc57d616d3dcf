/*
 * Shows, as a bottom sheet, the stored event entries whose ids arrive through the fragment
 * arguments, and lets the user open one in a details dialog. newInstance packs the ids and the
 * actions flag into a Bundle, onCreate reads them back, and onCreateView queries the box store for
 * those ids and hands the results to the list adapter. The details dialog's appeal and loading
 * callbacks are passed on to the host found in onAttach, which must be the activity or the parent
 * fragment implementing EventListListener.
 */
package app.events

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.ui.binding.DialogEventListBinding

import com.garratro.billet.commonlib.App
import com.garratro.billet.commonlib.data.dto.EventEntry
import com.garratro.billet.commonlib.data.dto.EventEntryEntityInfo

import enr.transit.maf.R

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class EventListDialog : BottomSheetDialogFragment(), EventDetailsDialog.DialogHost, EventListAdapter.EventSelectionListener {
    private lateinit var binding: DialogEventListBinding
    private var listener: EventListListener? = null

    private var showActions = false
    private var eventIds: LongArray = longArrayOf()

    override fun onEventSelected(event: EventEntry) {
        // The details dialog is shown through childFragmentManager, so it is a child of this
        // sheet, and it receives the same showActions flag.
        EventDetailsDialog
            .newInstance(event.id, showActions)
            .show(childFragmentManager, EventDetailsDialog::class.java.canonicalName)
    }

    override fun onAppealRequested(eventId: Long) {
        listener?.onEventPicked(eventId)
    }

    override fun onDismissed(eventId: Long) {

    }

    override fun onLoadingChanged(v: Boolean) {
        listener?.onLoadingChanged(v)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The activity is checked before the parent fragment, and if neither implements the
        // interface, attaching fails at once.
        listener = if (context is EventListListener) {
            context
        } else if (parentFragment is EventListListener) {
            parentFragment as EventListListener
        } else {
            throw RuntimeException(EventListDialog::class.java.simpleName
                + " can be attached only to "
                + EventListListener::class.java.simpleName
                + " implementation."
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
        setStyle(STYLE_NO_TITLE, R.style.DialogStyleBpcBottom)

        if (arguments != null) {
            // A missing id array becomes an empty one, so the query below still runs, just with no
            // ids.
            eventIds = requireArguments().getLongArray(ARG_EVENT_IDS) ?: longArrayOf()
            showActions = requireArguments().getBoolean(ARG_SHOW_ACTIONS)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogEventListBinding.inflate(inflater)
        binding.eventList.setNestedScrollingEnabled(true)

        // Entries are picked by id with an IN condition, so ids that have no stored entry are
        // simply absent from the list.
        val events = App.getBoxStore().boxFor(EventEntry::class.java)
            .query()
            .`in`(EventEntryEntityInfo.idProperty, eventIds)
            .build()
            .find();

        binding.eventList.adapter = EventListAdapter(requireContext(), this, events)
        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the host here means callbacks arriving after detach are dropped.
        listener = null
    }

    interface EventListListener {
        fun onEventPicked(eventId: Long)
        fun onLoadingChanged(v: Boolean)
    }

    companion object {
        private const val ARG_EVENT_IDS = "argEventIds"
        private const val ARG_SHOW_ACTIONS = "argShowActions"

        @JvmStatic
        fun newInstance(eventIds: List<Long>, showActions: Boolean): EventListDialog {
            val fragment = EventListDialog()
            val args = Bundle()
            val idsArray = LongArray(eventIds.size)
            for (i in eventIds.indices) idsArray[i] = eventIds[i]
            args.putLongArray(ARG_EVENT_IDS, idsArray)
            args.putBoolean(ARG_SHOW_ACTIONS, showActions)
            fragment.arguments = args
            return fragment
        }
    }
}
