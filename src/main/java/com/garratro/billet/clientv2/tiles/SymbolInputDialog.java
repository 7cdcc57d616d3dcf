/*
 * Dialog that takes a single emoji-like symbol from the user and draws it as a square red outline
 * bitmap whose size is set through newInstance. EmojiSpanWatcher cuts the typed text down to one
 * symbol each time it changes. The add button turns that text into a bitmap, dismisses the dialog
 * and hands the bitmap to the host's SymbolListener. The host, an activity or parent fragment, is
 * resolved in onAttach. The keyboard is shown on resume and hidden on pause.
 */
package com.garratro.billet.clientv2.tiles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.EmojiSpan;

import app.util.AppUtils;

import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.MessageBar;

import enr.transit.maf.R;

public class SymbolInputDialog extends AppCompatDialogFragment {

    private final View.OnClickListener addClickListener = this::generateSymbol;
    private MessageBar messageBar;
    private EditText inputField;
    /**
     * Side length in pixels of the output bitmap and the base for the text size; it comes from the
     * arguments.
     */
    private int symbolSize;
    private SymbolListener listener;

    private void dismissDialog(View v) {
        dismiss();
    }

    /**
     * Runs through inputField.post from onResume, so it executes after the current main-thread
     * work; the manager is null-checked before the keyboard is requested.
     */
    private void requestInputFocus() {
        inputField.requestFocus();
        InputMethodManager imm = (InputMethodManager) inputField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static SymbolInputDialog newInstance(int symbolSize) {
        Bundle args = new Bundle();
        args.putInt("argSize", symbolSize);
        SymbolInputDialog fragment = new SymbolInputDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Draws the field's text as a red stroked glyph, centred in a new symbolSize square, scaled so
     * its larger measured side fits the target text size.
     */
    private void generateSymbol(View v) {
        if (getContext() == null) {
            return;
        }
        String symbol = inputField.getText().toString();
        // Empty input is reported in the message bar, and the dialog stays open.
        if (symbol.length() == 0) {
            messageBar.setText("Enter symbol");
            return;
        }

        Bitmap bitmap = Bitmap.createBitmap(symbolSize, symbolSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        // Starts 20 px below the bitmap side and is then rescaled so the symbol's larger measured
        // side matches this value.
        int textSize = symbolSize - 20;
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setStrokeWidth(AppUtils.dpToPx(getContext(), 1));
        paint.setStyle(Paint.Style.STROKE);

        Rect measureRect = new Rect();
        paint.getTextBounds(symbol, 0, symbol.length(), measureRect);
        // With symbolSize 120, textSize is 100; bounds 80 wide and 50 high give a rate of 1.25 and
        // a final size of 125, which brings the larger side to about 100 px.
        final float rate = textSize / (float) Math.max(measureRect.height(), measureRect.width());
        paint.setTextSize(textSize * rate);

        // descent() is positive and ascent() negative, so height is the full line height. y puts
        // the baseline where that line is centred: for ascent -90, descent 20 and a 120 px bitmap,
        // y = 60 + 55 - 20 = 95.
        float height = paint.descent() - paint.ascent();
        float y = (bitmap.getHeight() / 2.0f) + (height / 2.0f) - paint.descent();

        // The paint is centre-aligned, so half the width centres the glyph horizontally.
        canvas.drawText(symbol, bitmap.getWidth() / 2.0f, y, paint);

        // The dialog is dismissed first, and the bitmap is delivered after that.
        dismiss();
        listener.onSymbolCreated(bitmap);
    }

    /**
     * The host activity is tried first, then the parent fragment; any other host throws, so
     * listener is set from here until onDetach.
     */
    @Override
    public void onAttach(Context context) {
        Object listenerCandidate = context;
        super.onAttach(context);
        if (!(context instanceof SymbolInputDialog.SymbolListener)) {
            if (getParentFragment() instanceof SymbolInputDialog.SymbolListener) {
                listenerCandidate = getParentFragment();
            } else {
                throw new RuntimeException(
                        getClass().getSimpleName()
                                + " can be attached only to "
                                + SymbolInputDialog.SymbolListener.class.getSimpleName()
                                + " implementation.");
            }
        }
        listener = (SymbolInputDialog.SymbolListener) listenerCandidate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MainDialog);
        if (getArguments() != null) {
            symbolSize = getArguments().getInt("argSize");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent because the view becomes the dialog's content; the lint
        // suppression covers this.
        View root = inflater.inflate(R.layout.dialog_input_symbol, null);
        messageBar = root.findViewById(R.id.common_msg_error);
        // The watcher only trims text once EmojiCompat has loaded; until then, input stays as
        // typed.
        EmojiCompat.init(root.getContext());
        inputField = root.findViewById(R.id.d_input_symbol_desc);
        inputField.addTextChangedListener(new EmojiSpanWatcher());
        CommonButtonLight send = root.findViewById(R.id.d_input_symbol_btn_add);
        send.setOnClickListener(addClickListener);
        CommonButtonLightAccent cancel = root.findViewById(R.id.d_input_symbol_btn_cancel);
        cancel.setOnClickListener(this::dismissDialog);

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no callback reaches a detached host.
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard that requestInputFocus showed.
        AppUtils.hideKeyboard(inputField);
    }

    @Override
    public void onResume() {
        super.onResume();
        inputField.post(this::requestInputFocus);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /**
     * Implemented by the host activity or parent fragment; see onAttach.
     */
    interface SymbolListener {
        void onSymbolCreated(Bitmap bitmap);
    }


    /**
     * Reduces the input to a single emoji: trailing surrogate characters after the last
     * recognised emoji span, otherwise the last recognised emoji, otherwise nothing.
     */
    private class EmojiSpanWatcher implements TextWatcher {

        /**
         * Set just before the watcher replaces the text itself, so the callback caused by that
         * replacement is skipped once.
         */
        private boolean skipChange = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @SuppressLint("CheckResult")
        @Override
        public void afterTextChanged(final Editable s) {
            if (skipChange) {
                skipChange = false;
                return;
            }
            if (s.length() == 0) {
                return;
            }
            // Without a loaded EmojiCompat no spans can be found, so the text is left unchanged.
            if (!EmojiCompat.isConfigured()
                    || EmojiCompat.get().getLoadState() != EmojiCompat.LOAD_STATE_SUCCEEDED) {
                return;
            }
            final EmojiCompat emoji = EmojiCompat.get();
            // Marks every emoji across the whole text with an EmojiSpan, with no limit on how
            // many.
            emoji.process(s, 0, s.length(), Integer.MAX_VALUE, 1);
            EmojiSpan[] spans = s.getSpans(0, s.length(), EmojiSpan.class);
            EmojiSpan lastSpan = null;
            int lastEnd = 0;
            // Tracks the span that starts last and the furthest end reached by any span.
            for (EmojiSpan span : spans) {
                if (lastSpan == null || s.getSpanStart(lastSpan) < s.getSpanStart(span)) {
                    lastSpan = span;
                }
                if (s.getSpanEnd(span) > lastEnd) {
                    lastEnd = s.getSpanEnd(span);
                }
            }
            // Text after the last emoji keeps only its surrogate chars, such as half of a pair the
            // processor did not recognise. If there are any, they replace the whole text.
            if (lastEnd < s.length()) {
                String modified = s.toString().substring(lastEnd, s.length());
                final StringBuilder sb = new StringBuilder();
                for (char c : modified.toCharArray()) {
                    if (Character.isSurrogate(c)) {
                        sb.append(c);
                    }
                }
                String replacement = sb.toString();
                if (replacement.length() > 0) {
                    skipChange = true;
                    s.replace(0, s.length(), replacement);
                    return;
                }
            }
            // Otherwise the text becomes just the last emoji, or empty if none was found: "ab" is
            // cleared, and "a", an emoji, "b" becomes just that emoji.
            skipChange = true;
            if (lastSpan == null) {
                s.replace(0, s.length(), "");
            } else {
                String replacement = s.subSequence(s.getSpanStart(lastSpan), s.getSpanEnd(lastSpan)).toString();
                s.replace(0, s.length(), replacement);
            }
        }
    }
}
