/*
 * Shows Dash items and turns the tag events of each row holder into DashActionListener calls by
 * id: selecting opens a dash, editing toggles it and deleting deletes it. List changes made
 * through addDash and setDashes run on the main thread, and are posted there when called from
 * another thread.
 */
package app.train.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.util.AppUtils;

import com.garratro.billet.commonlib.data.dto.Dash;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.transit.ui.DashItemHolder;
import app.transit.ui.TagActionListener;

/**
 * Adapter presenting a list of {@link Dash} items.
 */
public final class DashAdapter extends ArrayAdapter<Dash> implements TagActionListener {

    /**
     * May be null, in which case row events are dropped.
     */
    private final DashActionListener listener;

    public DashAdapter(Context context, DashActionListener listener) {
        super(context, R.layout.item_dash, new ArrayList<>());
        this.listener = listener;
    }

    @Override
    public void onTagSelected(long selectedTag) {
        if (listener != null) {
            listener.onDashOpened(selectedTag);
        }
    }

    @Override
    public void onTagEdit(long tagId) {
        if (listener != null) {
            listener.onDashToggled(tagId);
        }
    }

    @Override
    public void onTagDelete(long tagId) {
        if (listener != null) {
            listener.onDashDeleted(tagId);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DashItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_dash, parent, false);
            holder = new DashItemHolder(convertView, this);
        } else {
            holder = (DashItemHolder) convertView.getTag();
        }

        holder.bind(getItem(position));
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Null dashes are ignored. The position lookup uses Dash equality, so an updated copy equal to
     * an existing item replaces it in the same slot.
     */
    public void addDash(Dash dash) {
        if (dash == null) {
            return;
        }
        Runnable r = () -> {
            // Try to remove the Dash, and if it was there then re-insert its new values to its position.
            // If the Dash was not there then just add it to the end of the list.
            int index = getPosition(dash);
            if (index == -1) {
                add(dash);
            } else {
                remove(dash);
                insert(dash, index);
            }
        };
        if (AppUtils.isMainThread()) {
            r.run();
        } else {
            AppUtils.runOnMainThread(r);
        }
    }

    /**
     * Unlike addDash and setDashes, this removal runs on the calling thread.
     */
    public void removeDash(Dash dash) {
        remove(dash);
    }

    public void setDashes(List<Dash> dashes) {
        // The caller's list is sorted in place by Dash's natural order on the calling thread, and
        // when the update is posted, the replacement reads that same list later.
        Collections.sort(dashes);
        Runnable r = () -> {
            clear();
            addAll(dashes);
        };
        if (AppUtils.isMainThread()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public interface DashActionListener {
        void onDashOpened(long dashId);

        void onDashDeleted(long dashId);

        void onDashToggled(long dashId);
    }
}
