/*
 * Shows the rows of a SelectionStore as a paged table with a header row, previous and next
 * buttons, a page label and a loading banner. setData resets to the first page, and every page
 * change goes through showPage. showPage clears the table, adds the header, shows the banner and
 * starts a new thread that builds that page's rows. The rows come back on the main thread only if
 * their thread is still the latest loadThread, so earlier loads are dropped. showRows then appends
 * them, updates the label and the button visibility, and hides the banner.
 */
package com.garratro.billet.clientv2.dirs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import data.SelectionStore;

import app.util.AppUtils;

import com.garratro.billet.commonlib.control.TextViewPrimaryDark;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;

public class DirectoryView extends LinearLayout {
    private View prevButton;
    private View nextButton;
    private TableLayout table;
    private TextView pagerText;
    private FrameLayout banner;


    /**
     * Zero-based. nextPage and previousPage change it before the rows load, and the label shows it
     * plus one.
     */
    private int currentPage;

    /**
     * The most recently started loader; the callback in loadPageAsync compares against it to
     * discard stale results.
     */
    private Thread loadThread;

    /**
     * Null until setData, so the page buttons do nothing before then.
     */
    private SelectionStore dataSource;


    public DirectoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DirectoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.content_directory_view, this);

        prevButton = findViewById(R.id.c_directory_view_prev);
        prevButton.setOnClickListener(this::onPrevClick);
        nextButton = findViewById(R.id.c_directory_view_next);
        nextButton.setOnClickListener(this::onNextClick);

        table = findViewById(R.id.c_directory_view_table);
        pagerText = findViewById(R.id.c_directory_view_text);
        banner = findViewById(R.id.c_directory_view_banner);
    }

    /**
     * Returns early if the rows or any needed view are missing. A button changes only when its
     * state has to flip: with 3 pages, page 0 hides prev, page 2 hides next and page 1 shows both.
     * A single page leaves both hidden.
     */
    private void showRows(List<TableRow> rows) {
        if (rows == null || getContext() == null || table == null || prevButton == null || nextButton == null) {
            return;
        }

        for (TableRow row : rows) {
            table.addView(row);
        }

        pagerText.setText(getContext().getString(R.string.f_directory_pager, currentPage + 1, dataSource.getPageCount()));

        if (prevButton.getVisibility() == VISIBLE) {
            if (currentPage == 0) {
                prevButton.setVisibility(INVISIBLE);
            }
        } else {
            if (currentPage > 0) {
                prevButton.setVisibility(VISIBLE);
            }
        }

        if (nextButton.getVisibility() == VISIBLE) {
            if (currentPage == dataSource.getPageCount() - 1) {
                nextButton.setVisibility(INVISIBLE);
            }
        } else {
            if (currentPage < dataSource.getPageCount() - 1) {
                nextButton.setVisibility(VISIBLE);
            }
        }

        AppUtils.runOnMainThread(this::hideBanner);
    }

    /**
     * Builds one TableRow for each String[] from getPageRows, with one black 14sp TextView per
     * entry. All cells share one LayoutParams with 8dp horizontal and 4dp vertical margins. It
     * runs on the load thread, so it only creates the views and leaves adding them to showRows.
     */
    private List<TableRow> loadRows(int page) {
        final List<TableRow> rows = new ArrayList<>();

        final int hMargin = AppUtils.dpToPx(getContext(), 8);
        final int vMargin = AppUtils.dpToPx(getContext(), 4);

        final TableRow.LayoutParams cellParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cellParams.setMargins(hMargin, vMargin, hMargin, vMargin);

        final List<String[]> data = dataSource.getPageRows(page);
        final int color = Color.rgb(0, 0, 0);
        for (String[] columns : data) {
            TableRow row = new TableRow(getContext());

            for (String col : columns) {
                TextView text = new TextView(getContext());
                text.setText(col);
                text.setLayoutParams(cellParams);
                text.setGravity(android.view.Gravity.TOP | android.view.Gravity.START);
                text.setTypeface(text.getTypeface(), Typeface.NORMAL);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                text.setTextColor(color);
                row.addView(text);
            }

            rows.add(row);
        }

        return rows;
    }

    /**
     * Header cells come from getColumnCount and getColumnName, in bold 16sp. showPage adds this
     * row before the page loads, so the header shows while the banner is up.
     */
    private TableRow getHeaderRow() {
        final int hMargin = AppUtils.dpToPx(getContext(), 8);
        final int vMargin = AppUtils.dpToPx(getContext(), 4);

        final TableRow.LayoutParams cellParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cellParams.setMargins(hMargin, vMargin, hMargin, hMargin);

        TableRow row = new TableRow(getContext());
        final int cols = dataSource.getColumnCount();
        for (int col = 0; col < cols; col++) {
            TextViewPrimaryDark text = new TextViewPrimaryDark(getContext());
            text.setText(dataSource.getColumnName(col));
            text.setLayoutParams(cellParams);
            text.setGravity(android.view.Gravity.TOP | android.view.Gravity.START);
            text.setTypeface(text.getTypeface(), Typeface.BOLD);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.addView(text);
        }

        return row;
    }

    private void hideBanner() {
        AppUtils.animateVisibility(banner, View.INVISIBLE);
    }

    private void onPrevClick(View v) {
        previousPage();
    }

    private void onNextClick(View v) {
        nextPage();
    }

    private void onRowsLoaded(List<TableRow> rows) {
        showRows(rows);
    }

    // Runs on a background thread; the rows are handed back to the main thread
    private void loadPageAsync(int page) {
        final List<TableRow> rows = loadRows(page);
        // Captured so the main-thread callback can tell whether a newer showPage has replaced
        // loadThread since this load began. For example, two quick next clicks start two threads,
        // and only the second one's rows are shown.
        final Thread self = Thread.currentThread();

        AppUtils.runOnMainThread(() -> {
            if (self == loadThread) {
                this.onRowsLoaded(rows);
            }
        });
    }

    private void showPage(int page) {
        // Clearing first removes the previous page's rows and header, so showRows can append
        // without duplicates.
        table.removeAllViews();
        table.addView(getHeaderRow());
        Runnable r = () -> this.loadPageAsync(page);

        AppUtils.animateVisibility(banner, View.VISIBLE);
        // Replacing loadThread makes any older load that is still running fail its check in
        // loadPageAsync, so only this page's rows are shown.
        loadThread = new Thread(r);
        loadThread.start();
    }

    private void nextPage() {
        // Stops at the last page. The pre-increment stores the new page before showPage, so the
        // label and later bounds checks use it.
        if (dataSource == null || currentPage >= dataSource.getPageCount() - 1) {
            return;
        }

        showPage(++currentPage);
    }

    private void previousPage() {
        // Stops at page 0.
        if (dataSource == null || currentPage <= 0) {
            return;
        }

        showPage(--currentPage);
    }

    /**
     * Restarts at page 0 and loads it on every call, even when the same source is set again.
     */
    public void setData(SelectionStore source) {
        this.dataSource = source;
        currentPage = 0;
        showPage(currentPage);
    }
}
