package com.garratro.billet.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The numeric resource ids that the code holds (pinned in values/public.xml) name resources of the
 * type that their callers use: a toolbar title and a progress text, the dialogs' themes, the
 * spinner label size and the start screen's subtitle view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PinnedResourceIdsTest {

    @Test
    public void numericIdsResolveToResourcesOfTheirCallersType() {
        Resources res = RuntimeEnvironment.getApplication().getResources();

        assertEquals("string", res.getResourceTypeName(StringIds.stringIdY0));
        assertTrue(res.getString(StringIds.stringIdY0).length() > 0);
        // TrainSearchFragment.checkLockedTickets: getString(2131821521)
        assertTrue(res.getString(2131821521).length() > 0);

        for (int style : new int[]{StyleIds.firstStyleId, StyleIds.secondStyleId, StyleIds.thirdStyleId}) {
            assertEquals("style", res.getResourceTypeName(style));
        }
        assertTrue(res.getDimension(DimenIds.secondDimenId) > 0);
        assertEquals("id", res.getResourceTypeName(ResourceIds.resIdSubtitle));
    }
}
