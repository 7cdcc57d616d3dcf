/*
 * Shows one image from the app's assets in a zoomable view under a navigation header. newInstance
 * stores the asset path in the arguments, and onCreate copies it into assetPath. onCreateView
 * inflates the layout, wires the header's menu action to the host listener and schedules
 * loadAssetImage 300 ms later. loadAssetImage decodes the asset into the ImageViewTouch; an
 * IOException is logged and passed to the host's showError. The host, either the activity or a
 * parent fragment, must implement MainView or attaching throws.
 */
package app.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.util.AppUtils;

import app.transit.ui.MainView;

import com.garratro.billet.commonlib.bitmapzoom.ImageViewTouch;
import com.garratro.billet.commonlib.control.NavigationHeader;

import enr.transit.maf.R;

import java.io.IOException;
import java.io.InputStream;

public class AssetImageFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the asset path for onCreate to read back.
     */
    private static final String PARAM_ASSET_PATH = "arg_param";

    private String assetPath;

    /**
     * Host callback, set in onAttach and cleared in onDetach.
     */
    private MainView listener;

    private ImageViewTouch imageView;

    /**
     * Accepts every path; the argument is never looked at.
     */
    public boolean canHandle(String path) {
        return true;
    }

    /**
     * Returns without loading when the fragment has no context, as after detaching, or when no
     * path came in the arguments.
     */
    public void loadAssetImage() {
        if (getContext() == null) {
            return;
        }
        if (assetPath == null) {
            return;
        }
        // try-with-resources closes the asset stream once decoding finishes, including when the
        // view setup or decoding throws.
        try (InputStream ims = getContext().getAssets().open(assetPath)) {
            imageView.setDoubleTapEnabled(false);
            imageView.setScaleEnabled(true);
            imageView.setQuickScaleEnabled(false);
            imageView.setImageBitmap(BitmapFactory.decodeStream(ims));
        } catch (IOException ex) {
            AppUtils.logError(ex);
            // An asset path that cannot be opened raises IOException here, and its message is
            // shown to the user through the host.
            listener.showError(ex.getMessage());
        }
    }

    public static AssetImageFragment newInstance(String param) {
        AssetImageFragment fragment = new AssetImageFragment();

        Bundle args = new Bundle();
        args.putString(PARAM_ASSET_PATH, param);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainView) {
            // The hosting activity is used first; a parent fragment is used only when the activity
            // is not a MainView.
            this.listener = (MainView) context;
        } else {
            if (getParentFragment() instanceof MainView) {
                listener = ((MainView) getParentFragment());
            } else {
                throw new RuntimeException(getClass().getSimpleName()
                        + " can be attached only to "
                        + MainView.class.getSimpleName() + " implementation.");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            assetPath = getArguments().getString(PARAM_ASSET_PATH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_view_asset_image, container, false);

        NavigationHeader header = new NavigationHeader((ViewGroup) view.findViewById(R.id.header_inner),
                getString(R.string.action_drawer_settings),
                () -> listener.onMenuClicked());

        imageView = view.findViewById(R.id.d_coach_image);

        // Loading is deferred rather than done inline; by the time it runs, imageView has already
        // been assigned above.
        AppUtils.postToMainDelayed(this::loadAssetImage, 300L);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

}
