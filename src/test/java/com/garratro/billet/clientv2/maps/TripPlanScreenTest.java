/*
 * Opens the map screen, goes to TRIP_PLAN and waits until its choose button is enabled, which the
 * test treats as the stops having loaded. pick() fills each stop field by calling the suggestion
 * list's item-click listener for the named stop. It then checks the field's stop state through
 * reflection and its marker drawable through Robolectric's shadow. After the search is clicked,
 * the test waits for one result view and expects the map to be ready with one stop held.
 */
package com.garratro.billet.clientv2.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import app.map.MapScreenTest;
import app.route2.TransportStop;

import com.garratro.billet.clientv2.MainScreen;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.SignInScreens;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import enr.transit.maf.R;

/**
 * The trip planner from the drawer's TRIP_PLAN: two stops picked from the fields' suggestions,
 * the app's route graph finds the ride between them and lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class TripPlanScreenTest {

    @After
    public void stop() {
        MainScreen.close();
    }

    /**
     * A tap on the stop's suggestion under the field: the stop takes the field's state, and the
     * field shows its coloured marker over the grey one.
     */
    private static void pick(TripPlanFragment plan, int field, String name, String state, int marker) throws Exception {
        PathStopEditEx edit = plan.requireView().findViewById(field);
        AutoCompleteTextView text = edit.getTextView();
        // getGlobalVisibleRect returns false for a view not shown on screen, so the pick fails
        // early with the stop's name in the message.
        assertTrue(name + ": the field is on the screen", text.getGlobalVisibleRect(new android.graphics.Rect()));
        ListAdapter stops = text.getAdapter();
        for (int i = 0; i < stops.getCount(); i++) {
            // Names are read in the language given by the app_lang string, so the comparison
            // matches the names the suggestions show.
            if (name.equals(((TransportStop) stops.getItem(i)).getName(plan.getString(R.string.app_lang)))) {
                // The listener is called directly, with no parent or view, and the matching index
                // is passed as both position and id.
                text.getOnItemClickListener().onItemClick(null, null, i, i);
                // The stop's state field is private, so it is read by reflection; String.valueOf
                // turns its value into text for the comparison, such as START.
                Field stopState = edit.getStop().getClass().getDeclaredField("state");
                stopState.setAccessible(true);
                assertEquals(name, state, String.valueOf(stopState.get(edit.getStop())));
                // The second child of the field's first group is the coloured marker image that
                // the check expects to be visible.
                ImageView shown = (ImageView) ((ViewGroup) edit.getChildAt(0)).getChildAt(1);
                assertEquals(name, View.VISIBLE, shown.getVisibility());
                // getCreatedFromResId tells which resource the drawable came from, such as
                // marker_stop_a for the start field.
                assertEquals(name, marker, shadowOf(shown.getDrawable()).getCreatedFromResId());
                return;
            }
        }
        throw new AssertionError("No stop " + name);
    }

    @Test
    public void aRideIsFoundBetweenTwoStops() throws Exception {
        MainScreen screen = MapScreenTest.open();
        TripPlanFragment plan = screen.tap(ItemType.TRIP_PLAN, TripPlanFragment.class);
        MapScreenTest.waitUntil("stops loaded", () -> plan.requireView().findViewById(R.id.f_trip_plan_btn_choose).isEnabled());
        ViewGroup results = plan.requireView().findViewById(R.id.f_trip_plan_search_result_container);

        pick(plan, R.id.f_trip_plan_text_start, "Kencom", "START", R.mipmap.marker_stop_a);
        pick(plan, R.id.f_trip_plan_text_end, "Westlands", "END", R.mipmap.marker_stop_b);
        // The search button must have a laid-out, non-zero size before the click, which also has
        // to report success.
        assertTrue(plan.requireView().findViewById(R.id.f_trip_plan_btn_search).getWidth() > 0 && plan.requireView().findViewById(R.id.f_trip_plan_btn_search).getHeight() > 0);
        assertTrue(SignInScreens.click(plan.requireView().findViewById(R.id.f_trip_plan_btn_search)));
        MapScreenTest.waitUntil("a trip listed", () -> results.getChildCount() == 1);
        assertTrue(plan.isMapReady());
        assertEquals(1, plan.getStops().size());
    }
}
