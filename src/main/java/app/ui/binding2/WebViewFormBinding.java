/*
 * Gives typed access to the web view form layout: a button, a check box, a spinner, a WebView and
 * the header. inflate creates the view and passes it to bind, or bind can take a view inflated
 * elsewhere. bind resolves the five children in order and throws with the name of the first one
 * missing, so a returned instance holds every required view. Unlike the other forms here, the
 * header is the last lookup, after every plain view.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.viewbinding.ViewBindings;
import com.garratro.billet.commonlib.LayoutIds;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;
import com.garratro.billet.commonlib.control.SpinnerString;

public final class WebViewFormBinding {
    /**
     * The view passed to bind, cast to the container type and exposed only through getRoot.
     */
    private final CustomFragmentContainerRelative root;

    public final CommonButtonRightIcon button;

    public final CheckBox checkBox;

    public final SpinnerString spinner;

    public final WebView webView;

    /**
     * Binding for the nested header view, built by PrimaryDarkImageBinding.bind from the child
     * with ResourceIds.header.
     */
    public final PrimaryDarkImageBinding header;

    /**
     * Private, so instances exist only after bind has found every view argument.
     */
    private WebViewFormBinding(CustomFragmentContainerRelative root,
            CommonButtonRightIcon button, CheckBox checkBox, SpinnerString spinner,
            WebView webView, PrimaryDarkImageBinding header) {
        this.root = root;
        this.button = button;
        this.checkBox = checkBox;
        this.spinner = spinner;
        this.webView = webView;
        this.header = header;
    }

    public CustomFragmentContainerRelative getRoot() {
        return root;
    }

    /**
     * Each lookup records its id first, so leaving the labeled block reports the view being
     * sought. Example: if the button and check box exist but the spinner does not, the message
     * names ResourceIds.webViewFormSpinner, and neither the WebView nor the header is looked up.
     */
    public static WebViewFormBinding bind(View rootView) {
        // On a missing child the id reached last names the view in the exception.
        int id;
        missingId: {
            id = ResourceIds.webViewFormButton;
            CommonButtonRightIcon button = (CommonButtonRightIcon) ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = ResourceIds.webViewFormCheckBox;
            CheckBox checkBox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = ResourceIds.webViewFormSpinner;
            SpinnerString spinner = (SpinnerString) ViewBindings.findChildViewById(rootView, id);
            if (spinner == null) {
                break missingId;
            }

            id = ResourceIds.webViewFormWebView;
            // A child under this id that is not a WebView throws ClassCastException instead of the
            // missing-view message.
            WebView webView = (WebView) ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            id = ResourceIds.header;
            View header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }
            // Because the header comes last, its nested binding is built only after the four plain
            // views are confirmed.
            PrimaryDarkImageBinding headerBinding = PrimaryDarkImageBinding.bind(header);

            // The root is cast only after all children resolve.
            return new WebViewFormBinding((CustomFragmentContainerRelative) rootView, button, checkBox, spinner, webView, headerBinding);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static WebViewFormBinding inflate(LayoutInflater inflater) {
        // Inflating without a parent leaves layout attributes on the layout's root element
        // unapplied.
        return inflate(inflater, null, false);
    }

    public static WebViewFormBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // parent supplies layout parameters, but the root is attached separately, so
        // attachToParent true requires a non-null parent.
        View root = inflater.inflate(LayoutIds.webViewForm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
