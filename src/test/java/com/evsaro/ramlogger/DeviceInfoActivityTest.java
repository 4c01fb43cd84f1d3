package com.evsaro.ramlogger;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {

    @Test
    public void opensWithLayoutTextWhenCommandFails() {
        DeviceInfoActivity activity = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();

        assertEquals(activity.getString(R.string.device_info), ((TextView) activity.findViewById(R.id.tv)).getText().toString());
    }
}
