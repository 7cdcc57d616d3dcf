/*
 * Groups fifteen public static final int arrays and a long list of small static final int
 * constants, with no methods. Every array is in strictly ascending order. The small constants take
 * values from 0 to 35 in several runs that each restart at 0, so each reads as a position into an
 * array rather than a value of its own. Nothing in this file ties a constant to a particular
 * array.
 */
package app.resources.ids;

public final class StyleableIds {
       /**
        * Two entries, so any position read from it must be 0 or 1; anything larger throws
        * ArrayIndexOutOfBoundsException.
        */
       public static final int[] attrArrayA = new int[] {
        16843534,
        2130969609
    };

        /**
         * Six entries, and all six reappear in the same order inside attrArrayJ0 and attrArrayU0,
         * with four more values placed between them.
         */
        public static final int[] attrArrayB = new int[] {
        16843247,
        16843248,
        16843249,
        2130969009,
        2130969694,
        2130969695
    };

        /**
         * Twelve entries at positions 0 to 11; the run styleIndexj through styleIndexu covers
         * exactly that range.
         */
        public static final int[] attrArrayi = new int[] {
        16843250,
        16843251,
        16843252,
        16843253,
        16843254,
        16843255,
        2130969002,
        2130969003,
        2130969004,
        2130969008,
        2130969486,
        2130969548
    };

        /**
         * A single entry, equal to the last entry of attrArrayx.
         */
        public static final int[] attrArrayv = new int[] {
        2130969883
    };

        /**
         * attrArrayD is this array with its last entry removed, so the two agree on positions 0 to
         * 3 and only this one has a position 4.
         */
        public static final int[] attrArrayx = new int[] {
        16842930,
        16843256,
        2130969063,
        2130969064,
        2130969883
    };

        public static final int[] attrArrayD = new int[] {
        16842930,
        16843256,
        2130969063,
        2130969064
    };

        /**
         * The largest array, with 36 entries at positions 0 to 35; the run styleIndexJ through
         * styleIndexs0 steps through 0 to 35 with no gap. Inserting a value anywhere but the end
         * shifts every later entry by one, so a constant naming a later position would then point
         * one slot early.
         */
        public static final int[] attrArrayI = new int[] {
        16842754,
        16842765,
        16842766,
        16842994,
        16843233,
        16843238,
        16843240,
        16843241,
        16843242,
        16843243,
        16843244,
        16843245,
        16843246,
        16843491,
        16844124,
        16844129,
        2130968638,
        2130968640,
        2130968996,
        2130968999,
        2130969051,
        2130969053,
        2130969150,
        2130969182,
        2130969188,
        2130969220,
        2130969251,
        2130969268,
        2130969505,
        2130969535,
        2130969608,
        2130969620,
        2130969635,
        2130969693,
        2130969824,
        2130969902
    };

        /**
         * Same four values in the same order as attrArrayu0, but a separate array object, so a
         * change to one never shows in the other.
         */
        public static final int[] attrArrayt0 = new int[] {
        16842994,
        16843049,
        16843050,
        2130968639
    };

        public static final int[] attrArrayu0 = new int[] {
        16842994,
        16843049,
        16843050,
        2130968639
    };

        public static final int[] attrArrayv0 = new int[] {
        16843239,
        2130969211,
        2130969506
    };

        public static final int[] attrArrayy0 = new int[] {
        16843039,
        16843040,
        2130969427,
        2130969433
    };

        /**
         * Seventeen entries at positions 0 to 16; none of the small constants' runs reaches 16
         * except the 0 to 35 run.
         */
        public static final int[] attrArrayB0 = new int[] {
        2130968781,
        2130969005,
        2130969039,
        2130969044,
        2130969550,
        2130969551,
        2130969552,
        2130969553,
        2130969554,
        2130969555,
        2130969556,
        2130969557,
        2130969558,
        2130969559,
        2130969606,
        2130969698,
        2130969699
    };

        public static final int[] attrArrayC0 = new int[] {
        16842994,
        16843062,
        2130968633,
        2130969438,
        2130969605,
        2130969627,
        2130969880
    };

        /**
         * Ten entries at positions 0 to 9, identical in content to attrArrayU0; the runs
         * styleIndexK0 to styleIndexT0 and styleIndexV0 to styleIndexe1 each span exactly 0 to 9.
         */
        public static final int[] attrArrayJ0 = new int[] {
        16843247,
        16843248,
        16843249,
        16843627,
        16843628,
        2130969009,
        2130969694,
        2130969695,
        2130969702,
        2130969703
    };

        public static final int[] attrArrayU0 = new int[] {
        16843247,
        16843248,
        16843249,
        16843627,
        16843628,
        2130969009,
        2130969694,
        2130969695,
        2130969702,
        2130969703
    };

        /**
         * This run holds 2 to 4 with no 0 or 1, so reading position 4 needs an array of at least
         * five entries.
         */
        public static final int styleIndexA = 2;

        public static final int styleIndexB = 3;

        public static final int styleIndexC = 4;

        /**
         * Values 0 to 3 fit the four-entry arrays attrArrayD, attrArrayt0, attrArrayu0 and
         * attrArrayy0.
         */
        public static final int styleIndexE = 0;

        public static final int styleIndexF = 1;

        public static final int styleIndexG = 2;

        public static final int styleIndexH = 3;

        /**
         * Position 6 needs at least seven entries; in attrArrayC0, which has seven, it is the last
         * one.
         */
        public static final int styleIndexI0 = 6;

        public static final int styleIndexJ = 0;

        public static final int styleIndexK = 1;

        public static final int styleIndexL = 2;

        public static final int styleIndexM = 3;

        public static final int styleIndexN = 4;

        public static final int styleIndexO = 5;

        public static final int styleIndexP = 6;

        public static final int styleIndexQ = 7;

        public static final int styleIndexR = 8;

        public static final int styleIndexS = 9;

        public static final int styleIndexT = 10;

        public static final int styleIndexU = 11;

        public static final int styleIndexV = 12;

        public static final int styleIndexW = 13;

        public static final int styleIndexX = 14;

        public static final int styleIndexY = 15;

        public static final int styleIndexZ = 16;

        public static final int styleIndexa0 = 17;

        public static final int styleIndexb0 = 18;

        /**
         * The runs c to h (0 to 5) and c0 onward are declared interleaved, so read each name's
         * value rather than its place in the list.
         */
        public static final int styleIndexc = 0;

        public static final int styleIndexc0 = 19;

        public static final int styleIndexd = 1;

        public static final int styleIndexd0 = 20;

        public static final int styleIndexe = 2;

        public static final int styleIndexe0 = 21;

        public static final int styleIndexf = 3;

        public static final int styleIndexf0 = 22;

        public static final int styleIndexg = 4;

        public static final int styleIndexg0 = 23;

        public static final int styleIndexh = 5;

        public static final int styleIndexh0 = 24;

        public static final int styleIndexi0 = 25;

        /**
         * The run j to u covers 0 to 11, the same span as attrArrayi's twelve entries.
         */
        public static final int styleIndexj = 0;

        public static final int styleIndexj0 = 26;

        public static final int styleIndexk = 1;

        public static final int styleIndexk0 = 27;

        public static final int styleIndexl = 2;

        public static final int styleIndexl0 = 28;

        public static final int styleIndexm = 3;

        public static final int styleIndexm0 = 29;

        public static final int styleIndexn = 4;

        public static final int styleIndexn0 = 30;

        public static final int styleIndexo = 5;

        public static final int styleIndexo0 = 31;

        public static final int styleIndexp = 6;

        public static final int styleIndexp0 = 32;

        public static final int styleIndexq = 7;

        public static final int styleIndexq0 = 33;

        public static final int styleIndexr = 8;

        public static final int styleIndexr0 = 34;

        public static final int styleIndexs = 9;

        public static final int styleIndexs0 = 35;

        public static final int styleIndext = 10;

        public static final int styleIndexu = 11;

        /**
         * w, w0 and x0 take 0 to 2, which fits a three-entry array such as attrArrayv0.
         */
        public static final int styleIndexw = 0;

        public static final int styleIndexw0 = 1;

        public static final int styleIndexx0 = 2;

        /**
         * Not declared in value order, and A0 and F0 both hold 3, so two names here point at the
         * same position.
         */
        public static final int styleIndexE0 = 2;

        public static final int styleIndexD0 = 1;

        public static final int styleIndexA0 = 3;

        public static final int styleIndexF0 = 3;

        public static final int styleIndexG0 = 4;

        public static final int styleIndexH0 = 5;

        public static final int styleIndexK0 = 0;

        public static final int styleIndexL0 = 1;

        public static final int styleIndexM0 = 2;

        public static final int styleIndexN0 = 3;

        public static final int styleIndexO0 = 4;

        public static final int styleIndexP0 = 5;

        public static final int styleIndexQ0 = 6;

        public static final int styleIndexR0 = 7;

        public static final int styleIndexS0 = 8;

        public static final int styleIndexT0 = 9;

        public static final int styleIndexV0 = 0;

        public static final int styleIndexW0 = 1;

        public static final int styleIndexX0 = 2;

        public static final int styleIndexY0 = 3;

        public static final int styleIndexZ0 = 4;

        public static final int styleIndexa1 = 5;

        public static final int styleIndexb1 = 6;

        public static final int styleIndexc1 = 7;

        public static final int styleIndexd1 = 8;

        public static final int styleIndexe1 = 9;

        /**
         * y, z and z0 take 0 to 2.
         */
        public static final int styleIndexy = 0;

        public static final int styleIndexz = 1;

        public static final int styleIndexz0 = 2;
}
