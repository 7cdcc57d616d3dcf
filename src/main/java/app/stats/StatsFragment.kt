/*
 * Shows a period summary of locally stored event entries, with one row per action label giving a
 * count and a summed amount. After the view is built, fetchEvents asks the host MainView for one
 * page of events and stores it in the object box. It then sets the from and to fields to the span
 * of the events' sort dates and calls refreshList. refreshList reads every stored entry, keeps
 * those between the Date objects held in the two fields' edit-text tags, and hands the rows from
 * summarize to SummaryAdapter. The date pickers, preset buttons and reload menu each end by
 * re-running refreshList or fetchEvents, so refreshList depends on setFromDate and setToDate
 * having stored those tags first.
 */
package app.stats

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupMenu
import androidx.fragment.app.Fragment
import app.core.CurrencyUnit
import app.transit.ui.MainView
import app.ui.binding.FragmentDriverYemenStatsBinding
import app.ui.binding.FragmentDriverYemenStatsItemBinding
import app.util.AppUtils
import app.util.DateRanges
import app.util.LocaleFormats
import com.garratro.billet.commonlib.App
import com.garratro.billet.commonlib.control.CommonText
import com.garratro.billet.commonlib.data.dto.EventEntry
import com.garratro.billet.commonlib.model.settings.AppSettings
import enr.transit.maf.R
import java.util.Calendar
import java.util.Date

class StatsFragment : Fragment() {

    /**
     * Set in onAttach from the context or the parent fragment and cleared in onDetach, so the !!
     * calls on it assume the fragment is attached.
     */
    private var callback: MainView? = null


    private var eventList: ListView? = null
    private var loadingView: LinearLayout? = null

    private var fromDateText: CommonText? = null
    private var toDateText: CommonText? = null


    /**
     * Opens a date picker seeded with the Date in the clicked view's tag, then applies the picked
     * day as the new start of the period.
     */
    private val fromClickListener = View.OnClickListener { v ->
        val listener1 = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            val c = Calendar.getInstance()
            // Only year, month and day are replaced, so the current time of day remains until
            // setFromDate moves it to a day boundary.
            c.set(Calendar.YEAR, year)
            c.set(Calendar.MONTH, month)
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            setFromDate(c.time)
            // The list is rebuilt 100 ms later on the main thread, after the new tag is in place.
            AppUtils.postToMainDelayed({ refreshList() }, 100L)
        }
        if (activity != null) {
            val startDate = v.tag as Date
            AppUtils.showDatePicker(activity, startDate, listener1)
        }
    }

    /**
     * Loads every stored entry on each call; the period filter is applied in memory by summarize.
     */
    private fun refreshList() {
        if (context == null) return
        val entryBox = App.getBoxStore().boxFor(EventEntry::class.java)
        val events = entryBox.all

        // These tags hold the boundary-adjusted dates written by setFromDate and setToDate.
        val start = fromDateText!!.editText.tag as Date
        val end = toDateText!!.editText.tag as Date

        val items = summarize(events, start, end)
        val list = ArrayList(items)


        eventList!!.adapter = SummaryAdapter(requireContext(), list)

    }

    // Groups the events inside the period into one row per action label.
    private fun summarize(events: List<EventEntry>, start: Date, end: Date): List<SummaryRow> {
        val result = ArrayList<SummaryRow>()
        val map = HashMap<String, SummaryRow>()
        val total = SummaryRow(getString(R.string.lbl_yemen_stats_total), false)
        for (event in events) {
            // Both bounds are inclusive, so an event stamped exactly at the start or end time is
            // kept.
            if (event.sortDate.time < start.time || event.sortDate.time > end.time) continue

            total.add(event)

            // Credit events with action type 40 and debit events with action type 6 get fixed
            // labels and a direction of true or false. Any other event uses its extendedActionText
            // resource when that is non-zero, otherwise its raw action, and has no direction.
            val actionDisplay: String
            val direction: Boolean?
            if (event.isCredit && event.actionType == 40) {
                actionDisplay = getString(R.string.lbl_driver_yemen_action_topup)
                direction = true
            } else if (event.isDebit && event.actionType == 6) {
                actionDisplay = getString(R.string.lbl_driver_yemen_action_withdraw)
                direction = false
            } else {
                actionDisplay = if (event.extendedActionText != 0) getString(event.extendedActionText) else event.action
                direction = null
            }

            // Rows are keyed by the displayed label, so events of different kinds that share a
            // label merge, and the row keeps the direction of the first event that created it.
            var row = map[actionDisplay]
            if (row == null) {
                row = SummaryRow(actionDisplay, direction)
                map[actionDisplay] = row
            }
            row.add(event)
        }
        // Rows come from a HashMap, so the list order follows the map's iteration order, not time
        // or label.
        result.addAll(map.values)
        return result
    }

    private fun showReloadPopup(view: View) {
        // Ignore taps that come within 1.5 s of the previous one.
        val lastFetchTime = if (view.tag == null) 0L else view.tag as Long
        val nowTime = Date().time
        // Example: a tap at 10,000 ms stores 10,000; a tap at 11,000 is dropped because 11,500 >
        // 11,000; a tap at 11,600 opens the menu.
        if (lastFetchTime + 1500 > nowTime) return
        view.tag = nowTime

        val title = getString(R.string.lbl_menu_reload)
        val popup = PopupMenu(context, view)
        popup.menu.add(0, 1, 1, title)
        popup.setOnMenuItemClickListener { item ->
            if (item.itemId == 1) AppUtils.postToMain { fetchEvents() }
            true
        }
        popup.show()
    }

    /**
     * Passes false to DateRanges.atDayBoundary, where the from date passes true; the result is
     * both the filter value in the tag and the text shown.
     */
    private fun setToDate(date: Date) {
        val date2 = DateRanges.atDayBoundary(date, false)
        toDateText!!.editText.tag = date2
        toDateText!!.text = LocaleFormats.formatDate(date2)
    }

    private fun setFromDate(date: Date) {
        val date2 = DateRanges.atDayBoundary(date, true)
        fromDateText!!.editText.tag = date2
        fromDateText!!.text = LocaleFormats.formatDate(date2)
    }

    private fun fetchEvents() {
        if (context == null) return
        // The period container is hidden while the fetch runs and shown again once the new range
        // is set.
        AppUtils.animateVisibility(loadingView, View.INVISIBLE)
        // An empty adapter makes the list show its empty view, the loading banner.
        eventList!!.adapter = SummaryAdapter(requireContext(), ArrayList())

        val pageSize = 2500
        callback!!.fetchEventPage(null, false, null, null, null, pageSize, null) { events ->
            if (context == null) return@fetchEventPage
            if (events == null) return@fetchEventPage
            App.getBoxStore().boxFor(EventEntry::class.java).put(events)

            // Example: sort dates of 5,000 and 9,000 give minDate 5,000 and maxDate 9,000, which
            // become the start and end of the period.
            var minDate = Long.MAX_VALUE
            var maxDate: Long = 0
            for (r in events) {
                minDate = minDate.coerceAtMost(r.sortDate.time)
                maxDate = maxDate.coerceAtLeast(r.sortDate.time)
            }
            // An empty page leaves maxDate at 0, so both ends fall back to the current time.
            if (maxDate == 0L) {
                minDate = Date().time
                maxDate = minDate
            }
            setFromDate(Date(minDate))
            setToDate(Date(maxDate))
            AppUtils.animateVisibility(loadingView, View.VISIBLE)

            // Posted so the list is rebuilt after this callback has finished setting both tags.
            AppUtils.postToMain { refreshList() }
        }

    }

    /**
     * Accepts a context that implements MainView, otherwise the parent fragment; if neither does,
     * attaching fails with a RuntimeException.
     */
    override fun onAttach(context: Context) {
        var host: Any? = context
        super.onAttach(context)
        // Check and retain parent callback.
        if (host !is MainView) {
            host = parentFragment
            if (host !is MainView) {
                throw RuntimeException(
                    StatsFragment::class.java.simpleName +
                            " can be attached only to " + MainView::class.java.simpleName + " implementation."
                )
            }
        }
        callback = host
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = FragmentDriverYemenStatsBinding.inflate(inflater)


        // Top area:
        binding.btnBack.setOnClickListener {
            callback!!.onMenuClicked()
        }

        binding.btnMenu.setOnClickListener { showReloadPopup(it) }

        eventList = binding.list
        eventList!!.emptyView = binding.bannerLoading
        loadingView = binding.containerPeriod


        // Filter fields:
        fromDateText = binding.tripsFilterPeriodStart
        fromDateText!!.setReadonly(true)
        // The fields start blank and get their tags only when fetchEvents or a preset sets a date.
        fromDateText!!.text = null
        fromDateText!!.setOnClickListener(fromClickListener)

        toDateText = binding.tripsFilterPeriodEnd
        toDateText!!.setReadonly(true)
        toDateText!!.text = null
        toDateText!!.setOnClickListener(toClickListener)

        binding.btnToday.text = binding.btnToday.text.uppercase()
        binding.btnToday.setOnClickListener {
            setFromDate(Date())
            setToDate(Date())
            refreshList()
        }
        binding.btnWeek.text = binding.btnWeek.text.uppercase()
        binding.btnWeek.setOnClickListener {
            // Six days back plus today covers seven calendar days once both ends are moved to day
            // boundaries.
            setFromDate(Date(Date().time - 1000L * 60 * 60 * 24 * 6))
            setToDate(Date())
            refreshList()
        }
        binding.btnMonth.text = binding.btnMonth.text.uppercase()
        binding.btnMonth.setOnClickListener {
            // Twenty-nine days back plus today covers thirty calendar days.
            setFromDate(Date(Date().time - 1000L * 60 * 60 * 24 * 29))
            setToDate(Date())
            refreshList()
        }

        // The first fetch is delayed by 300 ms and runs on the main thread.
        AppUtils.postToMainDelayed(
            {
                fetchEvents()
            },
            300L
        )

        return binding.root
    }


    private val toClickListener = View.OnClickListener { v ->
        val listener1 = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            val c = Calendar.getInstance()
            c.set(Calendar.YEAR, year)
            c.set(Calendar.MONTH, month)
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            setToDate(c.time)
            AppUtils.postToMainDelayed({ refreshList() }, 100L)
        }
        if (activity != null) {
            val startDate = v.tag as Date
            AppUtils.showDatePicker(activity, startDate, listener1)
        }
    }


    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    /**
     * Each call to getView inflates a fresh row binding and ignores convertView.
     */
    private class SummaryAdapter(context: Context, list: List<SummaryRow>) :
        ArrayAdapter<SummaryRow>(context, android.R.layout.simple_list_item_1, list) {

        private val mInflater: LayoutInflater = LayoutInflater.from(context)
        /**
         * The currency is read from the app settings once, when the adapter is created, and
         * supplies the symbol and fraction digits for every amount.
         */
        private val currencyFormat: CurrencyUnit = CurrencyUnit.of(AppSettings.getInstance().currencyCode)


        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val binding = FragmentDriverYemenStatsItemBinding.inflate(mInflater)
            val v = binding.root

            val summary = getItem(position)!!


            // Rows with a true direction get one tint and rows with a false direction another.
            // Rows without a direction alternate, transparent at odd positions and a light fill at
            // even ones.
            binding.container.setBackgroundColor(
                when {
                    summary.direction == true ->
                        Color.parseColor("#FFF0FFF0")

                    summary.direction != null ->
                        Color.parseColor("#FFFFF0F0")

                    (position and 1) == 1 ->
                        0

                    else ->
                        Color.parseColor("#FFF8F8F8")
                }
            )


            binding.title.text = summary.title
            binding.count.setText(summary.count.toString())
            binding.amount.setText(LocaleFormats.formatDecimalWithUnit(
                summary.total,
                currencyFormat.fractionDigits,
                currencyFormat.symbol
            ))
            return v
        }

    }


    /**
     * count and total change only through add, which counts one event and adds its amount.
     */
    private class SummaryRow(val title: String, val direction: Boolean?) {
        var count = 0
            private set
        var total = 0.0
            private set

        fun add(event: EventEntry) {
            this.count++
            this.total += event.amount
        }
    }


    /**
     * Creates the fragment with an empty arguments bundle.
     */
    companion object Factory {

        @JvmStatic
        fun create(): StatsFragment {

            val args = Bundle()

            val fragment = StatsFragment()
            fragment.arguments = args
            return fragment
        }

    }

}
