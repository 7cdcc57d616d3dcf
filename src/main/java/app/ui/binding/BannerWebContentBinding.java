/*
 * Holds typed references to a banner screen's views: a WebView for content, paired bright and dark
 * title and date labels, a close button inside a container, a loading label and an error bar. The
 * static bind method looks up each child of a root that is already inflated and passes them to the
 * private constructor. The resulting fields are final and fixed once built.
 */
package app.ui.binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.MessageBar;

import enr.transit.maf.R;

/**
 * Instances come only from bind, because the constructor is private.
 */
public final class BannerWebContentBinding {
  private final RelativeLayout rootView;

  public final TextView bannerLoading;

  public final CommonButtonLightAccent btnClose;

  public final LinearLayout btnContainer;

  public final MessageBar commonMsgError;

  public final WebView contentWebView;

  public final TextView dateBright;

  public final TextView dateDark;

  public final TextView titleBright;

  public final TextView titleDark;

  private BannerWebContentBinding(RelativeLayout rootView, TextView bannerLoading,
      CommonButtonLightAccent btnClose, LinearLayout btnContainer, MessageBar commonMsgError,
      WebView contentWebView, TextView dateBright, TextView dateDark, TextView titleBright,
      TextView titleDark) {
    this.rootView = rootView;
    this.bannerLoading = bannerLoading;
    this.btnClose = btnClose;
    this.btnContainer = btnContainer;
    this.commonMsgError = commonMsgError;
    this.contentWebView = contentWebView;
    this.dateBright = dateBright;
    this.dateDark = dateDark;
    this.titleBright = titleBright;
    this.titleDark = titleDark;
  }

  /**
   * Looks up nine views in a fixed order with ViewBindings.findChildViewById, which searches
   * beneath rootView but not rootView itself. It returns a binding only when every view is found.
   */
  public static BannerWebContentBinding bind(View rootView) {
    // Each lookup records its id first so the exception below can name the missing view.
    int id;
    // Every failed lookup breaks out of this labeled block straight to the throw below. A full
    // pass leaves through the return inside the block, so the code after it runs only for a
    // missing view. The first missing view in this order decides the message: if btn_close and
    // date_dark are both absent, only btn_close is named.
    missingId: {
      id = R.id.banner_loading;
      TextView bannerLoading = ViewBindings.findChildViewById(rootView, R.id.banner_loading);
      if (bannerLoading == null) {
        break missingId;
      }

      id = R.id.btn_close;
      CommonButtonLightAccent btnClose = ViewBindings.findChildViewById(rootView, R.id.btn_close);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_container;
      LinearLayout btnContainer = ViewBindings.findChildViewById(rootView, R.id.btn_container);
      if (btnContainer == null) {
        break missingId;
      }

      id = R.id.common_msg_error;
      MessageBar commonMsgError = ViewBindings.findChildViewById(rootView, R.id.common_msg_error);
      if (commonMsgError == null) {
        break missingId;
      }

      id = R.id.content_web_view;
      WebView contentWebView = ViewBindings.findChildViewById(rootView, R.id.content_web_view);
      if (contentWebView == null) {
        break missingId;
      }

      id = R.id.date_bright;
      TextView dateBright = ViewBindings.findChildViewById(rootView, R.id.date_bright);
      if (dateBright == null) {
        break missingId;
      }

      id = R.id.date_dark;
      TextView dateDark = ViewBindings.findChildViewById(rootView, R.id.date_dark);
      if (dateDark == null) {
        break missingId;
      }

      id = R.id.title_bright;
      TextView titleBright = ViewBindings.findChildViewById(rootView, R.id.title_bright);
      if (titleBright == null) {
        break missingId;
      }

      id = R.id.title_dark;
      TextView titleDark = ViewBindings.findChildViewById(rootView, R.id.title_dark);
      if (titleDark == null) {
        break missingId;
      }

      // The cast requires rootView itself to be a RelativeLayout; any other root type throws
      // ClassCastException even after all nine children were found.
      return new BannerWebContentBinding((RelativeLayout) rootView, bannerLoading, btnClose,
          btnContainer, commonMsgError, contentWebView, dateBright, dateDark, titleBright,
          titleDark);
    }
    // getResourceName turns the last recorded int id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
