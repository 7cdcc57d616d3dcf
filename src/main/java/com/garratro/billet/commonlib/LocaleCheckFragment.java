/*
 * Shows a loading layout and, 350 ms after its view is created, decides what the hosting
 * ScreenView does next. onAttach resolves the host from the activity or a parent fragment. The
 * delayed check then uses that host to continue after a locale change, to hide the keyboard when
 * saved settings restore a selection, or otherwise to hide the progress.
 */
package com.garratro.billet.commonlib;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.core.SecurePrefs;
import app.util.AppUtils;

import com.garratro.billet.commonlib.model.settings.AppSettings;

import view.ScreenView;

/**
 * Фрагмент-заглушка: после короткой задержки выбирает, какой экран показать дальше.
 */
public class LocaleCheckFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Object candidate = context;

        if (context instanceof ScreenView) {
            candidate = context;
        } else if (getParentFragment() instanceof ScreenView) {
            candidate = getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " +
                    ScreenView.class.getSimpleName() + " implementation.");
        }

        listener = (ScreenView) candidate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.loadingLayout, container, false);

        // The check is posted each time a view is created, so a recreated view schedules it again.
        AppUtils.postToMainDelayed(this::checkLocaleSwitch, 350L);

        return root;
    }


    // выбор следующего экрана по флагу смены языка и сохраненным настройкам
    private void checkLocaleSwitch() {

        // The check runs some time after creation, so it is skipped when the fragment has lost its
        // context or its host in the meantime.
        if (getContext() != null && listener != null) {

            if (listener.getNavigator().getCurrentCity() == null) {
                // The flag is consumed once: it is cleared before continueAfterLocale so the next start does
                // not finish again.
                if (SecurePrefs.getBooleanPref("localeSwitchFlag")) {
                    SecurePrefs.putBooleanPref("localeSwitchFlag", false);
                    listener.continueAfterLocale();
                    return;
                }
            } else if (AppSettings.getInstance().restoreSelection()) {
                listener.hideKeyboard();
                return;
            }

            // Reached when no city is set and the flag is false, or when a city is set but no
            // selection was restored.
            listener.hideProgress();
        }

    }

    private ScreenView listener;

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public static LocaleCheckFragment newInstance() {
        LocaleCheckFragment fragment = new LocaleCheckFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

}
