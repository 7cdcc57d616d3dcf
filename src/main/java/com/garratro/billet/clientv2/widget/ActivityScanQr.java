/*
 * Scans a QR code with the back camera, loads the fares for the stop it encodes, and pays for the
 * chosen fare with the chosen card. onCreate checks login and camera permission, then startCamera
 * and bindCamera attach a preview and a frame analyzer whose frames go through analyzeFrame to the
 * barcode processor. The processor reports a code through onBarcodeSelected, which parses it into
 * qrCode and calls requestFares; handleFaresResponse filters the result and onFaresReceived fills
 * the spinners and arms the pay button. startPayment and handlePaymentResponse then complete the
 * payment. Every final outcome goes through showMessage, which turns the pay button into a close
 * button.
 */
package com.garratro.billet.clientv2.widget;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.core.util.Consumer;
import androidx.core.util.Predicate;
import androidx.lifecycle.Lifecycle;

import com.google.common.util.concurrent.ListenableFuture;

import app.fare.Fare;
import app.payment.CodePayDialog;
import app.core.SecurePrefs;
import app.query.NfcTagQueries;
import app.transit.RouteStopQuery;
import app.util.AppUtils;
import app.util.LocaleFormats;
import app.vision.overlay.BarcodeTrackingProcessor;

import com.garratro.billet.clientv2.control.GraphicOverlay;
import com.garratro.billet.clientv2.control.SpinnerFareBase;
import com.garratro.billet.clientv2.control.SpinnerNfcTag;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.common.FareRaw;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.data.dto.ListEventRaw;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.Result;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * Also serves CodePayDialog through checkCode: fares for a typed code go straight to the dialog's
 * callback and do not touch the spinners here.
 */
public class ActivityScanQr extends AppCompatActivity implements BarcodeTrackingProcessor.BarcodeResultListener, CodePayDialog.PayCodeListener {
    private MessageBar errorMessage;
    private MessageBar infoMessage;
    private PreviewView previewView;
    private GraphicOverlay graphicOverlay;
    /**
     * True until the first analyzed frame has given the overlay its image size; reset to true
     * whenever the camera is rebound.
     */
    private boolean awaitingOverlaySetup;
    private LinearLayout progressContainer;

    private LinearLayout paymentContainer;
    private SpinnerFareBase fareSpinner;
    private SpinnerNfcTag tagSpinner;

    private CommonButtonLightAccent cancelButton;
    private CommonButtonLight payButton;

    /**
     * Parsed form of the last scanned code; matchesQrFare and startPayment read its route number,
     * stop label and stop name.
     */
    private RouteStopQuery qrCode;
    /**
     * Overwritten by every fare request so the "code not found" message can name the stop that was
     * asked for.
     */
    private String requestedStopName;

    /**
     * Applies a stored locale override in the constructor, so it is in place before the activity
     * loads any resources; an empty or missing preference keeps the system locale.
     */
    public ActivityScanQr() {
        super();
        LocaleFormats.initSystemFormats(App.getContext());

        if (!TextUtils.isEmpty(SecurePrefs.getStringPref("locale"))) {
            final Configuration config = new Configuration();
            config.setLocale(new Locale(SecurePrefs.getStringPref("locale")));
            applyOverrideConfiguration(config);
        }
    }

    private void startCamera() {
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(this);
        // The listener runs on the main thread once the provider future has completed, so
        // bindCamera can touch views directly.
        cameraProviderFuture.addListener(() -> bindCamera(cameraProviderFuture), ContextCompat.getMainExecutor(this));
    }

    private void bindCamera(@NonNull ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {
        ProcessCameraProvider cameraProvider;
        try {
            // Does not block, because this runs only after the future has completed; a failed
            // future shows the camera error and binds nothing.
            cameraProvider = cameraProviderFuture.get();
        } catch (ExecutionException | InterruptedException e) {
            Exception ex = (Exception)e;
            AuditEvent.logException(ex);
            AppUtils.logError(ex);
            showError(getString(R.string.error_cannot_use_camera));
            return;
        }
        String[] qrPrefixes = AppSettings.getInstance().getQrPrefixes();
        // The pattern accepts a name of two or more letters, digits, underscores, dots, commas,
        // hyphens or spaces, then a semicolon and digits, e.g. "Central Park;12".
        BarcodeTrackingProcessor processor = new BarcodeTrackingProcessor(this, "[\\dA-Za-z_.,\\- ]{2,};\\d+", qrPrefixes, getString(R.string.d_camera_label_qr_bad), 0L);

        ImageAnalysis imageAnalysis =
                new ImageAnalysis.Builder()
                        .setTargetResolution(new Size(1280, 720))
                        .setBackpressureStrategy(0)
                        .build();

        // Set before the analyzer is attached so the first frame after every bind sizes the
        // overlay again.
        awaitingOverlaySetup = true;
        imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(this), imageProxy -> analyzeFrame(processor, imageProxy));

        Preview preview = new Preview.Builder().setTargetResolution(new Size(1280, 720)).build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

        try {
            // Unbinding first lets this run more than once, e.g. after a permission grant, without
            // use cases from an earlier bind staying attached; bindToLifecycle then ties the
            // camera to this activity's lifecycle.
            cameraProvider.unbindAll();
            cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis);
        } catch (Exception ex) {
            AuditEvent.logException(ex);
            AppUtils.logError(ex);
            showError(getString(R.string.error_cannot_use_camera));
        }
    }

    private void analyzeFrame(BarcodeTrackingProcessor processor, ImageProxy imageProxy) {
        // Done once per bind, because the frame size and rotation stay fixed for a bound session.
        if (awaitingOverlaySetup) {
            int imageWidth, imageHeight;

            final int imageRotation = imageProxy.getImageInfo().getRotationDegrees();
            // The overlay works in upright coordinates: a 1280x720 buffer rotated by 90 degrees is
            // passed as 720 wide and 1280 high, while 0 or 180 degrees keeps 1280x720.
            if (imageRotation == 0 || imageRotation == 180) {
                imageWidth = imageProxy.getWidth();
                imageHeight = imageProxy.getHeight();
            } else {
                imageWidth = imageProxy.getHeight();
                imageHeight = imageProxy.getWidth();
            }

            graphicOverlay.setImageSourceInfo(imageWidth, imageHeight, false);
            awaitingOverlaySetup = false;
        }

        try {
            // Exceptions are logged here rather than thrown on the main-thread analyzer.
            processor.processImage(imageProxy, graphicOverlay);

        } catch (Exception e) {
            AppUtils.logDebug("ERROR PROCESSING IMAGEPROXY");
            AppUtils.logError(e);
        }
    }

    /**
     * errorMessage is only assigned in onCreate, so the null check covers calls made before the
     * layout is inflated.
     */
    private void showError(String message) {
        if (errorMessage != null) {
            errorMessage.setText(message);
        }
    }

    private void showErrorResource(int resId) {
        if (errorMessage != null) {
            errorMessage.setText(resId);
        }
    }

    private void onCloseClick(View v) {
        finish();
    }

    private void onCancelClick(View v) {
        finish();
    }

    /**
     * Only reachable through payClickListener, which onFaresReceived installs after a scan has set
     * qrCode. A missing card shows a prompt and sends nothing.
     */
    private void startPayment(View v) {
        TransportApiClient.ResultCallback<ListEventRaw> callback = this::handlePaymentResponse;

        NfcTag tag = tagSpinner.getItem();
        Fare fare = fareSpinner.getItem();
        if (tag == null) {
            errorMessage.setText(R.string.err_widget_choose_card);
        } else {
            payButton.showLoading();
            // Cancel is hidden while the request runs; handlePaymentResponse shows it again only
            // on a retryable failure.
            AppUtils.animateVisibility(cancelButton, View.INVISIBLE);

            // A code without a stop label pays by stop name with zero coordinates; a code with a
            // label pays through the device identified by that label.
            if (TextUtils.isEmpty(qrCode.stopLabel)) {
                TransportApiClient.getInstance().payQrTicket(tag.getId(), fare.getId(), qrCode.stopName, 0.0, 0.0, callback);
            } else {
                TransportApiClient.getInstance().payQrDevice(tag.getId(), fare.getId(), qrCode.stopLabel, callback);
            }
        }
    }

    private void handlePaymentResponse(ListEventRaw response, RequestException error) {
        // The response can arrive after the activity has stopped; below STARTED it is dropped so
        // no views are changed.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }

        if (error != null) {
            // Sub-code 23 ends the screen with the inspected-device message; any other error
            // re-enables pay and restores cancel so the user can retry.
            if (error.subCode == 23) {
                showMessageResource(R.string.err_payment_device_inspected, true);
            } else {
                showErrorResource(R.string.err_network);
                payButton.setEnabled(true);
                AppUtils.animateVisibility(cancelButton, View.VISIBLE);
            }
        } else if (response == null || response.events == null || response.events.size() == 0) {
            showErrorResource(R.string.err_network);
            payButton.setEnabled(true);
            AppUtils.animateVisibility(cancelButton, View.VISIBLE);
        } else {
            EventEntry event = EventEntry.fromRaw(response.events.get(0));
            // Only the first event is shown, as the amount and its currency joined by one space,
            // in the info bar, which also finishes the screen.
            String amount = event.getAmount() + " " + event.getAmountCurrency();
            showMessage(getString(R.string.msg_payment_qr_success, amount), false);
        }
    }

    /**
     * Shared by the scan path and checkCode: shows progress, remembers the stop name for error
     * text, and hands the filtered list to the callback given.
     */
    private void requestFares(Predicate<Fare> filter, Consumer<Result<List<Fare>>> callback, String stopLabel, String stopName) {
        TransportApiClient.ResultCallback<List<FareRaw>> faresCallback = (response, error)
                -> handleFaresResponse(filter, callback, response, error);
        AppUtils.animateVisibility(progressContainer, View.VISIBLE);
        requestedStopName = stopName;
        TransportApiClient.getInstance().getFares(stopLabel, stopName, faresCallback);
    }

    /**
     * Used only when the scanned code has a route number: the fare must allow QR payment and its
     * id must equal that number.
     */
    private boolean matchesQrFare(Fare fare) {
        return fare.isQrPayment() && (fare.getId() == qrCode.routeNumber);
    }

    /**
     * Either fills the payment controls and returns, or falls through to a final error: no fares
     * means no QR fare, and fares with no matching account mean insufficient funds.
     */
    private void onFaresReceived(Result<List<Fare>> response) {
        int messageId;
        if (response.getValue().size() == 0) {
            messageId = R.string.error_no_qr_fare;

        } else if (!NfcTagQueries.anyAccountMatches(response.getValue())) {
            messageId = R.string.err_insufficient_funds;

        } else {
            fareSpinner.setItems(response.getValue());

            List<NfcTag> tags = NfcTagQueries.getMatchingTags(0.0, AppSettings.getInstance().getCurrencyCode(),
                    false);
            tagSpinner.setItems(tags);

            // A positive card id in the launching intent preselects that card if it still exists;
            // 0 (absent) keeps the spinner default.
            long nfcTagId = getIntent().getLongExtra("com.garratro.billet.clientv2.TAG_ID", 0L);
            NfcTag nfcTag = nfcTagId > 0L ? NfcTagQueries.findTagById(nfcTagId) : null;
            if (nfcTag != null) {
                tagSpinner.selectItem(nfcTag);
            }

            AppUtils.animateVisibility(paymentContainer, View.VISIBLE);
            payButton.setOnClickListener(payClickListener);
            payButton.setEnabled(true);

            // Returning here skips the error message at the end of the method.
            return;
        }

        showMessageResource(messageId, true);
    }

    /**
     * Progress is hidden first, whatever the outcome. Canceled requests show no message but are
     * still logged, like other errors.
     */
    private void handleFaresResponse(Predicate<Fare> filter, Consumer<Result<List<Fare>>> callback, List<FareRaw> response, RequestException error) {
        AppUtils.animateVisibility(progressContainer, View.INVISIBLE);

        if (error != null) {
            // Sub-code 4 shows the not-found message with the stop name stored by requestFares.
            if (error.subCode == 4) {
                showMessage(getString(R.string.err_transport_code_not_found, requestedStopName), true);
            } else if (!error.isCanceled()) {
                showMessageResource(R.string.err_server_neutral, true);
            }
            AuditEvent.log("log", "Load fares: server code " + error.subCode + ", " + error.getMessage());
            return;
        } else if (response == null) {
            showMessageResource(R.string.err_server_neutral, true);
            return;
        }

        // Each raw entry can expand into several fares; nulls are dropped and a null filter keeps
        // every fare. E.g. two raw entries giving three fares, one failing the filter, deliver
        // two. An empty list is still passed as a success, and the callback decides what it means.
        List<Fare> fares = new ArrayList<>();
        for (int i = 0; i < response.size(); i++) {
            List<Fare> faresRaw = Fare.createFares(this, response.get(i));
            for (Fare f : faresRaw) {
                if (f != null) {
                    if ((filter == null) || filter.test(f)) {
                        fares.add(f);
                    }
                }
            }
        }

        callback.accept(Result.success(fares));
    }

    private void showMessageResource(int resId, boolean error) {
        showMessage(getString(resId), error);
    }

    /**
     * Puts the screen in its final state: the text sticks with an action that finishes the
     * activity, the pay button becomes a close button, and cancel and progress are hidden.
     */
    private void showMessage(String text, boolean error) {
        if (error && (errorMessage != null)) {
            errorMessage.setTextStickyWithAction(text, this::finish);
        } else if (!error && (infoMessage != null)) {
            infoMessage.setTextStickyWithAction(text, this::finish);
        }
        if (payButton != null) {
            payButton.setText(getString(R.string.btn_close));
            payButton.setOnClickListener(this::onCloseClick);
            payButton.setEnabled(true);
        }
        AppUtils.animateVisibility(cancelButton, View.INVISIBLE);
        AppUtils.animateVisibility(progressContainer, View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Night mode is set before super.onCreate so the theme is resolved with it.
        AppCompatDelegate.setDefaultNightMode(SecurePrefs.getDarkMode());
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touching outside the transparent window closes the screen.
        setFinishOnTouchOutside(true);
        setContentView(R.layout.activity_scan_qr);

        errorMessage = findViewById(R.id.common_msg_error);
        infoMessage = findViewById(R.id.common_msg_message);
        previewView = findViewById(R.id.d_camera_preview);
        graphicOverlay = findViewById(R.id.d_camera_overlay);

        progressContainer = findViewById(R.id.a_scan_qr_container_progress);
        paymentContainer = findViewById(R.id.a_scan_qr_container_payment);

        if (!SecurePrefs.isDarkTheme(this)) {
            paymentContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundDialog));
        }
        fareSpinner = findViewById(R.id.a_scan_qr_fare);
        tagSpinner = findViewById(R.id.a_scan_qr_tag);

        LinearLayout bbPay = findViewById(R.id.a_scan_qr_container_btn);
        payButton = bbPay.findViewById(R.id.a_scan_qr_btn_pay);
        // Stays disabled until onFaresReceived has loaded fares and cards.
        payButton.setEnabled(false);
        cancelButton = bbPay.findViewById(R.id.a_scan_qr_btn_cancel);
        cancelButton.setOnClickListener(cancelClickListener);

        // Without a login the camera is never started, and only the sticky login error remains,
        // which closes the screen.
        if (!ActivityWidgetConfig.isLoggedIn(this)) {
            errorMessage.setTextStickyWithAction(R.string.err_widget_login, this::finish);
            progressContainer.setVisibility(View.GONE);
            graphicOverlay.setVisibility(View.GONE);
            paymentContainer.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);

        } else {
            // Request camera permissions
            if (PermissionChecker.checkSelfPermission(App.getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                // Request code 1 is the one onRequestPermissionsResult matches.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty result, as when the request is interrupted, is treated as a denial.
            if (permissions.length == 0) {
                showError(getString(R.string.err_camera_permission_required));

            } else {
                // grantResults runs parallel to permissions, so the CAMERA entry's index finds its
                // result; only a grant starts the camera.
                for (int i = 0; i < permissions.length; ++i) {
                    if (Manifest.permission.CAMERA.equals(permissions[i])) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            startCamera();
                            return;
                        }
                    }
                }

                showError(getString(R.string.err_camera_permission_required));
            }
        }

    }

    @Override
    public void onBarcodeSelected(String qrCodeUri) {

        // A code that does not parse ends the screen with an invalid-QR message.
        this.qrCode = RouteStopQuery.parse(qrCodeUri);
        if (this.qrCode == null) {
            showMessage(getString(R.string.error_unexpected_server_response, "invalid QR"), true);
            return;
        }

        Predicate<Fare> filter = null;
        // With a route number only that route's QR fare qualifies; without one every QR-payable
        // fare for the stop does.
        if (this.qrCode.routeNumber != null) {
            filter = this::matchesQrFare;
        } else {
            filter = Fare::isQrPayment;
        }
        requestFares(filter, this::onFaresReceived, this.qrCode.stopLabel, this.qrCode.stopName);
    }

    @Override
    public void checkCode(String code, Consumer<Result<List<Fare>>> callback) {
        // The typed code is sent as the stop name with no label, and the result goes to the
        // dialog's callback instead of onFaresReceived.
        requestFares(Fare::isQrPayment, callback, null, code);
    }

    @Override
    public void onCodePaid(EventEntry event) {
        // errorMessage is used only as a view to post on; the screen closes one second after the
        // dialog reports payment.
        errorMessage.postDelayed(this::finish, 1000L);
    }

    @Override
    public void onDismissed(boolean paid) { }

    /**
     * Built as fields from method references, so both listeners exist before onCreate and
     * onFaresReceived attach them.
     */
    private final View.OnClickListener cancelClickListener = this::onCancelClick;
    private final View.OnClickListener payClickListener = this::startPayment;
}
