/*
 * Hands out pairs of parsed colours in a fixed repeating order. A caller gets a fresh instance
 * from create() and calls nextPair() once per item to colour, so every instance starts from the
 * first pair.
 */
package route.graph;

import android.graphics.Color;

class ColorPalette {

    /**
     * Each pair holds a primary and a secondary colour, in that order. The table has 11 entries,
     * and nextPair walks them in order.
     */
    private final ColorPair[] palette = new ColorPair[] {
            new ColorPair(colorOf("93A2C9"), colorOf("40679C")),
            new ColorPair(colorOf("FACF7D"), colorOf("F3AE48")),
            new ColorPair(colorOf("EEA780"), colorOf("DF6A4C")),
            new ColorPair(colorOf("E6867C"), colorOf("D94452")),
            new ColorPair(colorOf("E78DAF"), colorOf("DA477D")),
            new ColorPair(colorOf("AB86AF"), colorOf("785281")),

            new ColorPair(colorOf("93A2C9"), colorOf("40679C")),
            new ColorPair(colorOf("86BAE1"), colorOf("0090CA")),
            new ColorPair(colorOf("66B8BD"), colorOf("009598")),
            new ColorPair(colorOf("7ABA8D"), colorOf("30985F")),
            new ColorPair(colorOf("C0CF85"), colorOf("82A452"))
    };
    private int nextIndex = 0;

    private ColorPalette() {
    }

    private int colorOf(String hex) {
        // Color.parseColor needs a leading '#', which the table entries leave out.
        return Color.parseColor("#" + hex);
    }

    static ColorPalette create() {
        return new ColorPalette();
    }

    ColorPair nextPair() {
        ColorPair pair;

        // Wraps around once every entry has been used. With 11 entries, nextIndex is 11 after
        // entry 10 is returned, so the twelfth call returns entry 0 and sets nextIndex to 1, and
        // the call after that returns entry 1.
        if (nextIndex == palette.length) {
            nextIndex = 1;
            pair = palette[0];
        } else {
            pair = palette[nextIndex++];
        }

        return pair;
    }

    static class ColorPair {
        final int primary;
        final int secondary;

        public ColorPair(int primary, int secondary) {
            this.primary = primary;
            this.secondary = secondary;
        }
    }
}
