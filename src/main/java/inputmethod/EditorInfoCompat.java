package inputmethod;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.util.Preconditions;

/**
 * Helper for accessing features in {@link EditorInfo}.
 */
@SuppressLint("PrivateConstructorForUtilityClass")
public final class EditorInfoCompat {
    private static final String[] EMPTY_MIME_TYPES = new String[0];

    

    
    /**
     * Direction 0 tests for a low surrogate and is used at a start edge. Direction 1 tests for a
     * high surrogate and is used at an end edge. Any other direction returns false.
     * offsetFromStart must be a valid index into text.
     */
    private static boolean isSurrogateAt(CharSequence text, int offsetFromStart,
            int direction) {
        switch (direction) {
            case 0:
                return Character.isLowSurrogate(text.charAt(offsetFromStart));
            case 1:
                return Character.isHighSurrogate(text.charAt(offsetFromStart));
            default:
                return false;
        }
    }

    /**
     * Class and variation bits are compared together, so only text password, web password and
     * number password match. Visible-password text is not treated as a password.
     */
    private static boolean isPasswordInputType(int inputType) {
        final int variation =
                inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return variation
                == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || variation
                == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || variation
                == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    /**
     * Setter method for a list of MIME types the editor accepts as content.
     *
     * @param editorInfo The editor info.
     * @param contentMimeTypes an array of zero or more MIME types, such as
     *                         {@code new String[]{"image/png", "image/gif"}} when your editor
     *                         supports committing PNG and GIF images, or {@code null}.
     */
    public static void setContentMimeTypes(@NonNull EditorInfo editorInfo,
            @Nullable String[] contentMimeTypes) {
            editorInfo.contentMimeTypes = contentMimeTypes;
    }

    /**
     * Setter method for initial text surrounding the cursor as well as initial text selection
     * range.
     *
     * <p>On API 30 and later this is passed to
     * {@link EditorInfo#setInitialSurroundingSubText(CharSequence, int)}. Before that the text
     * is stored in {@link EditorInfo#extras}; it is left out for password fields or an invalid
     * selection and trimmed when longer than 2048 characters.</p>
     *
     * @param editorInfo The editor info.
     * @param text the string that includes the surrounding text around the text selection.
     * @param offset offset to the start of the text selection in the {@code text}.
     */
    public static void setSurroundingText(@NonNull EditorInfo editorInfo,
            @NonNull CharSequence text, int offset) {
        Preconditions.checkNotNull(text);
            // On API 30 and later this returns before the selection checks, the password test and
            // the trimming below.
            if (Build.VERSION.SDK_INT >= 30) {
                Api30Impl.setSurroundingSubText(editorInfo, text, offset);
                return;
            }
            int newSelStart;
            // A reversed selection is swapped so that newSelStart <= newSelEnd, and both are
            // shifted into text's coordinates. For example, initialSelStart 10, initialSelEnd 4
            // and offset 2 give 2 and 8.
            if (editorInfo.initialSelStart > editorInfo.initialSelEnd) {
                newSelStart = editorInfo.initialSelEnd - offset;
            } else {
                newSelStart = editorInfo.initialSelStart - offset;
            }
            int newSelEnd;
            if (editorInfo.initialSelStart > editorInfo.initialSelEnd) {
                newSelEnd = editorInfo.initialSelStart - offset;
            } else {
                newSelEnd = editorInfo.initialSelEnd - offset;
            }
            int length = text.length();
            // An invalid offset or selection stores null text with a 0, 0 selection instead of
            // throwing.
            if (offset < 0 || newSelStart < 0 || newSelEnd > length) {
                putSurroundingTextExtras(editorInfo, null, 0, 0);
                return;
            }
            if (isPasswordInputType(editorInfo.inputType)) {
                putSurroundingTextExtras(editorInfo, null, 0, 0);
            } else if (length <= 2048) {
                putSurroundingTextExtras(editorInfo, text, newSelStart, newSelEnd);
            } else {
                trimSurroundingText(editorInfo, text, newSelStart, newSelEnd);
            }
    }

    /**
     * Setter method for the initial text surrounding the cursor, with the selection at the
     * start of {@code text}.
     *
     * @param editorInfo The editor info.
     * @param text the string that includes the surrounding text around the text selection.
     * @see #setSurroundingText(EditorInfo, CharSequence, int)
     */
    public static void setInitialSurroundingText(@NonNull EditorInfo editorInfo,
            @NonNull CharSequence text) {
            if (Build.VERSION.SDK_INT >= 30) {
                Api30Impl.setSurroundingSubText(editorInfo, text, 0);
            } else {
                setSurroundingText(editorInfo, text, 0);
            }
    }

    private static void putSurroundingTextExtras(EditorInfo editorInfo, CharSequence text,
            int selStart, int selEnd) {
        if (editorInfo.extras == null) {
            editorInfo.extras = new Bundle();
        }
        SpannableStringBuilder spsb = null;
        if (text != null) {
            spsb = new SpannableStringBuilder(text);
        }
        editorInfo.extras.putCharSequence(
                "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", spsb);
        editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", selStart);
        editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", selEnd);
    }

    // Keeps at most 2048 characters around the selection, drops a selection longer than 1024
    // characters and avoids cutting surrogate pairs at the edges.
    private static void trimSurroundingText(@NonNull EditorInfo editorInfo,
            @NonNull CharSequence text, int newSelStart, int newSelEnd) {
        // Example: text length 5000 with selection 3000..3010 gives left 10, right 1990 and
        // remaining 2038. Then end = min(1990, 2038 - 1630) = 408 and start = 1630. Text
        // 1370..3418 (2048 chars) is kept, with the selection at 1630..1640.
        int textLength = newSelEnd - newSelStart;
        // A selection over 1024 characters gives left 0. The kept text before and after it is
        // joined, and the selection collapses to a cursor at start.
        int left = textLength >  1024 ? 0 : textLength;
        int right = text.length() - newSelEnd;
        int remaining = 2048 - left;
        int end = Math.min(right, remaining - Math.min(newSelStart,
                (int) (remaining * 0.8)));
        int start = Math.min(newSelStart, remaining - end);
        int newStart = newSelStart - start;
        // Dropping a leading low surrogate keeps a pair from being split. start shrinks by one so
        // the offsets stay aligned.
        if (isSurrogateAt(text, newStart, 0)) {
            newStart++;
            start--;
        }
        if (isSurrogateAt(text, newSelEnd + end - 0x1, 1)) {
            end--;
        }
        int newLength = start + left + end;
        CharSequence newText = textLength != left ? TextUtils.concat(
                text.subSequence(newStart, newStart + start),
                text.subSequence(newSelEnd, newSelEnd + end)) : text.subSequence(newStart,
                newStart + newLength);
        int newSelStart2 = 0 + start;
        int newSelEnd2 = newSelStart2 + left;
        putSurroundingTextExtras(editorInfo, newText, newSelStart2, newSelEnd2);
    }

    @RequiresApi(30)
    private static class Api30Impl {
        static void setSurroundingSubText(@NonNull EditorInfo editorInfo,
                @NonNull CharSequence ims, int i) {
            editorInfo.setInitialSurroundingSubText(ims, i);
        }
    }
}
