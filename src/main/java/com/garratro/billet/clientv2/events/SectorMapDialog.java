/*
 * Lets the user pick a venue sector from a tappable map and reports the choice, with its price, to
 * the host. The map is a DemoSectors parsed from JSON in onCreate, where each sector also gets a
 * random surcharge; after the view is built, setupCoachImage renders the map into a bitmap and
 * installs a single-tap listener. Each tap toggles selectedId, refreshes the price text and
 * redraws the whole bitmap while keeping the current zoom. Save looks selectedId up in the sectors
 * and calls the SectorSelectListener, which onAttach requires the activity or parent fragment to
 * implement.
 */
package com.garratro.billet.clientv2.events;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import app.core.CurrencyUnit;
import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.clientv2.control.LabeledTextView;
import com.garratro.billet.commonlib.bitmapzoom.ImageViewTouch;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.util.Random;

import com.google.gson.Gson;

public class SectorMapDialog extends AppCompatDialogFragment {

    public interface SectorSelectListener {
        void onSectorSelected(String name, double price);
    }

    /**
     * Resolves the sector only at click time, so it always sees the latest selectedId.
     */
    private final View.OnClickListener saveClickListener = view -> onSaveClicked(view);
    private final ImageViewTouch.SingleTapListener tapListener = (event, x, y) -> onSectorTapped(event, x, y);

    private SectorSelectListener listener;

    private MessageBar  errorBar;
    private MessageBar  adBar;
    private String      banner;
    /**
     * 0 means no selection; tapping the selected sector again returns it to 0, and a sector whose
     * id is 0 would count as selected from the start.
     */
    private long        selectedId = 0;
    private DemoSectors sectorMap;
    private ImageViewTouch coachImage;
    private LabeledTextView sectorData;
    private LabeledTextView sectorPrice;
    private final Gson gson = new Gson();

    private void onCancelClicked(View view) {
        dismiss();
    }

    /**
     * Nothing happens without a context or listener. The price reported is basePrice plus the
     * sector's surcharge, the same sum shown by refreshSectorInfo.
     */
    private void onSaveClicked(View v) {
        if (getContext() != null && listener != null) {
            for (DemoSectors.Sector item : sectorMap.sectors) {
                if (item.id == selectedId) {
                    listener.onSectorSelected(item.name, sectorMap.basePrice + item.priceChange);
                    dismiss();
                    return;
                }
            }
            // Reached only when selectedId matches no sector, such as before any tap or after
            // deselecting; the dialog stays open.
            showError("Please select a sector before continue");
        }
    }

    /**
     * Starts an ACTION_VIEW intent for a fixed address; startActivity throws if no installed app
     * can handle it.
     */
    private void openBeerVideo() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=WJ7bY1GauqU")));
    }

    private void openDiscountVideo() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=PNNeaeYJYME")));
    }

    private void onSectorTapped(MotionEvent event, int x, int y) {
        for (DemoSectors.Sector sector : sectorMap.sectors) {
            // Only the first selectable sector containing the point is acted on; a tap outside
            // every selectable sector changes nothing.
            if (sector.selectable && sector.isInside(x, y)) {
                // Example: with sector 8 selected, tapping 8 again sets 0, while tapping 12 sets
                // 12.
                selectedId = sector.id == selectedId ? 0 : sector.id;
                refreshSectorInfo();
                // The current display matrix is handed back with the new bitmap so zoom and pan
                // survive the redraw.
                Matrix oldMatrix = coachImage.getDisplayMatrix();
                coachImage.setImageBitmap(buildBitmap(), oldMatrix, -1.f, -1.f);
                // Promotion text is set only on bitmap maps and only for sectors 12 and 8; other
                // selections leave the bar as it was.
                if ("bitmap".equals(sectorMap.type)) {
                    if (selectedId == 12) {
                        adBar.setTextStickyWithAction("Get 20% of discount on the online store by purchasing on this locality.",
                                () -> openDiscountVideo());
                    } else if (selectedId == 8) {
                        adBar.setTextStickyWithAction("Claim a free beer with any food purchase when you buy a" +
                                        " seat at this location",
                                () -> openBeerVideo());
                    }
                }
                break;
            }
        }
    }

    /**
     * Runs from the 100 ms post scheduled in onCreateView and needs sectorMap, which onCreate
     * sets.
     */
    private void setupCoachImage() {
        coachImage.setDoubleTapEnabled(false);
        coachImage.setScaleEnabled(true);
        coachImage.setQuickScaleEnabled(false);
        coachImage.setSingleTapListener(tapListener);
        coachImage.setImageBitmap(buildBitmap());
        refreshSectorInfo();
    }

    /**
     * The JSON travels as a string argument, so it survives recreation with the fragment's
     * arguments, but onCreate rolls new surcharges each time it parses it.
     */
    public static SectorMapDialog newInstance(String json, String banner) {
        SectorMapDialog fragment = new SectorMapDialog();
        Bundle args = new Bundle();
        args.putString("argJson", json);
        args.putString("argBanner", banner);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host may be the activity or, failing that, the parent fragment; otherwise attaching
        // throws.
        Object check = context;
        if (!(check instanceof SectorSelectListener)) {
            check = getParentFragment();
            if (!(check instanceof SectorSelectListener)) {
                throw new RuntimeException(getClass().getSimpleName() + " can be attached only to "
                        + SectorSelectListener.class.getSimpleName() + " implementation.");
            }
        }
        this.listener = (SectorSelectListener) check;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MainDialogWide);
        if (getArguments() != null) {
            banner = getArguments().getString("argBanner");
            sectorMap = gson.fromJson(getArguments().getString("argJson"), DemoSectors.class);
            Random rnd = new Random();
            for (DemoSectors.Sector item : sectorMap.sectors) {
                // Example: a roll of 3 gives a surcharge of 30; surcharges range from 0 to 90 in
                // steps of 10.
                item.priceChange = rnd.nextInt(10) * 10;
            }
        }
        setStyle(STYLE_NO_TITLE, R.style.MainDialogWide);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.demo_dialog_sectors, container, false);

        errorBar = root.findViewById(R.id.common_msg_error);

        adBar = root.findViewById(R.id.common_msg_ad);
        // The ad bar takes the app's accent color as background, the same color used to highlight
        // sectors.
        adBar.setBackgroundColor(AppSettings.getInstance().getAccentColor());

        coachImage = root.findViewById(R.id.d_coach_image);
        sectorData = root.findViewById(R.id.sector_data);
        sectorPrice = root.findViewById(R.id.sector_price);
        TextView title = root.findViewById(R.id.sector_banner);
        title.setText(banner);

        CommonButtonLightAccent btnCancel = root.findViewById(R.id.d_coach_btn_cancel);
        btnCancel.setOnClickListener(view -> onCancelClicked(view));

        CommonButtonLight btnSave = root.findViewById(R.id.d_coach_btn_save);
        btnSave.setOnClickListener(saveClickListener);

        root.postDelayed(() -> setupCoachImage(), 100);

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    //region drawing

    private Bitmap buildBitmap() {

        if ("bitmap".equals(sectorMap.type)) {
            return drawImageBitmap();
        } else {
            return drawSchemeBitmap();
        }
    }

    /**
     * Loads the asset image, makes a mutable ARGB_8888 copy so the Canvas can draw on it, and
     * recycles the original. Each sector is overlaid in the accent color at alpha 51 (about 20%),
     * or 128 (about 50%) when selected.
     */
    private Bitmap drawImageBitmap() {
        Bitmap basic = AppUtils.loadBitmapFromAssets(coachImage.getContext(), sectorMap.bitmap);
        Bitmap bitmap = basic.copy(Bitmap.Config.ARGB_8888, true);
        basic.recycle();
        Canvas canvas = new Canvas(bitmap);
        int accent = AppSettings.getInstance().getAccentColor();
        int color = Color.argb(51, Color.red(accent), Color.green(accent), Color.blue(accent));
        int active = Color.argb(128, Color.red(accent), Color.green(accent), Color.blue(accent));

        for (DemoSectors.Sector sector : sectorMap.sectors) {
            Paint paint = new Paint();
            paint.setColor(sector.id == selectedId ? active : color);
            paint.setStyle(Paint.Style.FILL);
            Path path = new Path();
            // The first point starts the path, each later point adds an edge, and the final lineTo
            // back to the first point closes the polygon; a sector with no points throws on
            // get(0).
            for (int i = 0; i < sector.points.size(); i++) {
                if (i == 0) {
                    path.moveTo(sector.points.get(0).x, sector.points.get(0).y);
                } else {
                    path.lineTo(sector.points.get(i).x, sector.points.get(i).y);
                }
            }
            path.lineTo(sector.points.get(0).x, sector.points.get(0).y);
            canvas.drawPath(path, paint);
        }
        return bitmap;
    }

    private Bitmap drawSchemeBitmap() {
        // Draws on a white bitmap of sectorMap.size, filling each sector with its own color
        // string, or with the full accent color when selected; Color.parseColor throws on a
        // malformed color.
        Bitmap bitmap = Bitmap.createBitmap(sectorMap.size.x, sectorMap.size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        for (DemoSectors.Sector sector : sectorMap.sectors) {
            Paint paint = new Paint();
            paint.setColor(sector.id == selectedId ?
                    AppSettings.getInstance().getAccentColor() : Color.parseColor(sector.color));
            paint.setStyle(Paint.Style.FILL);
            Path path = new Path();
            for (int i = 0; i < sector.points.size(); i++) {
                if (i == 0) {
                    path.moveTo(sector.points.get(0).x, sector.points.get(0).y);
                } else {
                    path.lineTo(sector.points.get(i).x, sector.points.get(i).y);
                }
            }
            path.lineTo(sector.points.get(0).x, sector.points.get(0).y);
            canvas.drawPath(path, paint);
        }
        return bitmap;
    }

    private void refreshSectorInfo() {
        // Both fields are reset to the prompt first, so with no match, including selectedId 0, the
        // prompt stays.
        sectorData.setLabel("");
        sectorData.setText("");
        sectorPrice.setLabel("");
        sectorPrice.setText("Tap a sector on the scheme above...");
        for (DemoSectors.Sector item : sectorMap.sectors) {
            if (item.id == selectedId) {
                sectorData.setLabel("Selected sector");
                sectorData.setText(item.name);
                sectorPrice.setLabel("Selected price for 1 ticket");
                CurrencyUnit unit = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
                String priceText = LocaleFormats.formatDecimalWithUnit(sectorMap.basePrice + item.priceChange, unit.getFractionDigits(), unit.getSymbol());
                // Example: base 40 plus surcharge 30 shows 70 and VAT 6.3 (70 × 0.09), both
                // formatted with the currency's fraction digits and symbol.
                String vatText = LocaleFormats.formatDecimalWithUnit((sectorMap.basePrice + item.priceChange) * 0.09, unit.getFractionDigits(), unit.getSymbol());
                sectorPrice.setText(priceText + ", incl. VAT " + vatText);
                break;
            }
        }
    }

    private void showError(String err) {
        // Ignored until onCreateView has found the bar.
        if (errorBar != null) {
            errorBar.setText(err);
        }
    }
    //endregion
}
