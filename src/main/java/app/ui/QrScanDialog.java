/*
 * Scans QR codes with the back camera in a dialog and returns the accepted code together with the
 * latitude and longitude the dialog was opened with. onCreate reads the coordinates and either
 * starts the camera or requests camera permission; onRequestPermissionsResult starts the camera
 * once permission is granted. startCamera waits for the ProcessCameraProvider and then runs
 * bindCamera on the main executor. bindCamera binds a preview into previewView and an analyzer
 * whose frames pass through processFrame to a BarcodeTrackingProcessor drawing on the overlay.
 * When the processor reports a code through onBarcodeSelected, the dialog closes as not canceled
 * and passes the code on; other closes report a cancellation.
 */
package app.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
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

import app.util.AppUtils;

import com.garratro.billet.clientv2.control.GraphicOverlay;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.SnackbarHelper;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.google.common.util.concurrent.ListenableFuture;

import enr.transit.maf.R;

import java.util.concurrent.ExecutionException;

import app.vision.overlay.BarcodeTrackingProcessor;

public class QrScanDialog extends AppCompatDialogFragment
        implements BarcodeTrackingProcessor.BarcodeResultListener {

    private PreviewView previewView;
    private GraphicOverlay overlay;
    /**
     * Set when the camera is bound, so the first analyzed frame tells the overlay the image size.
     * It is cleared after that frame.
     */
    private boolean overlaySizePending;
    /**
     * The coordinates come only from the arguments and are handed back unchanged with the scanned
     * code.
     */
    private double lat;
    private double lng;
    /**
     * Stays true unless a barcode was selected, so onDismiss reports a cancel for every other way
     * of closing.
     */
    private boolean cancelOnDismiss = true;

    private ScanListener listener;

    private void processFrame(BarcodeTrackingProcessor barcodeProcessor, ImageProxy imageProxy) {
        // Width and height are swapped for 90 or 270 degree rotations so the overlay matches the
        // upright image. For example, a 1280x720 frame at rotation 90 is reported as 720x1280.
        if (overlaySizePending) {
            int rotation = imageProxy.getImageInfo().getRotationDegrees();
            if (rotation == 0 || rotation == 180) {
                overlay.setImageSourceInfo(imageProxy.getWidth(), imageProxy.getHeight(), false);
            } else {
                overlay.setImageSourceInfo(imageProxy.getHeight(), imageProxy.getWidth(), false);
            }
            overlaySizePending = false;
        }

        try {
            // A failure on one frame is logged, and scanning continues with the next frame.
            barcodeProcessor.processImage(imageProxy, overlay);
        } catch (Exception ex) {
            AppUtils.logDebug("ERROR PROCESSING IMAGEPROXY");
            AppUtils.logError(ex);
        }
    }

    /**
     * Expects onCreateView to have set previewView and overlay. Returns early if the fragment has
     * no context; a failed or interrupted provider future shows the camera error instead.
     */
    private void bindCamera(ListenableFuture cameraProviderFuture) {
        ProcessCameraProvider cameraProvider;
        if (getContext() == null) {
            return;
        }
        try {
            cameraProvider = (ProcessCameraProvider) cameraProviderFuture.get();
        } catch (ExecutionException | InterruptedException e) {
            AuditEvent.logException(e);
            AppUtils.logError(e);
            showError(getString(R.string.error_cannot_use_camera));
            return;
        }

        // Codes are checked against this pattern: two or more letters, digits, spaces or the marks
        // _ . , -, then a semicolon and digits, e.g. "Stop A;42". The configured QR prefixes and
        // the rejection label are passed along too.
        final BarcodeTrackingProcessor barcodeTrackingProcessor = new BarcodeTrackingProcessor(this,
                "[\\dA-Za-z_.,\\- ]{2,};\\d+",
                AppSettings.getInstance().getQrPrefixes(),
                getContext().getString(R.string.d_camera_label_qr_bad),
                1000L);

        final ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                .setTargetResolution(new Size(1280, 720))
                .setBackpressureStrategy(0)
                .build();
        // Set before the analyzer starts, so the overlay size is taken from the first frame of
        // this binding.
        overlaySizePending = true;
        // Frames are analyzed on the main thread, the same thread that touches the overlay and
        // dismisses the dialog.
        imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(getContext()), (ImageProxy imageProxy) -> {
            processFrame(barcodeTrackingProcessor, imageProxy);
        });

        final Preview preview = new Preview.Builder()
                .setTargetResolution(new Size(1280, 720))
                .build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        final CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

        try {
            // Unbinds anything previously bound to this provider, then ties the back camera to
            // this fragment's lifecycle so the camera stops when the fragment does.
            cameraProvider.unbindAll();
            cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis);
        } catch (Exception e) {
            AuditEvent.logException(e);
            AppUtils.logError(e);
            showError(getString(R.string.error_cannot_use_camera));
        }
    }

    private static final String ARG_LAT = "argLat";
    private static final String ARG_LNG = "argLng";

    public static QrScanDialog newInstance(double lat, double lng) {
        Bundle args = new Bundle();

        args.putDouble(ARG_LAT, lat);
        args.putDouble(ARG_LNG, lng);

        QrScanDialog fragment = new QrScanDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows nothing while the overlay is not yet inflated.
     */
    private void showError(String message) {
        if (overlay != null) {
            SnackbarHelper.make(overlay, message, -1).show();
        }
    }

    private void startCamera() {
        if (getContext() == null) {
            return;
        }
        // The provider future completes asynchronously; bindCamera is registered to run on the
        // main executor once it does.
        ListenableFuture cameraProviderFuture =
                ProcessCameraProvider.getInstance(getContext());

        Runnable cameraProviderRunnable = () -> {
            bindCamera(cameraProviderFuture);
        };
        if (getContext() != null) {
            cameraProviderFuture.addListener(cameraProviderRunnable, ContextCompat.getMainExecutor(getContext()));
        } else {
            showError(getString(R.string.error_cannot_use_camera));
        }
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ScanListener) {
            this.listener = (ScanListener) context;
        } else {
            if (getParentFragment() instanceof ScanListener) {
                listener = ((ScanListener) getParentFragment());
            } else {
                throw new RuntimeException(getClass().getSimpleName()
                        + " can be attached only to "
                        + ScanListener.class.getSimpleName() + " implementation.");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.lat = getArguments().getDouble(ARG_LAT);
            this.lng = getArguments().getDouble(ARG_LNG);
        }

        setStyle(AppCompatDialogFragment.STYLE_NO_TITLE, R.style.MainDialogWide);

        // Permission is checked against the application context. Request code 1 is the one
        // onRequestPermissionsResult looks for.
        if (PermissionChecker.checkSelfPermission(App.getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            // Requesting through the fragment routes the answer to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_scan_qr_fare, null);

        previewView = view.findViewById(R.id.d_camera_preview);
        overlay = view.findViewById(R.id.d_camera_overlay);

        CommonButtonLightAccent cancelButton = view.findViewById(R.id.d_camera_cancel_start);
        cancelButton.setOnClickListener((clickView) -> onCancelClicked(clickView));

        return view;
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
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onQrScanDialogDismissed(cancelOnDismiss);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // An empty result means the request was interrupted, and it is treated as a refusal.
            if (permissions.length == 0) {
                showError(this.getString(R.string.err_camera_permission_required));
                return;
            }
            // The camera starts only if CAMERA appears among the results as granted; otherwise the
            // permission error is shown.
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.CAMERA.equals(permissions[i])
                        && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                    return;
                }
            }
            showError(this.getString(R.string.err_camera_permission_required));
        }
    }

    @Override
    public void onBarcodeSelected(String barcode) {
        // The flag is cleared before dismiss so that onDismiss reports
        // onQrScanDialogDismissed(false). The code is delivered after dismissing, and only if a
        // host is still attached.
        cancelOnDismiss = false;
        dismiss();
        if (listener != null) {
            listener.onScanned(barcode, lat, lng);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }


    /**
     * The host contract is looked up in onAttach on the activity or the parent fragment. The
     * dismissal callback is optional and does nothing by default.
     */
    public interface ScanListener {
        void onScanned(String barcode, double lat, double lng);

        default void onQrScanDialogDismissed(boolean cancel) {
        }
    }
}
