/*
 * Scans the back camera for printed text shaped as five digits, five digits and one digit joined
 * by hyphens, and hands the first match to the host. onCreate either starts the camera or requests
 * camera permission. Camera binding waits for the ProcessCameraProvider future, then ties the
 * preview and frame analysis to this fragment's lifecycle. Each frame goes to a
 * TextRecognitionProcessor that draws on the overlay. A match vibrates, hides the preview,
 * dismisses the dialog and passes the text to RefreshListener.onQueryChanged, while a refused
 * permission calls onRefresh and dismisses.
 */
package tags;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import app.transit.ui.RefreshListener;
import app.util.AppUtils;
import app.vision.overlay.TextRecognitionProcessor;

import com.garratro.billet.clientv2.control.GraphicOverlay;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.google.common.util.concurrent.ListenableFuture;

import enr.transit.maf.R;

import java.util.concurrent.ExecutionException;

public class CameraScanDialog2 extends AppCompatDialogFragment implements TextRecognitionProcessor.TextMatchListener {

    /**
     * Resolved in onAttach and cleared in onDetach; it receives either the scanned text or the
     * permission refusal.
     */
    private RefreshListener listener;
    private PreviewView previewView;
    private GraphicOverlay overlay;
    private MessageBar messageBar;
    /**
     * Set on each camera bind so the first analysed frame sizes the overlay, then cleared.
     */
    private boolean needsOverlaySetup;

    private void onCancelClicked(View v) {
        dismiss();
    }

    private void hidePreview() {
        if (previewView != null)
            previewView.setVisibility(View.GONE);
        if (overlay != null)
            overlay.setVisibility(View.GONE);
    }

    /**
     * Dismisses first, then passes the matched text on only if a listener is still attached.
     */
    private void onCodeScanned(String value) {
        dismiss();
        if (listener != null)
            listener.onQueryChanged(value);
    }


    /**
     * For 90 or 270 degree rotation, width and height are swapped, so a 1280x720 frame rotated 90
     * degrees sizes the overlay as 720x1280.
     */
    private void onImageAnalyzed(TextRecognitionProcessor processor, ImageProxy image) {
        if (needsOverlaySetup) {
            int rotation = image.getImageInfo().getRotationDegrees();
            if (rotation == 0 || rotation == 180) {
                overlay.setImageSourceInfo(image.getWidth(), image.getHeight(), false);
            } else {
                overlay.setImageSourceInfo(image.getHeight(), image.getWidth(), false);
            }
            needsOverlaySetup = false;
        }
        // Processing errors are logged and swallowed rather than thrown out of the analyzer.
        try {
            processor.processImage(image, overlay);
        } catch (Exception e) {
            AppUtils.logDebug("ERROR PROCESSING IMAGEPROXY");
            AppUtils.logError(e);
        }
    }


    /**
     * Runs on the main executor once the provider future completes; without a context no camera is
     * bound.
     */
    private void bindCamera(ListenableFuture future) {
        ProcessCameraProvider cameraProvider;
        if (getContext() == null) {
            return;
        }
        try {
            cameraProvider = (ProcessCameraProvider) future.get();
        } catch (ExecutionException|InterruptedException e) {
            AuditEvent.logException(e);
            AppUtils.logError(e);
            showError(getString(R.string.error_cannot_use_camera));
            return;
        }

        // The pattern accepts text such as "12345-67890-1".
        TextRecognitionProcessor processor = new TextRecognitionProcessor(this, "\\d{5}-\\d{5}-\\d{1}");

        ImageAnalysis imageAnalyzer =
                new ImageAnalysis.Builder()
                        .setTargetResolution(new Size(1280, 720))
                        .setBackpressureStrategy(0) // keep only the latest frame
                        .build();

        needsOverlaySetup = true;
        // The analyzer runs on the main executor, the same thread that owns the overlay views.
        imageAnalyzer.setAnalyzer(
                ContextCompat.getMainExecutor(getContext()), imageProxy -> onImageAnalyzed(processor, imageProxy)
        );

        Preview preview =
                new Preview.Builder()
                        .setTargetResolution(new Size(1280, 720))
                        .build();
        preview.setSurfaceProvider(
                previewView.getSurfaceProvider());

        CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

        try {
            // unbindAll clears earlier use cases before preview and analysis are bound to this
            // fragment's lifecycle, so the camera follows the fragment's lifecycle state.
            cameraProvider.unbindAll();
            cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalyzer);
        } catch (Exception e) {
            AuditEvent.logException(e);
            AppUtils.logError(e);
            showError(getString(R.string.error_cannot_use_camera));
        }
    }

    public static CameraScanDialog2 newInstance() {
        Bundle args = new Bundle();
        CameraScanDialog2 fragment = new CameraScanDialog2();
        fragment.setArguments(args);
        return fragment;
    }

    private void showError(String error) {
        if (messageBar != null) {
            messageBar.setText(error);
        }
    }

    /**
     * Binding is deferred until the provider future completes, then runs in bindCamera.
     */
    private void startCamera() {
        if (getContext() == null) {
            return;
        }

        ListenableFuture cameraProviderFuture = ProcessCameraProvider.getInstance(getContext());

        if (getContext() != null) {
            cameraProviderFuture.addListener(
                    () -> bindCamera(cameraProviderFuture),
                    ContextCompat.getMainExecutor(getContext())
            );
        } else {
            showError(getString(R.string.error_cannot_use_camera));
        }
    }

    /**
     * Vibrates for 200 ms, then posts two tasks to the main thread: hide the preview, then dismiss
     * and deliver the value.
     */
    @Override
    public void onTextMatched(String value) {
        if (getContext() == null) {
            return;
        }
        AppUtils.vibrate(getContext(), 200L);
        AppUtils.runOnMainThread(() -> hidePreview());
        AppUtils.runOnMainThread(() -> onCodeScanned(value));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The activity is tried before the parent fragment; if neither implements RefreshListener,
        // attaching fails with a RuntimeException.
        if (context instanceof RefreshListener) {
            listener = (RefreshListener) context;
        } else if (getParentFragment() instanceof RefreshListener) {
            // optional attach to owner fragment
            listener = (RefreshListener) getParentFragment();
        } else {
            // cannot attach
            throw new RuntimeException(getClass().getSimpleName()
                    + " can be attached only to "
                    + RefreshListener.class.getSimpleName()
                    + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MainDialogWide);

        // The permission check below starts the camera at once when CAMERA is granted; otherwise
        // it requests CAMERA with request code 1, handled in onRequestPermissionsResult.
        getArguments();

        // check camera available
        if (PermissionChecker.checkSelfPermission(App.getContext(), Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            // Request camera permission
            requestPermissions(new String[] {Manifest.permission.CAMERA}, 1);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_camera_tag, null);

        previewView = (PreviewView) view.findViewById(R.id.d_camera_tag_preview);
        overlay = (GraphicOverlay) view.findViewById(R.id.d_camera_tag_overlay);
        messageBar = (MessageBar) view.findViewById(R.id.common_msg_error);

        TextView header = (TextView) view.findViewById(R.id.d_camera_header);
        header.setText(R.string.d_camera_tag_saptco_header);

        CommonButtonLightAccent cancelButton = (CommonButtonLightAccent) view.findViewById(R.id.d_camera_tag_cancel);
        cancelButton.setOnClickListener(v -> onCancelClicked(v));

        return view;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a scan or refusal that arrives after detach reaches no host.
        listener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 1 from onCreate is handled. A granted CAMERA entry starts the camera.
        // A denial, or empty arrays from a cancelled request, reports through onRefresh and closes
        // the dialog.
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
}
