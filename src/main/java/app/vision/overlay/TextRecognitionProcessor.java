/*
 * Runs on-device text recognition on camera frames and looks for text blocks containing a match of
 * the given regular expression. Matching blocks are outlined, and the first match stamps
 * firstMatchTime and vibrates. Once a frame matches more than 500ms after that, the processor
 * blanks the overlay to black, stops, and sends only the matched substring to the listener.
 */
package app.vision.overlay;

import android.graphics.Color;

import app.util.AppUtils;

import com.garratro.billet.clientv2.control.GraphicOverlay;
import com.garratro.billet.commonlib.App;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

public class TextRecognitionProcessor extends VisionProcessorBase<Text> {

    private final TextRecognizer textRecognizer;
    private final TextMatchListener matchListener;
    private final Pattern pattern;
    private TextBoxGraphic currentBox;
    private long firstMatchTime;

    public TextRecognitionProcessor(TextMatchListener listener, String prefix) {
        textRecognizer = TextRecognition.getClient(
                new TextRecognizerOptions.Builder()
                        .build());
        // prefix is compiled as a regex, so an invalid pattern throws PatternSyntaxException here,
        // and regex characters in it are not taken literally.
        pattern = Pattern.compile(prefix);
        matchListener = listener;
    }

    @Override
    protected Task<Text> detectInImage(InputImage image) {
        return textRecognizer.process(image);
    }

    @Override
    protected void onFailure(Exception e) {
        AppUtils.logDebug("----- OCR FAILED " + e);
    }

    @Override
    public void stop() {
        super.stop();
        textRecognizer.close();
    }

    @Override
    protected void processResult(Text results, GraphicOverlay graphicOverlay) {
        for (Text.TextBlock block : results.getTextBlocks()) {
            final String text = block.getText();
            Matcher m = pattern.matcher(text);
            // find() searches anywhere in the block; for example, pattern "\d{6}" on "No 123456 A"
            // matches "123456".
            if (m.find()) {
                currentBox = new TextBoxGraphic(graphicOverlay, block);
                graphicOverlay.add(currentBox);
                if(firstMatchTime == 0){
                    firstMatchTime = new Date().getTime();
                    AppUtils.vibrate(App.getContext(),200);
                }
                // The deadline is checked only on frames with a match, and firstMatchTime is never
                // reset, so a match seen long after the first one ends the scan at once.
                if(((new Date()).getTime() - firstMatchTime) > 500){
                    if(currentBox != null){
                        currentBox.setTextBox(null);
                    }
                    graphicOverlay.clear();
                    graphicOverlay.setBackgroundColor(Color.BLACK);
                    stop();
                    // Only this block's first match, found by m.find() above, is returned.
                    matchListener.onTextMatched(text.substring(m.start(), m.end()));
                    return;
                }
            }
        }
    }

    public interface TextMatchListener {
        void onTextMatched(String text);
    }
}
