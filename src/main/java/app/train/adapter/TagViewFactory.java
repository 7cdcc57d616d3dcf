/*
 * Builds views for NfcTag items: createTagView picks a layout by tag type and gives the layout's
 * main container the background that tagBackground chooses. tagType returns 0 for every tag.
 */
package app.train.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.garratro.billet.commonlib.data.dto.NfcTag;

import enr.transit.maf.R;

class TagViewFactory {
    static int tagType(NfcTag tag) {
        return 0;
    }

    private static Drawable tagBackground(Context context, int type) {
        int resId;
        // Types 1 to 4 each have their own background; 0 and any other value use the default
        // shape.
        switch (type) {
            case 0:
            default:
                resId = R.drawable.shp_item_tag_bg;
                break;

            case 1:
                resId = R.drawable.bg_tag_first;
                break;

            case 2:
                resId = R.drawable.bg_tag_prepaid_gpr;
                break;

            case 3:
                resId = R.drawable.bg_tag_prepaid_abc;
                break;

            case 4:
                resId = R.drawable.bg_tag_gift;
                break;
        }

        return ContextCompat.getDrawable(context, resId);
    }

    static View createTagView(ViewGroup parent, int type) {
        // Type 0 uses item_tag and any other type uses item_tag_landbank, so both layouts must
        // contain item_tag_container_main. For type 3, for example, the result is
        // item_tag_landbank with the bg_tag_prepaid_abc background.
        int id = type == 0 ? R.layout.item_tag : R.layout.item_tag_landbank;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(id, parent, false);
        FrameLayout mainContainer = rootView.findViewById(R.id.item_tag_container_main);
        mainContainer.setBackground(tagBackground(parent.getContext(), type));
        return rootView;
    }
}
