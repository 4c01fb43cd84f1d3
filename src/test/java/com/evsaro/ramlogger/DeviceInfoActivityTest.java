/*
 * Starts DeviceInfoActivity under Robolectric and expects the text view R.id.tv to show output
 * whose first line begins with "MemTotal:", which means the text is filled during setup().
 */
package com.evsaro.ramlogger;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {

    @Test
    public void opensShowingWhatTheCommandPrints() {
        DeviceInfoActivity activity = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();

        assertTrue(((TextView) activity.findViewById(R.id.tv)).getText().toString().startsWith("MemTotal:"));
    }
}
