package app.events

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker

import androidx.core.content.ContextCompat

import app.ui.binding.DialogEventFilterBinding

import app.util.AppUtils
import app.util.DateRanges
import app.util.LocaleFormats

import com.garratro.billet.commonlib.control.CommonText
import com.garratro.billet.commonlib.data.dto.EventEntry
import com.garratro.billet.commonlib.data.dto.NfcTag

import app.query.NfcTagQueries

import enr.transit.maf.R

import java.util.Calendar
import java.util.Date

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class TripsFilterDialog : BottomSheetDialogFragment() {
    private lateinit var binding: DialogEventFilterBinding
    private var listener: FilterListener? = null

    private var startDate: Date? = null
    private var endDate: Date? = null
    private var tagId: Long? = null
    private var action: String? = null

    private var startField: CommonText? = null
    private var endField: CommonText? = null

    private val onActionSelectListener: (String?) -> Unit = { item: String? ->
        val all = getString(R.string.f_trips_filter_spinner_action_value_all)
        this.action = if (all == item) null else item
        applyFilter()
    }

    private val onTagSelectListener: (NfcTag?) -> Unit = { item: NfcTag? ->
        this.tagId = if(item != null && item.id != 0L) item.id else null
        applyFilter()
    }

    private val startClickListener = View.OnClickListener { v: View ->
        pickStartDate(v)
    }

    private val endClickListener = View.OnClickListener { v: View ->
        pickEndDate(v)
    }

    private val todayClickListener = View.OnClickListener {
        selectToday()
    }

    private val thisWeekClickListener = View.OnClickListener {
        selectThisWeek()
    }

    private val thisMonthClickListener = View.OnClickListener {
        selectThisMonth()
    }

    private val closeClickListener = View.OnClickListener {
        dismiss()
    }

    /**
     * This runs after every change. It refreshes both fields, with empty text for a null date, and
     * reports the boundary-adjusted values.
     */
    private fun applyFilter() {
        val selectedStart = startDate?.let { DateRanges.atDayBoundary(it, true) }
        startField?.setText(selectedStart?.let { LocaleFormats.formatDate(it) } ?: "")

        val selectedEnd = endDate?.let { DateRanges.atDayBoundary(it, false) }
        endField?.setText(selectedEnd?.let { LocaleFormats.formatDate(it) } ?: "")

        listener?.onFilterChanged(selectedStart, selectedEnd, tagId, action)
    }

    private val clearClickListener = View.OnClickListener { v: View -> resetFilter(v) }

    private fun pickStartDate(v: View) {
        val dateSetListener = DatePickerDialog.OnDateSetListener { picker: DatePicker, year: Int, month: Int, dayOfMonth: Int -> onStartDateSet(picker, year, month, dayOfMonth) }
        activity?.let {
            AppUtils.showDatePicker(it, startDate, dateSetListener)
        }
    }

    private fun pickEndDate(v: View) {
        val dateSetListener = DatePickerDialog.OnDateSetListener { picker: DatePicker, year: Int, month: Int, dayOfMonth: Int -> onEndDateSet(picker, year, month, dayOfMonth) }
        activity?.let {
            AppUtils.showDatePicker(it, endDate, dateSetListener)
        }
    }

    private fun onEndDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        val cal = Calendar.getInstance()
        cal[Calendar.YEAR] = year
        cal[Calendar.MONTH] = month
        cal[Calendar.DAY_OF_MONTH] = dayOfMonth
        // DatePicker months are 0-based, the same as Calendar.MONTH. The time of day from
        // getInstance is replaced by the end-of-day boundary.
        endDate = DateRanges.atDayBoundary(cal.time, false)
        applyFilter()
    }

    private fun onStartDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        val cal = Calendar.getInstance()
        cal[Calendar.YEAR] = year
        cal[Calendar.MONTH] = month
        cal[Calendar.DAY_OF_MONTH] = dayOfMonth
        startDate = DateRanges.atDayBoundary(cal.time, true)
        applyFilter()
    }

    private fun resetFilter(v: View) {
        startDate = null
        endDate = null
        tagId = null
        action = null
        applyFilter()
        // The cleared filter is reported before the dialog closes.
        dismiss()
    }

    private fun selectThisMonth() {
        val cal = Calendar.getInstance()
        endDate = cal.time
        // This steps back to day 1 of the current month. On the 17th it subtracts 16. The time of
        // day is left as is, because applyFilter passes both dates through
        // DateRanges.atDayBoundary.
        cal.add(Calendar.DAY_OF_MONTH, -(cal[Calendar.DAY_OF_MONTH] - 1))
        startDate = cal.time
        applyFilter()
    }

    private fun selectToday() {
        // Both ends are now. applyFilter turns them into the start and end of today through
        // atDayBoundary with true and false.
        startDate = Date()
        endDate = Date()
        applyFilter()
    }

    private fun selectThisWeek() {
        val cal = Calendar.getInstance()
        endDate = cal.time

        // days passed since Monday; Sunday counts as the last day of the week
        val current = cal[Calendar.DAY_OF_WEEK]
        // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so this is current minus 2. On
        // Wednesday (4) it steps back 2 days, and on Sunday it steps back 6.
        val diffToMonday: Int = if(current == 1) 6 else current - Calendar.SUNDAY -1

        cal.add(Calendar.DAY_OF_MONTH, -(diffToMonday))
        startDate = cal.time
        applyFilter()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host activity is checked first, then the parent fragment. Any other host fails fast.
        listener = if (context is FilterListener) {
            context
        } else if (parentFragment is FilterListener) {
            parentFragment as FilterListener
        } else {
            throw RuntimeException(TripsFilterDialog::class.java.simpleName
                + " can be attached only to "
                + FilterListener::class.java.simpleName
                + " implementation.")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
        setStyle(STYLE_NO_TITLE, R.style.DialogStyleBpcBottom)

        val start: Long? = this.arguments?.getLong(ARG_START_DATE)
        // A Bundle cannot hold a null Long, so newInstance stores 0 for an absent date. getLong
        // also returns 0 for a missing key.
        this.startDate = if(start == null || start == 0L) null else Date(start)

        val end: Long? = this.arguments?.getLong(ARG_END_DATE)
        this.endDate = if(end == null || end == 0L) null else Date(end)

        val tagId: Long? = this.arguments?.getLong(ARG_TAG_ID)
        // 0 is what newInstance stores for no tag, and it is also the id of the "all" entry.
        this.tagId = tagId ?: 0

        this.action = this.arguments?.getString(ARG_ACTION)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogEventFilterBinding.inflate(inflater)

        val bg = GradientDrawable()
        bg.shape = GradientDrawable.RECTANGLE
        bg.setColor(ContextCompat.getColor(requireContext(), R.color.colorBackgroundDialog))
        bg.cornerRadius = AppUtils.dpToPx(requireContext(), 12).toFloat()
        binding.containerContent.background = bg

        startField = binding.periodStart
        startField?.setReadonly(true)
        startField?.setLabel(R.string.f_trips_filter_period_start)
        startField?.setOnClickListener(startClickListener)
        startDate?.let { startField?.setText(LocaleFormats.formatDate(it)) }

        endField = binding.periodEnd
        endField?.setReadonly(true)
        endField?.setLabel(R.string.f_trips_filter_period_end)
        endField?.setOnClickListener(endClickListener)
        endDate?.let { endField?.setText(LocaleFormats.formatDate(it)) }

        val actionItems: MutableList<String> = ArrayList()
        val actions: Array<String?> = EventEntry.getActionsAllRaw()
        for (actionItem in actions) {
            val item = EventEntry()
            item.action = actionItem
            actionItems.add(item.getActionText(requireContext()))
        }
        // Sorting happens before "all" is inserted, so that entry stays at index 0.
        actionItems.sort()
        actionItems.add(0, getString(R.string.f_trips_filter_spinner_action_value_all))
        binding.spinnerAction.setItems(actionItems)
        if (this.action != null) binding.spinnerAction.selectItem(this.action)
        binding.spinnerAction.setOnSelectListener { onActionSelectListener(it) }

        val tagItems: MutableList<NfcTag?> = NfcTagQueries.getCardTags()
        val tagAll = NfcTag()
        tagAll.id = 0
        tagAll.name = getString(R.string.f_trips_filter_spinner_tag_value_all)
        tagItems.add(0, tagAll)
        binding.spinnerTag.setItems(tagItems)

        val currentTag = NfcTagQueries.findTagById(this.tagId)
        if(currentTag != null) binding.spinnerTag.selectItem(currentTag)
        binding.spinnerTag.setOnSelectListener { onTagSelectListener(it) }

        binding.btnToday.setOnClickListener(todayClickListener)
        binding.btnWeek.setOnClickListener(thisWeekClickListener)
        binding.btnMonth.setOnClickListener(thisMonthClickListener)
        binding.btnClose.setOnClickListener(closeClickListener)
        binding.btnClear.setOnClickListener(clearClickListener)

        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        // The host is released so a detached dialog holds no reference to it.
        listener = null
    }

    interface FilterListener {
        fun onFilterChanged(startDate: Date?, endDate: Date?, tagId: Long?, action: String?)
    }

    companion object {
        private const val ARG_START_DATE = "argStartDate"
        private const val ARG_END_DATE = "argEndDate"
        private const val ARG_TAG_ID = "argTagId"
        private const val ARG_ACTION = "argAction"

        @JvmStatic
        fun newInstance(startDate: Date?, endDate: Date?, tagId: Long?, action: String?): TripsFilterDialog {
            val fragment = TripsFilterDialog()
            val args = Bundle()
            // Null dates and tag are written as 0, which onCreate reads back as absent.
            args.putLong(ARG_START_DATE, startDate?.time ?: 0L)
            args.putLong(ARG_END_DATE, endDate?.time ?: 0L)
            args.putLong(ARG_TAG_ID, tagId ?: 0L)
            args.putString(ARG_ACTION, action)
            fragment.arguments = args
            return fragment
        }
    }
}
