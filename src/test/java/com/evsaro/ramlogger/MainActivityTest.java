/*
 * Drives MainActivity under Robolectric. Each test launches it through the package's launch
 * intent, then clicks the sticky switch, labelled views or dialog buttons. It then reads what the
 * shadow application and activity recorded as started or stopped services and activities. The
 * overlay permission is set through ShadowSettings and the running-service list through the
 * ActivityManager shadow, each before the click that reads it. Dialog presses and cancels are
 * followed by idling the main looper, because their callbacks arrive as posted messages.
 */
package com.evsaro.ramlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.anim.AnimResources;

import com.evsaro.ramlogger.Services.OverlayShowingService;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The activity runs in this application, so its shadow records every startService, stopService
     * and started activity; the test reads them back one per call, in order, and gets null when
     * none is left.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher activity that the manifest names, as a phone does. */
    private MainActivity start() {
        // Goes through the manifest's launcher entry as a device would; the class check below
        // fails the test if that entry names any activity other than MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /**
     * Package-private and static so SettingsActivityTest can reuse it. The overlay counts as
     * running when the ActivityManager's service list holds an entry whose component is
     * OverlayShowingService; an empty list means it is stopped.
     */
    static void setOverlayRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName("com.evsaro.ramlogger", OverlayShowingService.class.getName());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setServices(running ? Collections.singletonList(info) : Collections.emptyList());
    }

    private static void click(MainActivity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches the visible text against the string resource, so the click follows the label
        // rather than a view id; with no match, get(0) throws and the test fails.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Presses a button of the latest dialog; the dialog hands the press on through the main looper. */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String switchText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.sticky_switch)).getText().toString();
    }

    @Test
    public void appStartsWithSubtitleAndVersion() {
        MainActivity activity = start();

        assertTrue(activity.getApplication() instanceof App);
        assertEquals(activity.getString(R.string.toolbar_subtitle), activity.getSupportActionBar().getSubtitle());
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void versionLabelIsGoneWithoutVersionName() {
        // Changed before start() so that the activity reads a null versionName when it is created.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = null;

        assertEquals(View.GONE, start().findViewById(R.id.tv_version).getVisibility());
    }

    @Test
    public void switchOnWithPermissionStartsOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = start();

        activity.findViewById(R.id.sticky_switch).performClick();

        assertEquals(OverlayShowingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void switchOnWithoutPermissionAsksAndStartsOnceWhenGranted() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = start();

        // Overlays are not allowed, so the click only opens a dialog and no service may start yet.
        activity.findViewById(R.id.sticky_switch).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedService());

        // Agreeing must open the system overlay-permission screen for this package through
        // startActivityForResult with request code 123.
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals("package:com.evsaro.ramlogger", asked.intent.getDataString());
        assertEquals(123, asked.requestCode);

        // The permission is granted before the result is delivered, and the result code passed is
        // 0, so the outcome depends on the permission check and not on the result code.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(asked.intent, 0, null);

        assertEquals("Thank you :)", ShadowToast.getTextOfLatestToast());
        assertEquals("ON", switchText(activity));
        assertEquals(OverlayShowingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The second read is null, so the service was started exactly once after the grant.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void refusedPermissionSetsSwitchOff() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = start();

        activity.findViewById(R.id.sticky_switch).performClick();
        // Three ways of refusing follow in turn: the negative button, cancelling the dialog, and
        // agreeing but coming back without the permission. Each must leave the switch OFF.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("OFF", switchText(activity));

        activity.findViewById(R.id.sticky_switch).performClick();
        // Cancelling is not a button press, so press() does not apply and the looper is idled here
        // instead.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OFF", switchText(activity));

        activity.findViewById(R.id.sticky_switch).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The permission is still refused when the result arrives, so the switch goes back OFF and
        // nothing starts.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 0, null);
        assertEquals("OFF", switchText(activity));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void runningOverlayIsNotStartedAgain() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = start();
        // The service is marked running only after start(), so the switch opens OFF. The click
        // then tries to turn it on, and no second start may happen because the overlay is already
        // in the service list.
        setOverlayRunning(true);

        activity.findViewById(R.id.sticky_switch).performClick();

        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void switchFollowsRunningOverlayAndOffStopsIt() {
        // Set before start() so that the activity's first read shows ON; the click then moves the
        // switch OFF, which must stop the service.
        setOverlayRunning(true);
        MainActivity activity = start();
        assertEquals("ON", switchText(activity));

        activity.findViewById(R.id.sticky_switch).performClick();

        assertEquals(OverlayShowingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void settingsOpenWithSlideLeft() {
        MainActivity activity = start();

        click(activity, R.string.settings);

        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The transition ids come from AnimResources.AnimIds and not from the app's own R class.
        assertEquals(AnimResources.AnimIds.slide_left_enter, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(AnimResources.AnimIds.slide_left_exit, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void storeOpensMarketElseWebListing() {
        MainActivity activity = start();
        click(activity, R.string.rate);
        // checkActivities is off by default, so Robolectric starts any intent without resolving
        // it, and the market URI goes through.
        assertEquals("market://details?id=com.evsaro.ramlogger", shadowOf(activity).getNextStartedActivity().getDataString());

        String web = "https://play.google.com/store/apps/details?id=com.evsaro.ramlogger";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // Now only the web URL has a resolver, and with checkActivities on, an intent that does
        // not resolve fails to start, so the second click must end on the web listing.
        shadowOf(app).checkActivities(true);

        click(activity, R.string.rate);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
