package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;

import com.google.zxing.WriterException;

import app.core.CurrencyUnit;
import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shows a QR code with an optional title and bottom text while a bar view spins. The host is told
 * the dialog is loading from onStart until onStop.
 */
public class QrDialog extends AppCompatDialogFragment {

	public interface QrListener {
		void onLoadingChanged(boolean loading);
	}

	private QrListener listener;
	private View barsView;
	private String title;
	private String qrContent;
	private String bottomText;

	/**
	 * Builds the title from the stored event: amount with the fare on its own line, date and time
	 * in the default locale, then transport type with vehicle id, then service name. The short
	 * fare name wins over the full one.
	 */
	private static String buildEventTitle(EventEntry e, Context context) {
		String date = new SimpleDateFormat("dd MMM", Locale.getDefault()).format(e.getTerminalDate());
		String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(e.getTerminalDate());
		String amount = LocaleFormats.formatAmount(CurrencyUnit.of(e.getAmountCurrency()), e.getAmount());

		String fareName = null;
		if (!TextUtils.isEmpty(e.fareShortName)) {
			fareName = e.fareShortName;
		} else {
			fareName = e.getFareName();
		}

		if (!TextUtils.isEmpty(fareName)) {
			amount += "\n" + fareName;
		}

		String route = "";
		String transportType;
		if (AppSettings.getInstance().isFirstTransportType(e.transportType)) {
			transportType = context.getString(R.string.name_template_bus);
		} else if (AppSettings.getInstance().isSecondTransportType(e.transportType)) {
			transportType = context.getString(R.string.name_template_trolley);
		} else if (AppSettings.getInstance().isThirdTransportType(e.transportType)) {
			transportType = context.getString(R.string.name_template_tram);
		} else {
			transportType = "";
		}

		// regId is preferred over depId. When both are empty, no id and no trailing line break are
		// added.
		String name = TextUtils.isEmpty(e.regId) ? e.depId : e.regId;
		if (!TextUtils.isEmpty(name)) {
			transportType += " " + name + "\n";
		}

		String cardName = e.getServiceName();
		String result = context.getString(R.string.d_event_qr_title, amount, date, time, transportType, cardName);

		if (!TextUtils.isEmpty(route)) {
			result += "\n" + context.getString(R.string.d_event_qr_title_bus, route);
		}

		return result;
	}

	public static QrDialog newInstance(String title, String qrContent, String bottomText) {
		QrDialog d = new QrDialog();

		Bundle args = new Bundle();
		args.putString("argTitle", title);
		args.putString("argQr", qrContent);
		args.putString("argBottom", bottomText);
		d.setArguments(args);

		return d;
	}

	/**
	 * The title is built once, at creation, from the EventEntry with this id; the entry must
	 * exist, since buildEventTitle reads it without a null check.
	 */
	public static QrDialog newInstanceForEvent(Context context, long id, String qrContent, String bottomText) {
		QrDialog d = new QrDialog();
		EventEntry entry = App.getBoxStore().boxFor(EventEntry.class).get(id);
		Bundle args = new Bundle();
		args.putString("argTitle", buildEventTitle(entry,context));
		args.putString("argQr", qrContent);
		args.putString("argBottom", bottomText);
		d.setArguments(args);

		return d;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (context instanceof QrListener) {
			listener = (QrListener) context;
		} else if (getParentFragment() instanceof QrListener) {
			listener = (QrListener) getParentFragment();
		} else {
			throw new RuntimeException(getClass().getSimpleName() +
					" can be attached only to " + QrListener.class.getSimpleName() + " implementation.");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NO_TITLE, R.style.MainDialogWide);
		if (getArguments() != null) {
			title = getArguments().getString("argTitle");
			qrContent = getArguments().getString("argQr");
			bottomText = getArguments().getString("argBottom");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_simple_qr, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();

		// listener is non-null here because onAttach throws otherwise. onStart and onStop always
		// send a matching true/false pair.
		listener.onLoadingChanged(true);
	}

	@Override
	public void onStop() {
		super.onStop();

		listener.onLoadingChanged(false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// title
		TextView txt = view.findViewById(R.id.d_event_qr_title);
		// Only null hides the title; an empty string still shows an empty view. The same applies
		// to bottomText.
		if (title != null) {
			txt.setText(title);
		} else {
			txt.setVisibility(View.GONE);
		}

		// close button
		view.findViewById(R.id.d_event_qr_btn_close).setOnClickListener(this::onCloseClick);

		// bottom text
		txt = view.findViewById(R.id.d_event_qr_txt_bottom);
		if (bottomText != null) {
			txt.setText(bottomText);
		} else {
			txt.setVisibility(View.GONE);
		}

		barsView = view.findViewById(R.id.c_qr_bars);

		// A value of 16 leaves the layout's width untouched. Any other value is converted from dp
		// to pixels and replaces it.
		if (AppSettings.getInstance().getQrReceiptBarWidth() != 16) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) barsView.getLayoutParams();
			params.width = AppUtils.dpToPx(requireContext(), AppSettings.getInstance().getQrReceiptBarWidth());
			barsView.setLayoutParams(params);
		}

		// qr
		ImageView img = view.findViewById(R.id.d_event_qr_qr);
		// The bars only spin when encoding succeeds. On failure, a warning icon replaces the QR
		// and the bars stay still.
		try {
			img.setImageBitmap(AppUtils.createQrBitmap(qrContent, 768));

			startBarsAnimation();
		} catch (WriterException e) {
			img.setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.ic_warning_red_32dp));
		}
	}

	private void onCloseClick(View v) {
		dismiss();
	}

	private void startBarsAnimation() {
		// One full turn about the view's centre every 600 ms, at constant speed, repeated until
		// the view is gone.
		Animation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(600);
		rotate.setRepeatMode(Animation.RESTART);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());

		barsView.startAnimation(rotate);
	}
}
