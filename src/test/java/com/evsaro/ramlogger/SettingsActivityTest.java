/*
 * Opens SettingsActivity under Robolectric and checks four things: the preference defaults, the
 * shapes of the lists, that a committed preference change restarts the overlay service only while
 * it runs, and the animations used when the screen closes. Whether the service runs comes from
 * MainActivityTest.setOverlayRunning. One test swaps in a context shadow so that stopping the
 * service also empties the running list.
 */
package com.evsaro.ramlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;

import app.anim.AnimResources;

import com.evsaro.ramlogger.Services.OverlayShowingService;
import com.evsaro.ramlogger.config.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** As on a device, a stopped service is no longer among the running ones. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class StopRemovesRunningService extends ShadowContextImpl {
        @Implementation
        @Override
        protected boolean stopService(Intent service) {
            // The list is emptied before delegating, so the stop is still recorded by the parent
            // shadow.
            MainActivityTest.setOverlayRunning(false);
            return super.stopService(service);
        }
    }

    private static SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void screenHasUpArrowAndEverySettingWithServiceDefaults() {
        SettingsActivity activity = start();
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The settings sit in a framework PreferenceFragment inside pref_content, so they are
        // found through getFragmentManager and not through the support manager.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.pref_content);

        String[] switches = {"display_free_ram", "display_used_ram", "display_total_ram", "display_labels", "has_transparency", "has_corners"};
        // These defaults pair with the keys above by index: free RAM and labels are on, and used
        // and total are off, which the service tests rely on when they leave a key unset.
        boolean[] switchDefaults = {true, false, false, true, true, false};
        for (int i = 0; i < switches.length; i++) {
            assertEquals(switches[i], switchDefaults[i], ((CheckBoxPreference) fragment.findPreference(switches[i])).isChecked());
        }

        String[] lists = {"widget_freq", "widget_color", "widget_text_color", "widget_size", "widget_font"};
        String[] listDefaults = {"1", "0", "0", "1", "0"};
        // widget_color offers one entry more than hexColors has, and widget_text_color offers
        // exactly two.
        int[] listLengths = {AppConstants.intervals.length, AppConstants.hexColors.length + 1, 2,
                AppConstants.textSizes.length, AppConstants.fontResources.length};
        for (int i = 0; i < lists.length; i++) {
            ListPreference list = (ListPreference) fragment.findPreference(lists[i]);
            assertEquals(lists[i], listDefaults[i], list.getValue());
            assertEquals(lists[i], listLengths[i], list.getEntries().length);
            for (int j = 0; j < listLengths[i]; j++) {
                // Each entry value must be its position written as text, so stored values are
                // indices like the "3" and "7" the service tests write.
                assertEquals(String.valueOf(j), list.getEntryValues()[j]);
            }
        }
    }

    @Test
    @Config(shadows = StopRemovesRunningService.class)
    public void changedSettingRestartsRunningOverlayOnly() {
        MainActivityTest.setOverlayRunning(true);
        start();

        // With the overlay marked running, one committed change must record a stop followed by a
        // start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("has_corners", true).commit();
        assertEquals(OverlayShowingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(OverlayShowingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The shadow emptied the running list at the stop, and the start did not refill it, so the
        // service now counts as not running and this change leaves both queues empty.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("has_corners", false).commit();
        assertNull(shadowOf(app).getNextStoppedService());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void backAndUpCloseWithSlideInLeft() {
        SettingsActivity back = start();
        // Back and the toolbar's up item are two ways out that must close the screen the same way,
        // with slide_in_left entering and slide_out_right leaving.
        back.onBackPressed();
        SettingsActivity up = start();
        shadowOf(up).clickMenuItem(android.R.id.home);

        for (SettingsActivity activity : new SettingsActivity[] {back, up}) {
            assertTrue(activity.isFinishing());
            assertEquals(AnimResources.AnimIds.slide_in_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
            assertEquals(AnimResources.AnimIds.slide_out_right, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        }
    }
}
