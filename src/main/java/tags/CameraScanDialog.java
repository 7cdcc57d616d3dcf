/*
 * Shows a dialog with a live back-camera preview and a graphic overlay, and feeds each analysed
 * frame to a BarcodeTimedProcessor until it confirms a barcode. On creation it checks the camera
 * permission and either starts the camera or asks for it. Starting the camera asks CameraX for a
 * process-wide provider and, once that future completes on the main thread, binds a preview and an
 * image-analysis use case to this fragment's lifecycle. A confirmed barcode is passed to the
 * host's RefreshListener.onQueryChanged and the dialog closes; a refused permission calls
 * onRefresh instead.
 */
package tags;

import app.transit.ui.RefreshListener;
import app.util.AppUtils;
import app.vision.overlay.BarcodeTimedProcessor;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.garratro.billet.clientv2.control.GraphicOverlay;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.google.common.util.concurrent.ListenableFuture;

import enr.transit.maf.R;

import java.util.concurrent.ExecutionException;

/**
 * The host, either the activity or the parent fragment, must implement RefreshListener, and
 * onAttach enforces this.
 */
public class CameraScanDialog extends AppCompatDialogFragment implements BarcodeTimedProcessor.BarcodeConfirmListener {

    private PreviewView previewView;
    private GraphicOverlay graphicOverlay;
    private RefreshListener listener;
    private MessageBar errorBar;
    // Set when the overlay has to take over the size of the next frame
    private boolean updateOverlaySize;
    /**
     * Read from the "argFormat" argument in onCreate and handed to the processor in bindCamera, so
     * it must be set before the camera starts.
     */
    private int barcodeFormat;

    /**
     * Runs on the main executor for every frame, so the size flag is never touched from two
     * threads at once. The overlay needs the frame size as it appears on screen. At 0 or 180
     * degrees the frame keeps its width and height. At 90 or 270 they are swapped, so a 1280x720
     * frame rotated 90 gives the overlay 720x1280.
     */
    private void analyzeImage(BarcodeTimedProcessor pProcessor, ImageProxy proxy) {
        if (updateOverlaySize) {
            int mw, mh;
            int rotation = proxy.getImageInfo().getRotationDegrees();
            if (rotation == 0 || rotation == 180) {
                mw = proxy.getWidth();
                mh = proxy.getHeight();
                graphicOverlay.setImageSourceInfo(mw, mh, false);
            } else {
                mw = proxy.getHeight();
                mh = proxy.getWidth();
                graphicOverlay.setImageSourceInfo(mw, mh, false);
            }
            // Cleared after the first frame, so the overlay size is only set once per camera
            // binding.
            updateOverlaySize = false;
        }
        // A failure on one frame is logged and the analyzer keeps running for the next frame.
        try {
            pProcessor.processImage(proxy, graphicOverlay);
        } catch (Exception ex) {
            AppUtils.logDebug("ERROR PROCESSING IMAGEPROXY");
            AppUtils.logError(ex);
        }
    }

    /**
     * Runs when the provider future has completed. get() therefore does not block, and it throws
     * only if getting the provider failed. In that case the error is shown and nothing is bound.
     */
    private void bindCamera(ListenableFuture<ProcessCameraProvider> pAsyncProvider) {
        ProcessCameraProvider provider;
        try {
            provider = pAsyncProvider.get();
        } catch (ExecutionException | InterruptedException e) {
            AuditEvent.logException(e);
            AppUtils.logError(e);
            showError(getString(R.string.error_cannot_use_camera));
            return;
        }

        BarcodeTimedProcessor processor = new BarcodeTimedProcessor(barcodeFormat, this,
                getString(R.string.d_camera_tag_label_code_good),
                getString(R.string.d_camera_label_qr_bad));

        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                .setTargetResolution(new Size(1280, 720))
                .setBackpressureStrategy(0)
                .build();
        // Set before the analyzer is attached, so the first frame it receives resizes the overlay.
        updateOverlaySize = true;

        imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(getContext()), proxy -> analyzeImage(processor, proxy));

        Preview preview = new Preview.Builder()
                .setTargetResolution(new Size(1280, 720))
                .build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());


        CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;


        try {
            // Anything bound before is released first, so a second call does not stack extra use
            // cases on the camera. Binding to this fragment's lifecycle stops the camera when the
            // fragment is destroyed.
            provider.unbindAll();

            provider.bindToLifecycle(this, cameraSelector,
                    preview, imageAnalysis);

        } catch (Exception e) {
            AuditEvent.logException(e);
            AppUtils.logError(e);
            showError(getString(R.string.error_cannot_use_camera));
        }


    }

    /**
     * The format travels in the fragment arguments rather than a field, so it survives the
     * fragment being recreated.
     */
    public static CameraScanDialog newInstance(int pFormat) {
        CameraScanDialog dialog = new CameraScanDialog();
        Bundle args = new Bundle();
        args.putInt("argFormat", pFormat);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Does nothing before onCreateView has set the bar, for example when the camera fails before
     * the view exists.
     */
    private void showError(String pMessage) {
        if (errorBar != null) {
            errorBar.setText(pMessage);
        }
    }

    private void startCamera() {
        // Without a context, ProcessCameraProvider.getInstance cannot be called, so the start is
        // skipped and no error is shown.
        if (getContext() == null)
            return;
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(getContext());

        if (getContext() != null) {
            cameraProviderFuture.addListener(() -> bindCamera(cameraProviderFuture), ContextCompat.getMainExecutor(getContext()));
        } else {
            showError(getString(R.string.error_cannot_use_camera));
        }

    }

    private void onCancelClicked(View pView) {
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof RefreshListener) {
            listener = (RefreshListener) context;
        } else if (getParentFragment() instanceof RefreshListener) {
            listener = (RefreshListener) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to "
                    + RefreshListener.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.MainDialogWide);

        if (getArguments() != null) {
            barcodeFormat = getArguments().getInt("argFormat");
        }

        // Uses the application context for the check. Request code 1 is matched again in
        // onRequestPermissionsResult.
        if (PermissionChecker.checkSelfPermission(App.getContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }

    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer,
                             Bundle pSavedInstanceState) {

        // Inflated without a parent, so the dialog supplies the layout parameters.
        View dialogView = pInflater.inflate(R.layout.dialog_camera_tag, null);
        previewView = dialogView.findViewById(R.id.d_camera_tag_preview);
        graphicOverlay = dialogView.findViewById(R.id.d_camera_tag_overlay);
        errorBar = dialogView.findViewById(R.id.common_msg_error);

        CommonButtonLightAccent btnCancel = dialogView.findViewById(R.id.d_camera_tag_cancel);
        btnCancel.setOnClickListener(this::onCancelClicked);
        return dialogView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Looks for CAMERA among the returned permissions and starts the camera as soon as it is
        // granted. If the results are empty, as when the request is cancelled, or CAMERA was
        // denied, the host is asked to refresh and the dialog closes.
        if (requestCode == 1) {
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.CAMERA.equals(permissions[i])) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        startCamera();
                        return;
                    }
                }
            }
            if (listener != null) {
                listener.onRefresh();
            }
            dismiss();
        }
    }

    @Override
    public void onBarcodeConfirmed(String pBarcode) {
        // A barcode confirmed after detach is dropped, because vibrating needs a context. The
        // listener check covers the gap between detach and dismissal.
        if (getContext() == null)
            return;
        AppUtils.vibrate(getContext(), 200);
        if (listener != null) {
            listener.onQueryChanged(pBarcode);
        }
        dismiss();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
