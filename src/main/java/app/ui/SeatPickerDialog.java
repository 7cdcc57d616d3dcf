/*
 * Lets the user assign a coach and a seat to each traveller of a trip segment, through three
 * linked spinners (traveller, coach, seat) and a zoomable seat-map bitmap. Choosing a traveller
 * syncs the coach and seat spinners, choosing a coach clears the traveller's seat, and taps on the
 * map pick or clear seats. All choices are written straight into the shared TrainPerson objects.
 * drawCoachMap rebuilds the map and replaces seatMapCanvas, which tap handling then draws over.
 * The spinners are filled in onCreateView, and the listeners are bound only after a delayed,
 * posted setup step. Save checks every traveller and then passes the edited list to the listener.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;
import app.util.LocaleFormats;
import app.util.NullSafePair;

import com.garratro.billet.clientv2.control.SpinnerTCoach;
import com.garratro.billet.clientv2.control.SpinnerTSeat;
import com.garratro.billet.clientv2.control.SpinnerTrainPerson;
import com.garratro.billet.commonlib.bitmapzoom.ImageDisplayConfig;
import com.garratro.billet.commonlib.bitmapzoom.ImageViewTouch;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.LabeledSpinner;
import com.garratro.billet.commonlib.control.SnackbarHelper;
import com.garratro.billet.commonlib.data.dtotrain.TCoach;
import com.garratro.billet.commonlib.data.dtotrain.TSeat;
import com.garratro.billet.commonlib.data.dtotrain.TrainPerson;
import com.garratro.billet.commonlib.data.dtotrain.TripSegment;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the seat spinner's label provider: computeLabel lets each seat entry show the traveller
 * holding it.
 */
public class SeatPickerDialog extends AppCompatDialogFragment implements SpinnerTSeat.SeatLabelProvider {

    /**
     * Receives the same persons list the dialog edited in place, with each entry's coach and seat
     * already set.
     */
    public interface OnSeatsChosenListener {
        void onSeatsChosen(List<TrainPerson> persons);
    }

    /**
     * The handlers are created once as fields, so the same instances are registered with the
     * spinners and the map view.
     */
    private final LabeledSpinner.OnSelectListener<TSeat> seatSelectListener = this::onSeatChosen;
    private final LabeledSpinner.OnSelectListener<TCoach> coachSelectListener = this::onCoachChosen;
    private final LabeledSpinner.OnSelectListener<TrainPerson> personSelectListener = this::onPersonChosen;
    private final View.OnClickListener saveClickListener = this::onSaveClicked;
    private final ImageViewTouch.SingleTapListener seatMapTouchListener = this::onSeatMapTouch;

    /**
     * Shared state: every handler mutates the coach and seat fields of these entries, and
     * drawCoachMap reads them to paint highlights.
     */
    private List<TrainPerson> persons;
    private TripSegment travelStep;
    private OnSeatsChosenListener listener;

    /**
     * Created in onCreateView. freeSeatPaint marks the seat of the traveller being edited, and
     * otherSeatPaint marks seats held by the other travellers.
     */
    private Paint freeSeatPaint;
    private Paint otherSeatPaint;

    /**
     * Points at the bitmap currently shown. drawCoachMap replaces it, and onSeatMapTouch draws
     * onto it directly before invalidating the view.
     */
    private Canvas seatMapCanvas;
    private ImageViewTouch seatMapView;
    private CommonButtonLight saveButton;

    private SpinnerTrainPerson personSpinner;
    private SpinnerTCoach coachSpinner;
    private SpinnerTSeat seatSpinner;

    /**
     * Builds one 64dp square tile. It has a white background, the seat number at the top left, a
     * free or occupied icon, and a light gray 1dp border. Available seats also get their price
     * with two decimals at the bottom right. In dp, the 24dp icon spans 20 to 44 of the 64-wide
     * tile.
     */
    private Bitmap createSeatBitmap(Context context, TSeat seat) {
        final int seatSize = AppUtils.dpToPx(context, 64);
        final int iconSize = AppUtils.dpToPx(context, 24);
        final int iconOffset = AppUtils.dpToPx(context, 20);
        final int labelSize = AppUtils.dpToPx(context, 12);
        final int padding = AppUtils.dpToPx(context, 4);
        final int borderSize = AppUtils.dpToPx(context, 1);

        Bitmap seatBitmap = Bitmap.createBitmap(seatSize, seatSize, Bitmap.Config.ARGB_8888);

        Paint whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        Rect rect = new Rect((int) 0, 0, seatSize, seatSize);
        Canvas canvas = new Canvas(seatBitmap);
        canvas.drawRect(rect, whitePaint);

        Paint transparentPaint = new Paint();
        // SRC mode makes the icon's pixels replace the tile's pixels instead of blending with
        // them.
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        transparentPaint.setAntiAlias(true);

        Paint blackPaint = new Paint();
        blackPaint.setTextSize(labelSize);
        blackPaint.setAntiAlias(true);
        blackPaint.setTextAlign(Paint.Align.LEFT);

        int seatBitmapId;
        if (seat.available) {
            blackPaint.setColor(Color.BLACK);
            canvas.drawText(seat.seatNumber, padding, labelSize + padding, blackPaint);
            String priceText = LocaleFormats.formatDecimal(seat.price, 2);
            blackPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(priceText, seatBitmap.getWidth() - padding, seatBitmap.getHeight() - padding, blackPaint);
            seatBitmapId = R.drawable.ic_seat_free_24;
        } else {
            blackPaint.setColor(Color.BLACK);
            canvas.drawText(seat.seatNumber, padding, labelSize + padding, blackPaint);
            seatBitmapId = R.drawable.ic_seat_occupied_24;
        }

        // The drawable is first rendered into an iconSize square on white. It is then copied at
        // that size to iconOffset.
        Bitmap iconBitmap = drawableToBitmap(ContextCompat.getDrawable(context, seatBitmapId), iconSize);

        canvas.drawBitmap(iconBitmap, null,
                new Rect(
                        iconOffset,
                        iconOffset,
                        iconBitmap.getWidth() + iconOffset,
                        iconBitmap.getHeight() + iconOffset),
                transparentPaint);

        Paint grayPaint = new Paint();
        grayPaint.setColor(Color.LTGRAY);
        grayPaint.setStyle(Paint.Style.STROKE);
        grayPaint.setStrokeWidth(borderSize);
        // The border is drawn last so it sits above the text and the icon.
        canvas.drawRect(0, 0, seatBitmap.getWidth(), seatBitmap.getHeight(), grayPaint);

        return seatBitmap;
    }

    /**
     * Fills a size×size bitmap with white, then stretches the drawable over its full bounds.
     */
    private Bitmap drawableToBitmap(Drawable drawable, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        Rect rect = new Rect((int) 0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawRect(rect, whitePaint);

        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Stores the seat on the selected traveller and rebuilds the whole map, so the highlight moves
     * to the new seat.
     */
    private void onSeatChosen(TSeat seat) {
        personSpinner.getItem().seat = seat;
        drawCoachMap(coachSpinner.getContext(), coachSpinner.getItem());
    }

    /**
     * A new coach invalidates any seat from the old one. The traveller gets an empty placeholder
     * seat, and the seat list is reloaded with that placeholder at index 0 before the map is
     * redrawn.
     */
    private void onCoachChosen(TCoach coach) {
        personSpinner.getItem().coach = coach;
        personSpinner.getItem().seat = TSeat.createEmptySeat("");
        List<TSeat> seats = coach.getAvailableSeats();
        seats.add(0, TSeat.createEmptySeat(""));
        seatSpinner.setItems(seats);
        drawCoachMap(personSpinner.getContext(), coach);
    }

    /**
     * Brings the coach and seat spinners in line with the chosen traveller. Seat labels are
     * recomputed relative to this traveller's id, so seats held by others can be told apart from
     * this traveller's own.
     */
    private void onPersonChosen(TrainPerson person) {
        coachSpinner.selectItem(person.coach);
        seatSpinner.setLabelProvider(this, person.id);
        List<TSeat> seats = person.coach.getAvailableSeats();
        seats.add(0, TSeat.createEmptySeat(""));
        seatSpinner.setItems(seats);
        seatSpinner.selectItem(person.seat);
        drawCoachMap(seatSpinner.getContext(), person.coach);
    }

    /**
     * Stops at the first traveller who has no coach, or who has an EMPTY seat in a NORMAL coach,
     * and shows a snackbar naming them. Coaches of any other type pass without a seat. Only when
     * all travellers pass is the listener called and the dialog dismissed.
     */
    private void onSaveClicked(View view) {
        if (getContext() == null || listener == null) return;
        for (TrainPerson person : persons) {
            if (person.coach == null) {
                showError(getString(R.string.err_choose_coach, person.getNameFull()));
                return;
            }
            if (person.coach.coachType == TCoach.CoachType.NORMAL && person.seat.type == TSeat.Type.EMPTY) {
                showError(getString(R.string.err_choose_seat, person.getNameFull()));
                return;
            }
        }
        listener.onSeatsChosen(persons);
        dismiss();
    }

    /**
     * x and y are the tap position reported by ImageViewTouch. Only seats returned by getFreeSeats
     * for the current traveller are tested, and the loop visits each of them. A seat hit by the
     * tap either becomes this traveller's seat or, if it already was, is cleared.
     */
    private void onSeatMapTouch(MotionEvent event, int x, int y) {
        if (coachSpinner.getItem() == null) return;
        if (personSpinner.getItem() == null) return;
        if (getContext() == null) return;

        Paint transparentPaint = new Paint();
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        for (TSeat seat : coachSpinner.getItem().getFreeSeats(persons, personSpinner.getItem())) {
            if (!seat.containsPoint(x, y)) continue;

            // Redraw the previously chosen seat without its highlight
            if (personSpinner.getItem().seat != null) {
                // Drawing a fresh tile over the old bounds erases the translucent highlight
                // without rebuilding the whole map.
                Bitmap seatBitmap = createSeatBitmap(getContext(), personSpinner.getItem().seat);
                seatMapCanvas.drawBitmap(seatBitmap, null, personSpinner.getItem().seat.getBounds(), transparentPaint);
            }

            // Tapping the already chosen seat clears the choice
            if (seat.equals(personSpinner.getItem().seat)) {
                personSpinner.getItem().seat = TSeat.createEmptySeat("");
                List<TSeat> seats = coachSpinner.getItem().getAvailableSeats();
                seats.add(0, TSeat.createEmptySeat(""));
                seatSpinner.setItems(seats);
            } else {
                // Highlights the new seat straight onto the current map bitmap. The seat spinner
                // is then reloaded with a placeholder first and pointed at this seat.
                seatMapCanvas.drawRect(seat.getBounds(), freeSeatPaint);
                personSpinner.getItem().seat = seat;
                List<TSeat> seats = coachSpinner.getItem().getAvailableSeats();
                seats.add(0, TSeat.createEmptySeat(""));
                seatSpinner.setItems(seats);
                seatSpinner.selectItem(seat);
            }
            seatMapView.invalidate();
        }
    }

    /**
     * Orders coaches by servicePointName. It is used to sort the coach spinner.
     */
    private static int compareCoaches(TCoach a, TCoach b) {
        return a.servicePointName.compareTo(b.servicePointName);
    }

    /**
     * Draws the initial map, then registers the listeners. The selections made in onCreateView
     * therefore happen before any handler is registered.
     */
    private void bindListeners() {
        if (coachSpinner.getItem() != null) {
            drawCoachMap(coachSpinner.getContext(), coachSpinner.getItem());
        }
        personSpinner.setOnSelectListener(personSelectListener);
        coachSpinner.setOnSelectListener(coachSelectListener);
        seatSpinner.setOnSelectListener(seatSelectListener);
    }

    /**
     * These argument keys are read back in onCreate.
     */
    public static SeatPickerDialog newInstance(ArrayList<TrainPerson> persons, TripSegment travelStep) {
        SeatPickerDialog fragment = new SeatPickerDialog();

        Bundle args = new Bundle();
        args.putParcelableArrayList("argPersons", persons);
        args.putParcelable("argTravelStep", travelStep);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Creates a coach.width × coach.height bitmap and fills it white. It draws a centered header
     * line, places each seat tile at its left/top, overlays traveller highlights, and shows the
     * result fitted to the screen.
     */
    private void drawCoachMap(Context context, TCoach coach) {
        Paint transparentPaint = new Paint();
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        Bitmap seatMapBitmap = Bitmap.createBitmap(coach.width, coach.height, Bitmap.Config.ARGB_8888);
        seatMapCanvas = new Canvas(seatMapBitmap);

        Paint whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        Rect rect = new Rect((int) 0, 0, seatMapBitmap.getWidth(), seatMapBitmap.getHeight());
        seatMapCanvas.drawRect(rect, whitePaint);

        String servicePointName = " Coach: " + coach.servicePointName + " ";
        String coachClassName = " Class: " + coach.coachClassName + " ";

        // Scale the header text so the longer line fits the coach width
        int maxNameLength = Math.max(servicePointName.length(), coachClassName.length());
        // Example: servicePointName "5" gives " Coach: 5 " (10 chars), and class "First" gives "
        // Class: First " (14 chars). A width of 700 then yields textSize 50, drawn centered at x
        // 350 with its baseline at y 75.
        float textSize = (float) coach.width / maxNameLength;
        Paint textPaint = new Paint();
        textPaint.setColor(AppSettings.getInstance().getPrimaryDarkColor());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        seatMapCanvas.drawText(servicePointName + coachClassName,
                coach.width / 2f, 1.5f * textSize,
                textPaint);

        for (TSeat seat : coach.seats) {
            Bitmap seatBitmap = createSeatBitmap(context, seat);
            seatMapCanvas.drawBitmap(seatBitmap, null, new Rect(
                    (int) seat.left,
                    (int) seat.top,
                    seatBitmap.getWidth() + (int) seat.left,
                    seatBitmap.getHeight() + (int) seat.top), transparentPaint);
        }

        // Highlight seats already taken by the travellers in this coach
        for (TrainPerson person : persons) {
            // A traveller counts as being in this coach when the servicePointName matches, not by
            // object identity, and only once a seat is set.
            if (person.coach != null && coach.servicePointName.equals(person.coach.servicePointName) && person.seat != null) {
                // The traveller being edited gets freeSeatPaint, and everyone else in the coach
                // gets otherSeatPaint.
                if (person.equals(personSpinner.getItem())) {
                    seatMapCanvas.drawRect(person.seat.getBounds(), freeSeatPaint);
                } else {
                    seatMapCanvas.drawRect(person.seat.getBounds(), otherSeatPaint);
                }
            }
        }

        seatMapView.setDisplayType(ImageDisplayConfig.DisplayType.FIT_TO_SCREEN);
        seatMapView.setImageBitmap(seatMapBitmap);
    }

    /**
     * Runs 100ms after the view is created. It enables pinch scaling, disables double-tap and
     * quick scale, and hooks single taps to seat selection before posting bindListeners to the
     * main thread.
     */
    private void setupSeatMapView() {
        if (getContext() == null) return;
        seatMapView.setDoubleTapEnabled(false);
        seatMapView.setScaleEnabled(true);
        seatMapView.setQuickScaleEnabled(false);
        seatMapView.setSingleTapListener(seatMapTouchListener);
        AppUtils.runOnMainThread(this::bindListeners);
    }

    /**
     * Anchored on the save button. If the view is not built yet, the message is dropped.
     */
    private void showError(String message) {
        if (saveButton != null) {
            SnackbarHelper.make(saveButton, message, -1).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSeatsChosenListener) {
            listener = (OnSeatsChosenListener) context;
        } else if (getParentFragment() instanceof OnSeatsChosenListener) {
            listener = (OnSeatsChosenListener) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName()
                    + " can be attached only to "
                    + OnSeatsChosenListener.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MainDialogWide);
        // The travellers and the trip segment come only from the arguments set by newInstance.
        if (getArguments() != null) {
            persons = getArguments().getParcelableArrayList("argPersons");
            travelStep = ((TripSegment) getArguments().getParcelable("argTravelStep"));
        }
        setStyle(STYLE_NO_TITLE, R.style.MainDialogWide);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fills the spinners from the arguments. Coaches come from travelStep.getNormalCoaches()
        // sorted by name, and the coach spinner selects the first traveller's coach. The seat list
        // gets an empty placeholder at index 0, and a seat is preselected only when the traveller
        // already has a non-EMPTY one.
        View view = inflater.inflate(R.layout.dialog_coach, container, false);

        seatMapView = view.findViewById(R.id.d_coach_image);
        personSpinner = (SpinnerTrainPerson) view.findViewById(R.id.d_coach_person);
        personSpinner.setItems(persons);

        coachSpinner = (SpinnerTCoach) view.findViewById(R.id.d_coach_coach);
        coachSpinner.setItemsSorted(travelStep.getNormalCoaches(), SeatPickerDialog::compareCoaches);
        coachSpinner.selectItem(personSpinner.getItem().coach);

        seatSpinner = (SpinnerTSeat) view.findViewById(R.id.d_coach_seat);
        seatSpinner.setLabelProvider(this, personSpinner.getItem().id);
        List<TSeat> seats = coachSpinner.getItem().getAvailableSeats();
        seats.add(0, TSeat.createEmptySeat(""));
        seatSpinner.setItems(seats);
        if (personSpinner.getItem().seat.type != TSeat.Type.EMPTY) {
            seatSpinner.selectItem(personSpinner.getItem().seat);
        }

        CommonButtonLightAccent buttonCancel = (CommonButtonLightAccent) view.findViewById(R.id.d_coach_btn_cancel);
        buttonCancel.setOnClickListener(v -> SeatPickerDialog.this.dismiss());

        saveButton = (CommonButtonLight) view.findViewById(R.id.d_coach_btn_save);
        saveButton.setOnClickListener(saveClickListener);

        freeSeatPaint = new Paint();
        // An alpha of 176 out of 255 keeps the overlay translucent. DARKEN keeps the darker value
        // per channel, so the seat number and icon stay visible under the tint.
        freeSeatPaint.setARGB(176, 128, 255, 128);
        freeSeatPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        otherSeatPaint = new Paint();
        otherSeatPaint.setARGB(176, 128, 128, 255);
        otherSeatPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));

        // The map setup is deferred by a posted delay rather than run while the view is being
        // inflated.
        view.postDelayed(this::setupSeatMapView, 100);

        return view;
    }

    @Override
    public void onDetach() {
        // Clearing the listener makes onSaveClicked return early after detach.
        super.onDetach();
        listener = null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /**
     * Returns the name of the traveller holding the seat and whether that traveller
     * is the one with the given id; a free seat yields an empty name and true.
     */
    @Override
    public NullSafePair<String, Boolean> computeLabel(TSeat seat, String personId) {
        String name = "";
        boolean isBeingEdited = true;
        // The first traveller whose seat equals the given seat decides the label. The loop stops
        // there, so any later duplicates are ignored.
        for (TrainPerson person : persons) {
            if (seat.equals(person.seat)) {
                name = person.getNameFull();
                isBeingEdited = person.id.equals(personId);
                break;
            }
        }
        return NullSafePair.of(name, isBeingEdited);
    }
}
