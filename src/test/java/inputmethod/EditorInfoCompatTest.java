/*
 * EditorInfoCompat stores surrounding text and content MIME types on an EditorInfo. With
 * initialSelStart 6 and initialSelEnd 11 set first, "hello world" yields selected text "world"
 * and, asking for 10 characters before the cursor, only the 6 that exist, "hello ".
 */
package inputmethod;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EditorInfoCompatTest {
    @Test
    public void surroundingTextAndMimeTypesReachTheEditorInfo() {
        EditorInfo info = new EditorInfo();
        info.initialSelStart = 6;
        info.initialSelEnd = 11;
        EditorInfoCompat.setSurroundingText(info, "hello world", 0);
        EditorInfoCompat.setContentMimeTypes(info, new String[]{"image/png"});

        assertEquals("world", info.getInitialSelectedText(0).toString());
        assertEquals("hello ", info.getInitialTextBeforeCursor(10, 0).toString());
        assertEquals("image/png", info.contentMimeTypes[0]);
    }
}
