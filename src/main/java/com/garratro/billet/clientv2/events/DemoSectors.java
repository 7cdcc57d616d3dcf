package com.garratro.billet.clientv2.events;

import androidx.annotation.Keep;

import java.util.List;

/**
 * A stadium scheme of the demo (raw demo_stadium_vector and demo_stadium_bitmap): its sectors as
 * polygons in the scheme's pixels, drawn either over an asset picture ("bitmap") or on a blank
 * canvas of the given size, and the base price of a ticket.
 */
@Keep
class DemoSectors {
    String type;
    /** Asset path of the picture, for the "bitmap" type. */
    String bitmap;
    /** Canvas size, for the drawn scheme. */
    Point size;
    double basePrice;
    List<Sector> sectors;

    @Keep
    static class Point {
        int x;
        int y;
    }

    @Keep
    static class Sector {
        long id;
        String name;
        String color;
        boolean selectable;
        List<Point> points;
        /** Added to the base price; set when the dialog is created. */
        transient double priceChange;

        /** Whether the point lies inside the sector's polygon (even-odd rule). */
        boolean isInside(int x, int y) {
            boolean inside = false;
            for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
                Point a = points.get(i);
                Point b = points.get(j);
                if ((a.y > y) != (b.y > y)
                        && x < (double) (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                    inside = !inside;
                }
            }
            return inside;
        }
    }
}
