package com.garratro.billet.clientv2;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

/**
 * The first screen inside the main screen: a progress while the main screen starts, which then
 * asks its host for the default drawer item.
 */
public class TopUpDialog extends Fragment {

    public interface Listener {
        void openDefaultItem();
    }

    public static TopUpDialog newInstance() {
        return new TopUpDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.addView(new ProgressBar(inflater.getContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getParentFragment() instanceof Listener)
            ((Listener) getParentFragment()).openDefaultItem();
    }
}
