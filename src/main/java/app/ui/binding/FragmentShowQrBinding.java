/*
 * Binds the views of the fragment_show_qr layout: a container frame, a qr image with a lock
 * button, a bat-scale SeekBar, a bars view and a frame image. Alongside these it binds the same
 * balance, tag spinner, add-card, alert, progress and header views that FragmentShowNfcBinding
 * requires. Callers inflate the layout through either inflate overload or pass an existing tree to
 * bind. bind looks up each id beneath the root, casts it and builds the immutable binding, or
 * throws naming the first missing id. header_inner is wrapped in an ImageButtonDetailBinding
 * rather than kept as a view, as in the NFC binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garratro.billet.clientv2.control.SpinnerNfcTag;
import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;
import com.garratro.billet.commonlib.control.ImageViewPrimaryDark;
import com.garratro.billet.commonlib.control.TextViewAccent;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;

import enr.transit.maf.R;
import app.ui.binding2.ImageButtonDetailBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentShowQrBinding {
  /**
   * Private, returned by getRoot. bind requires the layout root to be a
   * CustomFragmentContainerRelative.
   */
  private final CustomFragmentContainerRelative root;

  public final FrameLayout cContainer;

  public final RelativeLayout cNfcRoot;

  /**
   * Plain View: any widget class under c_qr_bars is accepted, and nothing class-specific is
   * available through this field.
   */
  public final View cQrBars;

  /**
   * Bound as a SeekBar, so a view of another class under c_qr_btn_bat_scale causes a
   * ClassCastException in bind.
   */
  public final SeekBar cQrBtnBatScale;

  public final ImageButton cQrBtnLock;

  public final ImageView cQrImage;

  public final LinearLayout containerBalance;

  public final CommonButtonRightIcon fShowQrBtnAddCard;

  public final TextView fShowQrNoTagAlert;

  public final ProgressBar fShowQrProgress;

  public final SpinnerNfcTag fShowQrTag;

  public final TextViewAccent fWalletBalanceCurrency;

  public final TextViewAccent fWalletBalanceValue;

  public final LinearLayout fWalletCon2;

  public final ImageViewPrimaryDark frame;

  /**
   * Nested binding built from the view under header_inner. It is not the view itself.
   */
  public final ImageButtonDetailBinding headerInner;

  public final TextViewPrimaryDark labelBalance;

  /**
   * All eighteen arguments have been checked for null by bind before this runs, and each is stored
   * unchanged in a final field.
   */
  private FragmentShowQrBinding(CustomFragmentContainerRelative root, FrameLayout cContainer,
      RelativeLayout cNfcRoot, View cQrBars, SeekBar cQrBtnBatScale, ImageButton cQrBtnLock,
      ImageView cQrImage, LinearLayout containerBalance,
      CommonButtonRightIcon fShowQrBtnAddCard, TextView fShowQrNoTagAlert,
      ProgressBar fShowQrProgress, SpinnerNfcTag fShowQrTag,
      TextViewAccent fWalletBalanceCurrency, TextViewAccent fWalletBalanceValue,
      LinearLayout fWalletCon2, ImageViewPrimaryDark frame,
      ImageButtonDetailBinding headerInner, TextViewPrimaryDark labelBalance) {
    this.root = root;
    this.cContainer = cContainer;
    this.cNfcRoot = cNfcRoot;
    this.cQrBars = cQrBars;
    this.cQrBtnBatScale = cQrBtnBatScale;
    this.cQrBtnLock = cQrBtnLock;
    this.cQrImage = cQrImage;
    this.containerBalance = containerBalance;
    this.fShowQrBtnAddCard = fShowQrBtnAddCard;
    this.fShowQrNoTagAlert = fShowQrNoTagAlert;
    this.fShowQrProgress = fShowQrProgress;
    this.fShowQrTag = fShowQrTag;
    this.fWalletBalanceCurrency = fWalletBalanceCurrency;
    this.fWalletBalanceValue = fWalletBalanceValue;
    this.fWalletCon2 = fWalletCon2;
    this.frame = frame;
    this.headerInner = headerInner;
    this.labelBalance = labelBalance;
  }

  /**
   * Returns the root passed to bind. It is the view to add to a container or return from a
   * fragment.
   */
  public CustomFragmentContainerRelative getRoot() {
    return root;
  }

  /**
   * Returns a complete binding or throws. No field of a returned instance is null.
   */
  public static FragmentShowQrBinding bind(View rootView) {
    // Walks the required views in order; the last id tried names the missing one.
    int id;
    // Seventeen ids are tried in alphabetical order of their names, from c_container to
    // label_balance; f_wallet_con2 comes before frame because the underscore sorts before r. Each
    // lookup depends on the previous one succeeding, so only the first absent id in that order is
    // reported. A view of the wrong class under a present id fails at its cast with
    // ClassCastException.
    missingId: {
      id = R.id.c_container;
      FrameLayout cContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.c_container);
      if (cContainer != null) {
        id = R.id.c_nfc_root;
        RelativeLayout cNfcRoot = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.c_nfc_root);
        if (cNfcRoot != null) {
          id = R.id.c_qr_bars;
          // No cast here, so this lookup only checks that c_qr_bars exists.
          View cQrBars = ViewBindings.findChildViewById(rootView, R.id.c_qr_bars);
          if (cQrBars != null) {
            id = R.id.c_qr_btn_bat_scale;
            SeekBar cQrBtnBatScale = (SeekBar) ViewBindings.findChildViewById(rootView, R.id.c_qr_btn_bat_scale);
            if (cQrBtnBatScale != null) {
              id = R.id.c_qr_btn_lock;
              ImageButton cQrBtnLock = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.c_qr_btn_lock);
              if (cQrBtnLock != null) {
                id = R.id.c_qr_image;
                ImageView cQrImage = (ImageView) ViewBindings.findChildViewById(rootView, R.id.c_qr_image);
                if (cQrImage != null) {
                  id = R.id.container_balance;
                  LinearLayout containerBalance = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.container_balance);
                  if (containerBalance != null) {
                    id = R.id.f_show_qr_btn_add_card;
                    CommonButtonRightIcon fShowQrBtnAddCard = (CommonButtonRightIcon) ViewBindings.findChildViewById(rootView, R.id.f_show_qr_btn_add_card);
                    if (fShowQrBtnAddCard != null) {
                      id = R.id.f_show_qr_no_tag_alert;
                      TextView fShowQrNoTagAlert = (TextView) ViewBindings.findChildViewById(rootView, R.id.f_show_qr_no_tag_alert);
                      if (fShowQrNoTagAlert != null) {
                        id = R.id.f_show_qr_progress;
                        ProgressBar fShowQrProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, R.id.f_show_qr_progress);
                        if (fShowQrProgress != null) {
                          id = R.id.f_show_qr_tag;
                          SpinnerNfcTag fShowQrTag = (SpinnerNfcTag) ViewBindings.findChildViewById(rootView, R.id.f_show_qr_tag);
                          if (fShowQrTag != null) {
                            id = R.id.f_wallet_balance_currency;
                            TextViewAccent fWalletBalanceCurrency = (TextViewAccent) ViewBindings.findChildViewById(rootView, R.id.f_wallet_balance_currency);
                            if (fWalletBalanceCurrency != null) {
                              id = R.id.f_wallet_balance_value;
                              TextViewAccent fWalletBalanceValue = (TextViewAccent) ViewBindings.findChildViewById(rootView, R.id.f_wallet_balance_value);
                              if (fWalletBalanceValue != null) {
                                id = R.id.f_wallet_con2;
                                LinearLayout fWalletCon2 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.f_wallet_con2);
                                if (fWalletCon2 != null) {
                                  id = R.id.frame;
                                  ImageViewPrimaryDark frame = (ImageViewPrimaryDark) ViewBindings.findChildViewById(rootView, R.id.frame);
                                  if (frame != null) {
                                    id = R.id.header_inner;
                                    // Kept as a plain View because it is only passed on to the
                                    // nested bind below.
                                    View headerInner = ViewBindings.findChildViewById(rootView, R.id.header_inner);
                                    if (headerInner != null) {
                                      // Built before label_balance is looked up. If label_balance
                                      // is missing, this nested binding is discarded and the error
                                      // names label_balance.
                                      ImageButtonDetailBinding binding_headerInner = ImageButtonDetailBinding.bind(headerInner);
                                      id = R.id.label_balance;
                                      TextViewPrimaryDark labelBalance = (TextViewPrimaryDark) ViewBindings.findChildViewById(rootView, R.id.label_balance);
                                      if (labelBalance != null) {
                                        // Reached only with every child found. The root cast is
                                        // the final step, so a wrong root class fails after all
                                        // child checks pass.
                                        return new FragmentShowQrBinding((CustomFragmentContainerRelative) rootView, cContainer, cNfcRoot, cQrBars, cQrBtnBatScale, cQrBtnLock, cQrImage, containerBalance, fShowQrBtnAddCard, fShowQrNoTagAlert, fShowQrProgress, fShowQrTag, fWalletBalanceCurrency, fWalletBalanceValue, fWalletCon2, frame, binding_headerInner, labelBalance);
                                      }
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
      // Any null lookup arrives here with id still holding the id that failed. Example: if
      // c_container, c_nfc_root and c_qr_bars exist but c_qr_btn_bat_scale does not, id is
      // R.id.c_qr_btn_bat_scale.
      break missingId;
    }
    // getResourceName turns that int into its package:type/entry name, so the message ends with
    // id/c_qr_btn_bat_scale in the example.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * No parent is supplied, so the root element's layout_ attributes are not converted into
   * LayoutParams during inflation.
   */
  public static FragmentShowQrBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentShowQrBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false so inflate returns the layout root itself. With true it would
    // return the parent, and bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.fragment_show_qr, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here, before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }
}
