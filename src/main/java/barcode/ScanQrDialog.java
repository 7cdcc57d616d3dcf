/*
 * A dialog fragment that shows a back-camera preview and scans its frames for barcodes, returning
 * the first accepted value to its host. The host must implement Listener, either through the
 * attached context or through the parent fragment. Optional regex strings travel through the
 * fragment arguments to the BarcodeAnalyzer. The camera start is posted 200 ms after the view is
 * created; when the CameraX provider future completes, preview and analysis are bound to this
 * fragment's lifecycle. Each frame then goes through analyzeImage on the main thread, and
 * dismissal reports through onDismissed whether no scan was delivered.
 */
package barcode;

import android.content.Context;
import android.content.DialogInterface;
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
import androidx.fragment.app.Fragment;

import app.util.AppUtils;

import com.garratro.billet.clientv2.control.GraphicOverlay;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.dto.AuditEvent;

import com.google.common.util.concurrent.ListenableFuture;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ScanQrDialog extends AppCompatDialogFragment implements BarcodeAnalyzer.Callback {
    /**
     * This is set in onAttach and cleared in onDetach, and every callback checks it for null
     * before use.
     */
    private Listener listener;
    /**
     * Stays true unless a barcode was delivered, and is passed to onDismissed as its isCancelled
     * flag.
     */
    private boolean shouldNotify = true;

    private PreviewView previewView;
    private GraphicOverlay graphicOverlay;
    private MessageBar messageBar;
    /**
     * This is set on each bind, so the first analyzed frame tells the overlay the image size
     * exactly once.
     */
    private boolean needsSize;
    /**
     * These are the regex strings from the arguments; the field stays null when newInstance got
     * null, which lets any barcode through.
     */
    private List<String> regs;

    private void onCancelClicked(View v) {
        dismiss();
    }

    private void analyzeImage(BarcodeAnalyzer analyzer, ImageProxy proxy) {
        if (needsSize) {
            // At 0 or 180 degrees the sides are kept; at any other rotation width and height are
            // swapped, so a 1280x720 frame rotated 90 is reported as 720x1280.
            switch (proxy.getImageInfo().getRotationDegrees()) {
                case 0:
                case 180:
                    graphicOverlay.setImageSourceInfo(proxy.getWidth(), proxy.getHeight(), false);
                    break;
                default:
                    graphicOverlay.setImageSourceInfo(proxy.getHeight(), proxy.getWidth(), false);
            }

            needsSize = false;
        }

        // Exceptions from processing are logged and swallowed here, so they never escape the
        // analyzer callback.
        try {
            analyzer.processImage(proxy, graphicOverlay);
        } catch (Exception e) {
            AppUtils.logDebug("ERROR PROCESSING IMAGEPROXY");
            AppUtils.logError(e);
        }
    }

    private void bindCamera(ListenableFuture f) {
        final ProcessCameraProvider cameraProvider;
        // The dialog may have been detached before the future completed.
        if (getContext() == null) {
            return;
        }
        // The listener runs only after the future has completed, so get() returns at once or
        // throws the stored failure.
        try {
            // Used to bind the lifecycle of cameras to the lifecycle owner
            cameraProvider = (ProcessCameraProvider) f.get();
        } catch (ExecutionException | InterruptedException e) {
            // A failure is recorded as an audit event, logged and shown in the message bar, and
            // the dialog stays open.
            AuditEvent.logException(e);
            AppUtils.logError(e);
            showError(getString(R.string.error_cannot_use_camera));
            return;
        }

        // Image analysis use case
        BarcodeAnalyzer analyzer = new BarcodeAnalyzer(this, regs, getContext().getString(R.string.d_camera_label_qr_bad));

        ImageAnalysis analysis = new ImageAnalysis.Builder()
                .setTargetResolution(new Size(1280, 720))
                .setBackpressureStrategy(0)
                .build();
        // needsSize is reset before the analyzer is attached, so the first frame after this bind
        // updates the overlay's source size.
        needsSize = true;
        // Frames are analyzed on the main executor, the same thread that updates the overlay and
        // dismisses the dialog.
        analysis.setAnalyzer(ContextCompat.getMainExecutor(getContext()), (proxy -> {
            analyzeImage(analyzer, proxy);
        }));

        // Preview
        Preview preview = new Preview.Builder()
                .setTargetResolution(new Size(1280, 720))
                .build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        CameraSelector select = CameraSelector.DEFAULT_BACK_CAMERA;

        try {
            // Use cases bound earlier are released first, so only this preview and this analysis
            // remain bound.
            cameraProvider.unbindAll();
            // Binding to this fragment ties the camera to the fragment's lifecycle.
            cameraProvider.bindToLifecycle(this, select, preview, analysis);
        } catch (Exception ex) {
            AuditEvent.logException(ex);
            AppUtils.logError(ex);
            showError(getString(R.string.error_cannot_use_camera));
        }
    }

    public static ScanQrDialog newInstance(List<String> regs) {
        Bundle args = new Bundle();

        if (regs != null) {
            // The list is copied into an ArrayList for the Bundle; when regs is null the key is
            // left out, and onCreate then finds no list.
            args.putStringArrayList("argRegs", new ArrayList<>(regs));
        }

        ScanQrDialog fragment = new ScanQrDialog();
        fragment.setArguments(args);
        return fragment;
    }

    private void showError(String msg) {
        // messageBar is null until onCreateView runs, so an error reported before then is not
        // shown.
        if (messageBar != null) {
            messageBar.setText(msg);
        }
    }

    private void startCamera() {
        if (getContext() == null) {
            return;
        }

        // The provider instance arrives asynchronously, and bindCamera runs on the main thread
        // once the provider is ready.
        final ListenableFuture f = ProcessCameraProvider.getInstance(getContext());
        Runnable run = () -> bindCamera(f);

        if (getContext() != null) {
            f.addListener(run, ContextCompat.getMainExecutor(getContext()));
        } else {
            showError(getString(R.string.error_cannot_use_camera));
        }
    }

    @Override
    public void onAttach(Context context) {
        // The listener defaults to the host context and is replaced by the parent fragment when
        // the context does not implement Listener.
        Object listener = context;

        super.onAttach(context);
        if (!(context instanceof ScanQrDialog.Listener)) {
            Fragment parent = getParentFragment();
            if (!(parent instanceof ScanQrDialog.Listener)) {
                // Attaching fails at once when neither the context nor the parent fragment
                // implements Listener.
                throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + ScanQrDialog.Listener.class.getSimpleName() + " implementation.");
            }

            listener = parent;
        }

        this.listener = (ScanQrDialog.Listener) listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            regs = getArguments().getStringArrayList("argRegs");
        }


        setStyle(STYLE_NO_TITLE, R.style.MainDialogWide);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_scan_qr, null);

        previewView = v.findViewById(R.id.d_camera_preview);
        graphicOverlay = v.findViewById(R.id.d_camera_overlay);
        messageBar = v.findViewById(R.id.common_msg_error);

        CommonButtonLightAccent btnCancel = v.findViewById(R.id.d_camera_cancel_start);
        btnCancel.setOnClickListener(this::onCancelClicked);

        // startCamera runs 200 ms later on the main thread, and it re-checks getContext in case
        // the fragment is detached by then.
        AppUtils.postToMainDelayed(this::startCamera, 200);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here so that callbacks arriving after detach skip the host.
        this.listener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The flag is true when the dialog closes without a scan, such as through the cancel
        // button, and false after a barcode was delivered.
        if (this.listener != null) {
            this.listener.onDismissed(shouldNotify);
        }
    }

    public void onBarcodeDetected(String code) {
        // shouldNotify is cleared before dismiss() so that the onDismissed report passes false.
        shouldNotify = false;
        dismiss();
        if (listener != null) {
            // The result is delivered after dismissal was requested; if the fragment is already
            // detached, listener is null and the code is dropped.
            listener.onScanResult(code);
        }
    }

    public String toString() {
        return this.getClass().getSimpleName();
    }

    public interface Listener {
        void onScanResult(String code);

        void onDismissed(boolean isCancelled);
    }
}
