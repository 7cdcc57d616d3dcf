/*
 * Bottom-sheet dialog that shows a payment QR code. The code is drawn either directly from a token
 * passed in or from a server reply fetched for an NFC tag id. newInstance stores both values in
 * the arguments, onCreate reads them back, and onViewCreated schedules the matching path 300 ms
 * later. Both paths end in showQr, which draws the bitmap, hides the banner and starts a spinning
 * bars overlay. The host activity or parent fragment implements QrDialogListener; it is asked to
 * lock the screen while the dialog is started and is told when the dialog is dismissed.
 */
package com.garratro.billet.clientv2.tiles;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.zxing.WriterException;

import app.util.AppUtils;

import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.common.QrResponse;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.query.NfcTagQueries;

import enr.transit.maf.R;

public class ShowQrDialog extends BottomSheetDialogFragment {

  private final View.OnClickListener toggleListener = this::toggleBars;
  private MessageBar messageBar;

  /**
   * Set by showQr and null until a code has been drawn, which is why toggleBars checks it.
   */
  private ImageView barsImage;
  private QrDialogListener listener;
  private String qrToken;
  /**
   * Used only when qrToken is empty.
   */
  private long tagId;
  /**
   * Read in onViewCreated, before the delayed showQr call uses it.
   */
  private float qrScale;

  public ShowQrDialog() {
  }

  /**
   * Result callback for the QR request. It returns early once the view is gone, because the reply
   * can arrive after the dialog has closed. An error shows its user message, a response with a
   * non-empty qr is drawn, and anything else shows the generic server error.
   */
  private void showResponseError(QrResponse response, RequestException error) {
    if (getContext() == null || getView() == null) {
      return;
    }
    if (error != null) {
      messageBar.setText(error.getUserMessage(getContext()));
    }
    else if (response != null && !TextUtils.isEmpty(response.qr)) {
      showQr(response.qr);
    }
    else {
      messageBar.setText(getString(R.string.err_server_neutral));
    }
  }

  /**
   * Flips a Boolean kept in the button's tag; a missing tag counts as false. From false, the
   * button turns red, the bars stop and hide, and setScreenLocked(false) is called. From true, the
   * button turns white, setScreenLocked(true) is called and the bars restart their rotation. The
   * new value is stored at the end.
   */
  private void toggleBars(View view) {
    boolean locked = !(view.getTag() != null && (Boolean) view.getTag());
    if (locked) {
      ((ImageButton) view).setColorFilter(Color.RED);
      if (barsImage != null) {
        if (barsImage.getAnimation() != null) {
          barsImage.getAnimation().cancel();
        }
        barsImage.setVisibility(View.INVISIBLE);
      }
      listener.setScreenLocked(false);
    }
    else {
      ((ImageButton) view).setColorFilter(Color.WHITE);
      listener.setScreenLocked(true);
      if (barsImage != null) {
        barsImage.setVisibility(View.VISIBLE);
        final RotateAnimation animation = new RotateAnimation(0, 360,
                                                              RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                                              RotateAnimation.RELATIVE_TO_SELF, 0.5f
        );
        animation.setDuration(600);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        barsImage.startAnimation(animation);
      }
    }
    view.setTag(locked);
  }

  private void showQrFromToken() {
    showQr(qrToken);
  }

  private void showQrFromTag() {
    loadQrForTag(tagId);
  }

  /**
   * Looks the tag up locally and then asks TransportApiClient for its code; the reply arrives in
   * showResponseError.
   */
  private void loadQrForTag(long tagId) {
    final TransportApiClient.ResultCallback<QrResponse> requestCallback = this::showResponseError;
    NfcTag tag = NfcTagQueries.findTagById(tagId);
    TransportApiClient.getInstance().requestQrCode(tag, requestCallback);
  }

  /**
   * Pass an empty or null token to make the dialog fetch the code for tagId instead.
   */
  public static ShowQrDialog newInstance(long tagId, String token) {
    ShowQrDialog fragment = new ShowQrDialog();
    Bundle args = new Bundle();
    args.putString("argToken", token);
    args.putLong("argTagId", tagId);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Can be called from a delayed post or a network reply, so it returns when the view is gone. On
   * WriterException the error is logged and shown, and the bars are not started. On success the
   * bars image is kept in barsImage, turns once every 600 ms without end, and the lock button is
   * hidden.
   */
  private void showQr(String token) {
    if (getContext() == null || getView() == null) {
      return;
    }
    final Bitmap bitmap;
    try {
      // 600 is the size passed for the bitmap; qrScale is applied to the view afterwards, not to
      // the bitmap.
      bitmap = AppUtils.createQrBitmap(token, 600);
      ImageView qrImage = (ImageView) getView().findViewById(R.id.c_qr_image);
      qrImage.setImageBitmap(bitmap);
      qrImage.setScaleX(qrScale);
      qrImage.setScaleY(qrScale);
      AppUtils.animateVisibility(getView().findViewById(R.id.dialog_banner), View.INVISIBLE);
    }
    catch (WriterException e) {
      AuditEvent.logException(e);
      AppUtils.logError(e);
      messageBar.setText(e.getLocalizedMessage());
      return;
    }

    final RotateAnimation animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF,
                                                          0.5f, RotateAnimation.RELATIVE_TO_SELF,
                                                          0.5f
    );
    animation.setDuration(600);
    animation.setRepeatMode(Animation.RESTART);
    animation.setRepeatCount(Animation.INFINITE);
    animation.setInterpolator(new LinearInterpolator());
    barsImage = getView().findViewById(R.id.c_qr_bars);
    barsImage.startAnimation(animation);
    barsImage.setScaleX(qrScale);
    barsImage.setScaleY(qrScale);
    AppUtils.animateVisibility(barsImage, View.VISIBLE);
    final ImageButton lockButton = getView().findViewById(R.id.c_qr_btn_lock);
    lockButton.setVisibility(View.GONE);
  }

  /**
   * The listener is taken from the host context first and then from the parent fragment; anything
   * else throws. From here until onDetach, listener is non-null.
   */
  @Override
  public void onAttach(Context context) {
    Object listenerCandidate = context;
    super.onAttach(context);
    if (!(context instanceof QrDialogListener)) {
      if (getParentFragment() instanceof QrDialogListener) {
        listenerCandidate = getParentFragment();
      }
      else {
        throw new RuntimeException(
                getClass().getSimpleName()
                + " can be attached only to "
                + QrDialogListener.class.getSimpleName()
                + " implementation.");
      }
    }
    listener = (ShowQrDialog.QrDialogListener) listenerCandidate;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCancelable(true);
    setStyle(STYLE_NO_TITLE, R.style.DialogStyleBpcBottom);
    if (getArguments() != null) {
      qrToken = getArguments().getString("argToken");
      tagId = getArguments().getLong("argTagId");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialog_show_qr, container, false);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so that no callback reaches a host that is gone; onDismiss checks for this.
    listener = null;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    if (listener != null) {
      listener.onQrDialogDismissed();
    }
  }

  /**
   * The screen lock follows the started state: on in onStart, off in onStop.
   */
  @Override
  public void onStart() {
    super.onStart();
    listener.setScreenLocked(true);
  }

  @Override
  public void onStop() {
    super.onStop();
    listener.setScreenLocked(false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    messageBar = view.findViewById(R.id.common_msg_error);
    qrScale = AppSettings.getInstance().getScaleQrPay();

    // A non-empty token takes priority over the tag id; either path runs on the main thread 300 ms
    // after the view is created.
    if (!TextUtils.isEmpty(qrToken)) {
      AppUtils.postToMainDelayed(() -> showQrFromToken(), 300);
    }
    else {
      AppUtils.postToMainDelayed(() -> showQrFromTag(), 300);
    }
  }

  @Override
  public String toString() {
    return getClass().getSimpleName();
  }

  /**
   * Must be implemented by the host activity or parent fragment; see onAttach.
   */
  public interface QrDialogListener {
    void onQrDialogDismissed();

    void setScreenLocked(boolean locked);
  }

}
