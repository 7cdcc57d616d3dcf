/*
 * Gathers the views of the fragment_show_nfc layout: an error text, three logo images, an NFC
 * area, a balance container with label, currency and value texts, a tag spinner, an add-card
 * button, a no-tag alert, a progress bar and an embedded header. Inflation and bind follow the
 * same route as the other bindings in this package. One child differs: header_inner is not stored
 * as a view. bind hands it to ImageButtonDetailBinding.bind and keeps that nested binding. Many
 * ids, such as f_show_qr_tag, container_balance and header_inner, are also required by
 * FragmentShowQrBinding, so both layouts must keep them.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garratro.billet.clientv2.control.SpinnerNfcTag;
import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;
import com.garratro.billet.commonlib.control.TextViewAccent;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;

import enr.transit.maf.R;
import app.ui.binding2.ImageButtonDetailBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentShowNfcBinding {
  /**
   * Private and exposed through getRoot. bind casts the top-level view to
   * CustomFragmentContainerRelative, so the layout must use that class or a subclass as its root.
   */
  private final CustomFragmentContainerRelative root;

  public final TextView cNfcError;

  public final ImageView cNfcLogo;

  public final ImageView cNfcLogoGreen;

  public final ImageView cNfcLogoRed;

  /**
   * Bound as a RelativeLayout found by id under the root, separate from the root itself.
   */
  public final RelativeLayout cNfcRoot;

  public final LinearLayout containerBalance;

  public final CommonButtonRightIcon fShowQrBtnAddCard;

  public final TextView fShowQrNoTagAlert;

  public final ProgressBar fShowQrProgress;

  public final SpinnerNfcTag fShowQrTag;

  public final TextViewAccent fWalletBalanceCurrency;

  public final TextViewAccent fWalletBalanceValue;

  public final LinearLayout fWalletCon2;

  /**
   * A nested binding built from the view found under header_inner, not the view itself. Its own
   * fields give access to the header's children.
   */
  public final ImageButtonDetailBinding headerInner;

  public final TextViewPrimaryDark labelBalance;

  /**
   * Receives only values bind has already found and checked for null, including the nested header
   * binding.
   */
  private FragmentShowNfcBinding(CustomFragmentContainerRelative root, TextView cNfcError,
      ImageView cNfcLogo, ImageView cNfcLogoGreen, ImageView cNfcLogoRed, RelativeLayout cNfcRoot,
      LinearLayout containerBalance, CommonButtonRightIcon fShowQrBtnAddCard,
      TextView fShowQrNoTagAlert, ProgressBar fShowQrProgress, SpinnerNfcTag fShowQrTag,
      TextViewAccent fWalletBalanceCurrency, TextViewAccent fWalletBalanceValue,
      LinearLayout fWalletCon2, ImageButtonDetailBinding headerInner,
      TextViewPrimaryDark labelBalance) {
    this.root = root;
    this.cNfcError = cNfcError;
    this.cNfcLogo = cNfcLogo;
    this.cNfcLogoGreen = cNfcLogoGreen;
    this.cNfcLogoRed = cNfcLogoRed;
    this.cNfcRoot = cNfcRoot;
    this.containerBalance = containerBalance;
    this.fShowQrBtnAddCard = fShowQrBtnAddCard;
    this.fShowQrNoTagAlert = fShowQrNoTagAlert;
    this.fShowQrProgress = fShowQrProgress;
    this.fShowQrTag = fShowQrTag;
    this.fWalletBalanceCurrency = fWalletBalanceCurrency;
    this.fWalletBalanceValue = fWalletBalanceValue;
    this.fWalletCon2 = fWalletCon2;
    this.headerInner = headerInner;
    this.labelBalance = labelBalance;
  }

  /**
   * Returns the CustomFragmentContainerRelative passed to bind, the view a fragment or container
   * would host.
   */
  public CustomFragmentContainerRelative getRoot() {
    return root;
  }

  /**
   * Either returns a fully populated binding or throws. No field of a returned binding is null.
   */
  public static FragmentShowNfcBinding bind(View rootView) {
    // Walks the required views in order; the last id tried names the missing one.
    int id;
    // Fifteen ids are tried in alphabetical order of their names, each only after the previous one
    // was found. The first absent id in that order is the one reported, even if others are also
    // missing. A found view of an unexpected class fails at its cast with ClassCastException
    // instead.
    missingId: {
      id = R.id.c_nfc_error;
      TextView cNfcError = (TextView) ViewBindings.findChildViewById(rootView, R.id.c_nfc_error);
      if (cNfcError != null) {
        id = R.id.c_nfc_logo;
        ImageView cNfcLogo = (ImageView) ViewBindings.findChildViewById(rootView, R.id.c_nfc_logo);
        if (cNfcLogo != null) {
          id = R.id.c_nfc_logo_green;
          ImageView cNfcLogoGreen = (ImageView) ViewBindings.findChildViewById(rootView, R.id.c_nfc_logo_green);
          if (cNfcLogoGreen != null) {
            id = R.id.c_nfc_logo_red;
            ImageView cNfcLogoRed = (ImageView) ViewBindings.findChildViewById(rootView, R.id.c_nfc_logo_red);
            if (cNfcLogoRed != null) {
              id = R.id.c_nfc_root;
              RelativeLayout cNfcRoot = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.c_nfc_root);
              if (cNfcRoot != null) {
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
                                id = R.id.header_inner;
                                // Looked up as a plain View, since it is only handed on to the
                                // nested bind and not stored directly.
                                View headerInner = ViewBindings.findChildViewById(rootView, R.id.header_inner);
                                if (headerInner != null) {
                                  // The nested binding is built before label_balance is checked.
                                  // If label_balance turns out to be missing, this binding is
                                  // dropped and the error names label_balance.
                                  ImageButtonDetailBinding binding_headerInner = ImageButtonDetailBinding.bind(headerInner);
                                  id = R.id.label_balance;
                                  TextViewPrimaryDark labelBalance = (TextViewPrimaryDark) ViewBindings.findChildViewById(rootView, R.id.label_balance);
                                  if (labelBalance != null) {
                                    // All fifteen children are present at this point. The root
                                    // cast happens last, so a wrong root class shows up only after
                                    // every child lookup passes.
                                    return new FragmentShowNfcBinding((CustomFragmentContainerRelative) rootView, cNfcError, cNfcLogo, cNfcLogoGreen, cNfcLogoRed, cNfcRoot, containerBalance, fShowQrBtnAddCard, fShowQrNoTagAlert, fShowQrProgress, fShowQrTag, fWalletBalanceCurrency, fWalletBalanceValue, fWalletCon2, binding_headerInner, labelBalance);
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
      // Only failed lookups reach this point. Example: if every view up to f_show_qr_progress
      // exists but f_show_qr_tag does not, id holds R.id.f_show_qr_tag.
      break missingId;
    }
    // getResourceName maps the int to its package:type/entry name, so the exception text ends with
    // id/f_show_qr_tag in that example.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * No parent is given, so the layout_ attributes on the root element are not resolved into
   * LayoutParams here.
   */
  public static FragmentShowNfcBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentShowNfcBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is the layout root that bind must
    // cast, not the parent.
    View root = inflater.inflate(R.layout.fragment_show_nfc, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws NullPointerException here. No
      // binding is built in that case.
      parent.addView(root);
    }
    return bind(root);
  }
}
