/*
 * Opens HelpActivity, checks that it shows version 2.0.9, and checks that the OK button finishes
 * it.
 */
package com.torvedor.appfreezer.activity;

import android.widget.TextView;

import com.torvedor.appfreezer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void showsVersionAndOkCloses() {
        HelpActivity activity = Robolectric.setupActivity(HelpActivity.class);
        assertEquals("2.0.9", ((TextView) activity.findViewById(R.id.app_version_tv)).getText().toString());
        activity.findViewById(R.id.okie_bt).performClick();
        // isFinishing is checked because finish sets it without the test driving the activity
        // lifecycle any further.
        assertTrue(activity.isFinishing());
    }
}
