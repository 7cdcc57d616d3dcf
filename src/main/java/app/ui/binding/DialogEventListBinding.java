/*
 * Gives typed access to the header and list of the dialog_event_list layout, following the same
 * inflate-then-bind path as the other binding classes. inflate creates the tree, and bind looks up
 * both children and either returns a holder or throws a NullPointerException naming the first
 * missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewbinding.ViewBindings;

import com.garratro.billet.commonlib.control.TextViewDialogHeader;

import enr.transit.maf.R;

public final class DialogEventListBinding {
    private final LinearLayout rootView;

    public final TextViewDialogHeader dialogHeader;

    public final ListView eventList;

    private DialogEventListBinding(LinearLayout rootView, TextViewDialogHeader dialogHeader,
            ListView eventList) {
        this.rootView = rootView;
        this.dialogHeader = dialogHeader;
        this.eventList = eventList;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static DialogEventListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogEventListBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so that the layout's own root comes back for bind. A null parent
        // with attachToParent true fails at addView.
        View root = inflater.inflate(R.layout.dialog_event_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogEventListBinding bind(View rootView) {
        // Each lookup records its id first so a missing view can be named in the exception.
        int id;
        missingId: {
            id = R.id.dialog_header;
            TextViewDialogHeader dialogHeader = (TextViewDialogHeader) ViewBindings.findChildViewById(rootView, R.id.dialog_header);
            if (dialogHeader == null) {
                break missingId;
            }

            id = R.id.event_list;
            ListView eventList = (ListView) ViewBindings.findChildViewById(rootView, R.id.event_list);
            if (eventList == null) {
                break missingId;
            }

            // Reached only when both lookups succeeded. The root must itself be a LinearLayout, or
            // the cast throws.
            return new DialogEventListBinding((LinearLayout) rootView, dialogHeader, eventList);
        }
        // If dialog_header is present but event_list is not, id still holds R.id.event_list here,
        // so that name appears in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
