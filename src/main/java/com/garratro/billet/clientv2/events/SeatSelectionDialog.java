/*
 * Lets each passenger in a party pick one seat on a coach map, by tapping the drawn map or through
 * a seat spinner, and returns the finished list to the host. newInstance stores the passengers,
 * seat-map payload, price and banner as arguments, and onCreate reads them back. onCreateView ties
 * every passenger to the payload's seat map, clears their seats and fills both spinners. A delayed
 * setupCoachImage then installs the tap handler and runs bindSpinners, which draws the map and
 * attaches the spinner listeners. drawCoach replaces the shared seatCanvas each time it runs, and
 * onCoachTap paints on that canvas.
 */
package com.garratro.billet.clientv2.events;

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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;
import app.util.LocaleFormats;
import app.util.NullSafePair;

import com.garratro.billet.clientv2.control.SpinnerTSeat;
import com.garratro.billet.commonlib.bitmapzoom.ImageDisplayConfig;
import com.garratro.billet.commonlib.bitmapzoom.ImageViewTouch;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.LabeledSpinner;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.dtotrain.TSeat;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;

public class SeatSelectionDialog
		extends AppCompatDialogFragment
		implements SpinnerTSeat.SeatLabelProvider {
	/**
	 * Canvas over the bitmap now shown in coachImage; every drawCoach call recreates it, and
	 * onCoachTap draws on it directly.
	 */
	private Canvas seatCanvas;
	private SpinnerDemoPerson personSpinner;
	private SpinnerTSeat seatSpinner;
	/**
	 * Seat map of the travel step, set in onCreateView; drawing and tapping depend on onCreateView
	 * having run first.
	 */
	private SeatMap coachLayout = null;
	private ImageViewTouch coachImage;
	private MessageBar errorBar;
	private Paint unavailablePaint;
	private Paint selectedPaint;
	private CommonButtonLight saveButton;
	private String banner;
	/**
	 * Passengers read from the arguments; taps and spinner picks change their seat fields in
	 * place, and save hands this same list to the listener.
	 */
	private List<PassengerInfo> persons;
	private SeatMapPayload travelStep;
	private double price;
	private SeatSelectionListener listener;
	private final LabeledSpinner.OnSelectListener<TSeat> seatSelectListener //
			= this::onSeatPicked;
	private final LabeledSpinner.OnSelectListener<PassengerInfo> personSelectListener //
			= this::onPersonSelected;
	private final View.OnClickListener saveClickListener //
			= view -> {
		if (getContext() != null) {
			if (listener != null) {
				for (PassengerInfo p : persons) {
					if (p.seat.type == TSeat.Type.EMPTY) {
						showError(getString(R.string.err_choose_seat, p.getFullName()));
						return;
					}
				}
				listener.onSeatsSelected(persons);
				this.dismiss();
			}
		}
	};
	private final ImageViewTouch.SingleTapListener tapListener //
			= this::onCoachTap;
	
	/**
	 * Builds a 64dp square tile for one seat: white background, seat number at top left, formatted
	 * price at bottom right only for available seats, a free or occupied 24dp icon, and a 1dp
	 * light grey border. The 20dp icon offset equals (64 - 24) / 2, so the icon sits in the
	 * centre.
	 */
	private Bitmap renderSeatBitmap(Context ctx, TSeat seat) {
		final int bitmapSize = AppUtils.dpToPx(ctx, 64);
		final int iconSize = AppUtils.dpToPx(ctx, 24);
		final int iconOffset = AppUtils.dpToPx(ctx, 20);
		final int fontSize = AppUtils.dpToPx(ctx, 12);
		final int padding = AppUtils.dpToPx(ctx, 4);
		final int strokeWidth = AppUtils.dpToPx(ctx, 1);
		Bitmap bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		Rect r = new Rect(0, 0, bitmapSize, bitmapSize);
		Canvas c = new Canvas(bitmap);
		c.drawRect(r, p);
		// Правильный paint для всех последущих манипуляций
		final Paint paint = new Paint();
		// SRC mode makes the icon's pixels replace the tile's pixels rather than blend with the
		// white beneath.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		paint.setAntiAlias(true);
		// Текст
		final Paint txtPaint = new Paint();
		txtPaint.setTextSize(fontSize);
		txtPaint.setAntiAlias(true);
		txtPaint.setTextAlign(Paint.Align.LEFT);
		if (seat.available) {
			txtPaint.setColor(Color.BLACK);
			// The baseline is padding + fontSize, so the number starts just inside the top edge:
			// with 4dp and 12dp the baseline sits 16dp down.
			c.drawText(seat.seatNumber, padding, padding + fontSize, txtPaint);
			final String fare = LocaleFormats.formatDecimal(seat.price, 2);
			txtPaint.setTextAlign(Paint.Align.RIGHT);
			// Right alignment puts the end of the price at the right padding, with its baseline at
			// the bottom padding.
			c.drawText(fare, bitmap.getWidth() - padding, bitmap.getHeight() - padding, txtPaint);
		} else {
			txtPaint.setColor(Color.BLACK);
			c.drawText(seat.seatNumber, padding, padding + fontSize, txtPaint);
		}
		// Иконка свободености
		final Drawable d = seat.available ? ContextCompat.getDrawable(ctx, R.drawable.ic_seat_free_24) : ContextCompat.getDrawable(ctx, R.drawable.ic_seat_occupied_24);
		Bitmap icon = drawableToBitmap(d, iconSize);
		c.drawBitmap(icon, null, new Rect(iconOffset, iconOffset, iconOffset + icon.getWidth(), iconOffset + icon.getHeight()), paint);
		// Рамка
		p = new Paint();
		p.setColor(Color.LTGRAY);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(strokeWidth);
		c.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), p);
		return bitmap;
	}
	
	/**
	 * Draws the drawable into an iconSize square over a white fill, stretched to the full square.
	 */
	private Bitmap drawableToBitmap(Drawable drawable, int iconSize) {
		Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		canvas.drawRect(new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), p);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
	
	/**
	 * A spinner pick, possibly the blank placeholder, goes to the passenger now shown in
	 * personSpinner; the whole map is then redrawn so the highlight moves.
	 */
	private void onSeatPicked(TSeat tSeat) {
		personSpinner.getItem().seat = tSeat;
		drawCoach(personSpinner.getContext(), coachLayout);
	}
	
	/**
	 * Switching passenger rebuilds the seat spinner: labels are worked out relative to this
	 * passenger's id, a blank placeholder goes in at index 0, the passenger's own seat is
	 * reselected, and the map is redrawn from the passenger's linked seat map.
	 */
	private void onPersonSelected(PassengerInfo item) {
		seatSpinner.setLabelProvider(this, item.id);
		List<TSeat> selectedSeats = item.linkedTicket.getSelectedSeats();
		selectedSeats.add(0, TSeat.createEmptySeat(""));
		seatSpinner.setItems(selectedSeats);
		seatSpinner.selectItem(item.seat);
		drawCoach(seatSpinner.getContext(), item.linkedTicket);
	}
	
	/**
	 * Checks the tapped point (i, i2) against each seat that freeSeatsExcluding returns for the
	 * current passenger. A hit first repaints the passenger's old seat as a plain tile. Tapping
	 * the seat the passenger already holds then sets it back to the placeholder; any other hit
	 * tints the new seat, assigns it and selects it in the spinner.
	 */
	private void onCoachTap(MotionEvent motionEvent, int i, int i2) {
		/** tap with no selected passenger */
		if (personSpinner.getItem() == null) {
			return;
		}
		if (getContext() == null) {
			return;
		}
		Paint p = new Paint();
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		List<TSeat> tSeats = coachLayout.freeSeatsExcluding(persons, personSpinner.getItem());
		for (TSeat tSeat : tSeats) {
			if (tSeat.containsPoint(i, i2)) {
				// if we already picked seat, than clear previous spot
				if (personSpinner.getItem().seat != null) {
					Bitmap bitmap1 = renderSeatBitmap(getContext(), personSpinner.getItem().seat);
					seatCanvas.drawBitmap(bitmap1, null, personSpinner.getItem().seat.getBounds(), p);
				}
				// and paint bitmap in new spot
				if (tSeat.equals(personSpinner.getItem().seat)) {
					personSpinner.getItem().seat = TSeat.createEmptySeat("");
					List<TSeat> selectedSeats = coachLayout.getSelectedSeats();
					selectedSeats.add(0, TSeat.createEmptySeat(""));
					seatSpinner.setItems(selectedSeats);
				} else {
					seatCanvas.drawRect(tSeat.getBounds(), selectedPaint);
					personSpinner.getItem().seat = tSeat;
					List<TSeat> selectedSeats = coachLayout.getSelectedSeats();
					selectedSeats.add(0, TSeat.createEmptySeat(""));
					seatSpinner.setItems(selectedSeats);
					seatSpinner.selectItem(tSeat);
				}
				// Changes were drawn straight onto seatCanvas, so the view must be invalidated to
				// show them.
				coachImage.invalidate();
			}
		}
	}
	
	private void onCancelClicked(View ignored) {
		dismiss();
	}
	
	/**
	 * Draws the map first and only then attaches the spinner listeners, so selections made before
	 * this point reach no handler.
	 */
	private void bindSpinners() {
		drawCoach(personSpinner.getContext(), coachLayout);
		personSpinner.setOnSelectListener(personSelectListener);
		seatSpinner.setOnSelectListener(seatSelectListener);
	}
	
	/**
	 * Puts the data into fragment arguments so that onCreate can read it back when the system
	 * recreates the fragment.
	 */
	public static SeatSelectionDialog newInstance(ArrayList<PassengerInfo> personsInParty, SeatMapPayload travelStep, double price, String banner) {
		final SeatSelectionDialog dialog = new SeatSelectionDialog();
		Bundle args = new Bundle();
		args.putParcelableArrayList("argPersons", personsInParty);
		args.putParcelable("argTravelStep", travelStep);
		args.putDouble("argPrice", price);
		args.putString("argBanner", banner);
		dialog.setArguments(args);
		return dialog;
	}
	
	/**
	 * Redraws the whole map into a new bitmap of coach.width by coach.height pixels and shows it
	 * fitted to the screen. Each seat gets its tile at (left, top). Then each passenger on the
	 * same sectorName who has a seat gets an overlay: selectedPaint for the passenger now in
	 * personSpinner, unavailablePaint for the rest.
	 */
	private void drawCoach(Context ctx, SeatMap coach) {
		final Paint p = new Paint();
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		/** Create canvas and fill it with white */
		Bitmap bitmap = Bitmap.createBitmap(coach.width, coach.height, Bitmap.Config.ARGB_4444);
		seatCanvas = new Canvas(bitmap);
		Paint p1 = new Paint();
		p1.setColor(Color.WHITE);
		p1.setStyle(Paint.Style.FILL_AND_STROKE);
		Rect r = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		seatCanvas.drawRect(r, p1);
		/** Prepare caption paint */
		final Paint freeSeatCaptionPaint = new Paint();
		final float verticalCaptionCapacity = Math.max(9, 9);
		// Text size is one ninth of the map width; a map 900 pixels wide gives 100.
		final float textSize = (float) coach.width / verticalCaptionCapacity;
		freeSeatCaptionPaint.setColor(AppSettings.getInstance().getPrimaryDarkColor());
		freeSeatCaptionPaint.setTextSize(textSize);
		freeSeatCaptionPaint.setTextAlign(Paint.Align.CENTER);
		/** Draw all free seats on canvas */
		for (TSeat s : coach.seats) {
			Bitmap seatBitmap = renderSeatBitmap(ctx, s);
			seatCanvas.drawBitmap(seatBitmap, null, new Rect(s.left, s.top, seatBitmap.getWidth() + s.left, seatBitmap.getHeight() + s.top), p);
		}
		/** If we already picked seats, than draw them in "picked" color */
		for (PassengerInfo p1xx : persons) {
			if (!coach.sectorName.equals(p1xx.linkedTicket.sectorName)) {
				continue;
			}
			if (p1xx.seat == null) {
				continue;
			}
			if (p1xx.equals(personSpinner.getItem())) {
				// DARKEN keeps the darker of the two pixels, so the white background takes the
				// tint while black text stays black.
				seatCanvas.drawRect(p1xx.seat.getBounds(), selectedPaint);
			} else {
				seatCanvas.drawRect(p1xx.seat.getBounds(), unavailablePaint);
			}
		}
		coachImage.setDisplayType(ImageDisplayConfig.DisplayType.FIT_TO_SCREEN);
		coachImage.setImageBitmap(bitmap);
	}
	
	/**
	 * Runs 100ms after the view is created and returns if the fragment has lost its context by
	 * then. Double tap and quick scale are turned off, pinch scaling stays on, and single taps go
	 * to onCoachTap.
	 */
	private void setupCoachImage() {
		if (getContext() == null) {
			return;
		}
		coachImage.setDoubleTapEnabled(false);
		coachImage.setScaleEnabled(true);
		coachImage.setQuickScaleEnabled(false);
		coachImage.setSingleTapListener(tapListener);
		
		AppUtils.runOnMainThread(this::bindSpinners);
		
	}
	
	private void showError(String errorMsg) {
		if (errorBar != null) {
			errorBar.setText(errorMsg);
		}
	}
	
	@Override public void onAttach(Context context) {
		super.onAttach(context);
		// Takes the result listener from the host activity, or else from the parent fragment, and
		// throws if neither implements SeatSelectionListener.
		final Object listenerGotcha = context instanceof SeatSelectionListener ? context : (getParentFragment() instanceof SeatSelectionListener ? getParentFragment() : null);
		if (listenerGotcha == null) {
			throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + SeatSelectionListener.class.getSimpleName() + " implementation.");
		} else {
			listener = (SeatSelectionListener) listenerGotcha;
		}
	}
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.MainDialogWide);
		if (getArguments() != null) {
			persons = getArguments().getParcelableArrayList("argPersons");
			travelStep = getArguments().getParcelable("argTravelStep");
			price = getArguments().getDouble("argPrice");
			banner = getArguments().getString("argBanner");
		}
		setStyle(STYLE_NO_TITLE, R.style.MainDialogWide);
	}
	
	@Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// Main
		final View v = inflater.inflate(R.layout.demo_dialog_seat, container, false);
		// Views
		errorBar = v.findViewById(R.id.common_msg_error);
		coachImage = v.findViewById(R.id.d_coach_image);
		TextView sectorBanner = v.findViewById(R.id.sector_banner);
		sectorBanner.setText(banner);
		// Bindings
		coachLayout = travelStep.seatMap;
		for (PassengerInfo p : persons) {
			p.linkedTicket = coachLayout;
			p.seat = TSeat.createEmptySeat("");
		}
		personSpinner = v.findViewById(R.id.d_coach_person);
		personSpinner.setItems(persons);
		personSpinner.setLabel("Choose attendee");
		seatSpinner = v.findViewById(R.id.d_coach_seat);
		seatSpinner.setLabel("Choose seat for selected attendee");
		// Relies on personSpinner having a current item as soon as its items are set.
		seatSpinner.setLabelProvider(this, personSpinner.getItem().id);
		
		List<TSeat> selectedSeats = coachLayout.getSelectedSeats();
		selectedSeats.add(0, TSeat.createEmptySeat(""));
		seatSpinner.setItems(selectedSeats);
		if (personSpinner.getItem().seat.type != TSeat.Type.EMPTY) {
			seatSpinner.selectItem(personSpinner.getItem().seat);
		}
		CommonButtonLightAccent cancelButton = v.findViewById(R.id.d_coach_btn_cancel);
		cancelButton.setOnClickListener(this::onCancelClicked);
		saveButton = v.findViewById(R.id.d_coach_btn_save);
		saveButton.setOnClickListener(saveClickListener);
		
		// Create paints for layer
		int color = AppSettings.getInstance().getAccentColor();
		// Picked seats get the accent colour at alpha 176 of 255; seats held by other passengers
		// get a mid grey at the same alpha.
		final int ALPHA_FOUR_FIFTHS = 176;
		int alphaColor = Color.argb(ALPHA_FOUR_FIFTHS, Color.red(color), Color.green(color), Color.blue(color));
		selectedPaint = new Paint();
		selectedPaint.setColor(alphaColor);
		selectedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
		unavailablePaint = new Paint();
		unavailablePaint.setARGB(176, 160, 160, 160);
		unavailablePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
		// Initialize all
		v.postDelayed(this::setupCoachImage, 100);
		return v;
	}
	
	@Override public void onDetach() {
		super.onDetach();
		listener = null;
	}
	
	@Override public String toString() {
		return getClass().getSimpleName();
	}
	
	/**
	 * Finds the first passenger holding the seat and returns their full name, plus whether that
	 * passenger's id equals personId. A seat nobody holds gives an empty name with true.
	 */
	@Override public NullSafePair<String, Boolean> computeLabel(TSeat seat, String personId) {
		String info = "";
		Boolean thisPersonsSeat = true;
		for (PassengerInfo person : persons) {
			if (seat.equals(person.seat)) {
				info = person.getFullName();
				thisPersonsSeat = person.id.equals(personId);
				break;
			}
		}
		return NullSafePair.of(info, thisPersonsSeat);
	}
	
	/**
	 * Host callback that Save calls with the passenger list once every passenger has a seat.
	 */
	public interface SeatSelectionListener {
		void onSeatsSelected(List<PassengerInfo> persons);
	}
}
