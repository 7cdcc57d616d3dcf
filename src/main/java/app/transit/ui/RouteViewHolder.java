/*
 * Binds one RouteDto to a row of views and forwards row, favourite, dispatch and analyse clicks to
 * a RouteActions callback. The constructor looks up the views once and wires every listener. bind
 * must run before any click or refresh, because every handler reads the bound route. The row
 * colour comes from RouteActions.getColor: in mode 1 it paints the whole row, otherwise only a
 * selection marker. The favourite flag is flipped on the DTO itself before the callback is told.
 */
package app.transit.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;

import com.garratro.billet.commonlib.control.ImageButtonAccent;
import com.garratro.billet.commonlib.control.ImageViewAccent;
import com.garratro.billet.commonlib.data.dto.RouteDto;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

public class RouteViewHolder {
    private final RouteActions actions;
    /**
     * Fixed at construction from getMode(), so a later mode change does not affect an existing
     * holder.
     */
    private final boolean compactMode;
    private final boolean showActions;
    private final LinearLayout rootLayout;
    private final ImageViewAccent favFilled;
    private final ImageViewAccent favBorder;
    private final ImageView typeImage;
    private final TextView nameText;
    private final View selectMarker;
    private final ImageButtonAccent dispatchButton;
    private final ImageButtonAccent analyzeButton;
    /**
     * Null until bind, and replaced on each bind when the row is reused.
     */
    private RouteDto route;

    public RouteViewHolder(View v, RouteActions actions, boolean showActions) {
        this.actions = actions;
        this.compactMode = actions.getMode() == 1;
        this.showActions = showActions;
        this.rootLayout = (LinearLayout)v.findViewById(R.id.item_route_root);
        this.favBorder = (ImageViewAccent)v.findViewById(R.id.item_route_fav_border);
        this.favFilled = (ImageViewAccent)v.findViewById(R.id.item_route_fav_filled);
        this.typeImage = (ImageView)v.findViewById(R.id.item_route_image_type);
        this.nameText = (TextView)v.findViewById(R.id.item_route_text);
        this.selectMarker = v.findViewById(R.id.item_route_select_marker);
        FrameLayout favContainer = (FrameLayout)v.findViewById(R.id.item_route_fav_container);
        favContainer.setOnClickListener(this::onFavoriteClick);
        this.rootLayout.setOnClickListener(this::onRouteClick);
        this.dispatchButton = (ImageButtonAccent)v.findViewById(R.id.item_route_btn_dispatch);
        this.dispatchButton.setOnClickListener(this::onDispatchClick);
        this.analyzeButton = (ImageButtonAccent)v.findViewById(R.id.item_route_btn_analyze);
        this.analyzeButton.setOnClickListener(this::onAnalyzeClick);
    }

    private void updateColors() {
        int color = this.actions.getColor(this.route);
        // A colour of 0 means no highlight. The else branches restore the defaults so a reused row
        // does not keep an earlier highlight.
        if (color != 0) {
            if (this.compactMode) {
                this.rootLayout.setBackgroundColor(color);
                // -1 is opaque white as an ARGB int, so the text and both star icons stay readable
                // on the coloured row.
                this.nameText.setTextColor(-1);
                this.favFilled.setColorFilter(-1);
                this.favBorder.setColorFilter(-1);
            } else {
                this.selectMarker.setBackgroundColor(color);
            }
        } else if (this.compactMode) {
            this.rootLayout.setBackgroundColor(0);
            // -16777216 is opaque black (0xFF000000), and the icons go back to the app accent
            // colour.
            this.nameText.setTextColor(-16777216);
            this.favFilled.setColorFilter(AppSettings.getInstance().getAccentColor());
            this.favBorder.setColorFilter(AppSettings.getInstance().getAccentColor());
        } else {
            this.selectMarker.setBackgroundColor(0);
        }

    }

    private void onFavoriteClick(View v) {
        // Flips the flag on the bound DTO, then shows (0, VISIBLE) or hides (4, INVISIBLE) only
        // the filled icon over the border icon. The callback runs afterwards and sees the new
        // value.
        this.route.favorite = !this.route.favorite;
        AppUtils.animateVisibility(this.favFilled, this.route.favorite ? 0 : 4);
        this.actions.onFavoriteToggle(this.route);
    }

    private void onRouteClick(View v) {
        // Selection is reported first so getColor can reflect it. Only this row is repainted;
        // other holders change only when their refresh() is called.
        this.actions.onRouteSelected(this.route);
        this.updateColors();
    }

    private void onDispatchClick(View v) {
        this.actions.onDispatch(this.route);
    }

    private void onAnalyzeClick(View v) {
        this.actions.onAnalyze(this.route);
    }

    /**
     * Repaints the colours without rebinding, for when the callback's idea of the selection has
     * changed.
     */
    public void refresh() {
        this.updateColors();
    }

    public RouteDto getRoute() {
        return this.route;
    }

    public void bind(RouteDto route) {
        this.route = route;
        // Alpha is set along with visibility so a reused holder does not keep an opacity left from
        // an earlier state.
        if (route.favorite) {
            this.favFilled.setVisibility(0);
            this.favFilled.setAlpha(1.0F);
        } else {
            this.favFilled.setVisibility(4);
            this.favFilled.setAlpha(0.0F);
        }

        this.typeImage.setImageResource(route.getTransportIconType());
        this.nameText.setText(route.name);
        // Dispatch needs more than one bus: with buses.size() of 2 it shows, with 1 it is GONE
        // (8). buses is read only when showActions is true.
        if (this.showActions && this.route.buses.size() > 1) {
            this.dispatchButton.setVisibility(0);
        } else {
            this.dispatchButton.setVisibility(8);
        }

        if (this.showActions) {
            this.analyzeButton.setVisibility(0);
        } else {
            this.analyzeButton.setVisibility(8);
        }

        // Runs last, after route is assigned, because getColor receives the new route.
        this.updateColors();
    }

    public interface RouteActions {
        void onRouteSelected(RouteDto route);

        void onDispatch(RouteDto route);

        void onAnalyze(RouteDto route);

        void onFavoriteToggle(RouteDto route);

        int getMode();

        int getColor(RouteDto route);
    }
}
