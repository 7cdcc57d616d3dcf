/*
 * Maps the dialog_webview_enr_2 layout, a RelativeLayout root, onto nine typed fields: an error
 * bar, a banner and its text, a footer with a negative button, a content frame, a header, a
 * WebView and a spacer. inflate makes the view tree detached, attaches it via addView when
 * requested, and passes it to bind. bind returns only once every child is found; otherwise it
 * throws, naming the missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.LinearLayoutDialogFooter;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.control.TextViewDialogHeader;

import enr.transit.maf.R;
import androidx.viewbinding.ViewBindings;

public final class WebViewDialogBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MessageBar errorBar;

  @NonNull
  public final LinearLayout bannerLayout;

  @NonNull
  public final TextView bannerText;

  @NonNull
  public final LinearLayoutDialogFooter footer;

  @NonNull
  public final CommonButtonLightAccent negativeButton;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final TextViewDialogHeader header;

  @NonNull
  public final WebView webView;

  /**
   * This is declared as plain View, so any view class with this id satisfies the lookup.
   */
  @NonNull
  public final View spacer;

  private WebViewDialogBinding(@NonNull RelativeLayout rootView, @NonNull MessageBar errorBar,
      @NonNull LinearLayout bannerLayout, @NonNull TextView bannerText,
      @NonNull LinearLayoutDialogFooter footer, @NonNull CommonButtonLightAccent negativeButton,
      @NonNull FrameLayout contentFrame, @NonNull TextViewDialogHeader header,
      @NonNull WebView webView, @NonNull View spacer) {
    this.rootView = rootView;
    this.errorBar = errorBar;
    this.bannerLayout = bannerLayout;
    this.bannerText = bannerText;
    this.footer = footer;
    this.negativeButton = negativeButton;
    this.contentFrame = contentFrame;
    this.header = header;
    this.webView = webView;
    this.spacer = spacer;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebViewDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the result is detached and carries no parent layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebViewDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and attaching manually means a true attachToParent requires a non-null
    // parent for addView.
    View root = inflater.inflate(R.layout.dialog_webview_enr_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebViewDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // Failed checks break out of this labeled block to the exception below. The lookups run in
    // alphabetical order of id name, with common_msg_error first and spacer last.
    missingId: {
      id = R.id.common_msg_error;
      MessageBar errorBar = ViewBindings.findChildViewById(rootView, id);
      if (errorBar == null) {
        break missingId;
      }

      id = R.id.d_webview_banner;
      LinearLayout bannerLayout = ViewBindings.findChildViewById(rootView, id);
      if (bannerLayout == null) {
        break missingId;
      }

      id = R.id.d_webview_banner_text;
      TextView bannerText = ViewBindings.findChildViewById(rootView, id);
      if (bannerText == null) {
        break missingId;
      }

      id = R.id.d_webview_btn_container;
      LinearLayoutDialogFooter footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.d_webview_btn_negative;
      CommonButtonLightAccent negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.d_webview_content;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.d_webview_title;
      TextViewDialogHeader header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.d_webview_webview;
      // The generic result is cast to WebView here, so a different view class under this id fails
      // with ClassCastException before the null check.
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.spacer;
      View spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      // The root cast comes after all nine lookups, so a root that is not a RelativeLayout is
      // caught only here.
      return new WebViewDialogBinding((RelativeLayout) rootView, errorBar, bannerLayout, bannerText,
          footer, negativeButton, contentFrame, header, webView, spacer);
    }
    // id is left at the lookup that returned null. A missing banner text, for example, produces a
    // message ending in id/d_webview_banner_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
