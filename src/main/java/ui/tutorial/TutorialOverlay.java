package ui.tutorial;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garratro.billet.commonlib.model.settings.AppSettings;

import java.util.ArrayDeque;
import java.util.Queue;

import app.tips.TipOverlay;
import app.util.AppUtils;
import tipanimation.DefaultEnterBuilder;
import tipanimation.DefaultExitAnimator;
import tipcontent.TipContent;
import tiplayout.HorizontalPlacement;
import tiplayout.VerticalPlacement;
import tipshape.RectShape;

/**
 * A step-by-step help over a screen (the tiles and the tile editor): each step highlights a view
 * with its text; a tap shows the next step, until none is left. The host hears when the help is
 * shown and when it ends, if it is a TutorialListener.
 */
public class TutorialOverlay {

    /** The screen that hosts the help, told when it starts and ends. */
    public interface TutorialListener {
        void onShown();

        void onDismissed();
    }

    private static final class Step {
        final View target;
        final String text;
        final int padding;

        Step(View target, String text, int padding) {
            this.target = target;
            this.text = text;
            this.padding = padding;
        }
    }

    private final ViewGroup container;
    private final Queue<Step> steps = new ArrayDeque<>();
    private TipOverlay current;
    private TutorialListener listener;

    public TutorialOverlay(ViewGroup container) {
        this.container = container;
    }

    public void setListener(TutorialListener listener) {
        this.listener = listener;
    }

    public void addStep(View target, String text, int padding) {
        steps.add(new Step(target, text, padding));
    }

    /** True while no step is shown. */
    public boolean isIdle() {
        return current == null;
    }

    public void start() {
        if (current != null || steps.isEmpty()) {
            return;
        }
        if (listener != null) {
            listener.onShown();
        }
        showNext();
    }

    /** Ends the help at once, dropping the steps left. */
    public void stop() {
        steps.clear();
        if (current != null) {
            current.remove();
            current = null;
            if (listener != null) {
                listener.onDismissed();
            }
        }
    }

    private void showNext() {
        Step step = steps.poll();
        if (step == null) {
            current = null;
            if (listener != null) {
                listener.onDismissed();
            }
            return;
        }
        int accent = AppSettings.getInstance().getAccentColor();
        current = new TipOverlay(container)
                .setTarget(step.target, new RectShape(), false, step.padding)
                .setOverlayColor(Color.argb(208, Color.red(accent), Color.green(accent), Color.blue(accent)))
                .setAnimators(new DefaultEnterBuilder().build(), new DefaultExitAnimator())
                .setContent(new TextContent(step.text), new VerticalPlacement(), new HorizontalPlacement())
                .setOnDismissed(this::showNext);
        current.show();
    }

    /** A step's text, white on the dimmed layer. */
    private static final class TextContent extends TipContent {
        private final String text;

        TextContent(String text) {
            this.text = text;
        }

        @Override
        public View createView(Context context, TipOverlay overlay, ViewGroup parent) {
            TextView view = new TextView(context);
            int padding = AppUtils.dpToPx(context, 16);
            view.setPadding(padding, padding, padding, padding);
            view.setTextColor(Color.WHITE);
            view.setText(text);
            return view;
        }
    }
}
