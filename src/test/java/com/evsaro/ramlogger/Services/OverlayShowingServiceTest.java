/*
 * Runs OverlayShowingService under Robolectric with set memory figures and preferences, then
 * inspects the views it adds to the window manager, the foreground notification it posts and its
 * touch handling. Preferences are committed before the service is built, because creation reads
 * them. running() creates the service, starts it and idles the main looper once, so the first
 * refresh has happened. Later refreshes are reached by advancing the looper's clock. Every test
 * begins at 1536 MB free of 3840 MB.
 */
package com.evsaro.ramlogger.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.res.ResourcesCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evsaro.ramlogger.MainActivity;
import com.evsaro.ramlogger.R;
import com.evsaro.ramlogger.config.AppConstants;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class OverlayShowingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setMemory() {
        // With 1536 of 3840 MB free, the service should show 40.0% free, and 3840 - 1536 = 2304 MB
        // used, which is 60.0%.
        setFreeMegabytes(1536);
    }

    private void setFreeMegabytes(long free) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Megabytes are turned into bytes at 1048576 per megabyte, and the expected texts read the
        // same megabyte counts back, for example 3840 for the total.
        info.totalMem = 3840L * 1048576L;
        info.availMem = free * 1048576L;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(info);
    }

    private void set(String key, Object value) {
        // Only Boolean and String values are handled; any other type is cast to String and throws
        // ClassCastException.
        if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, (String) value).commit();
        }
    }

    private static List<View> views(OverlayShowingService service) {
        // The shadow of the service's window manager keeps the views added to it in order; index 0
        // is the text overlay that overlay() casts.
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    private static TextView overlay(OverlayShowingService service) {
        return (TextView) views(service).get(0);
    }

    /** Starts the service as MainActivity's startService does and runs its first refresh. */
    private static ServiceController<OverlayShowingService> running() {
        ServiceController<OverlayShowingService> controller =
                Robolectric.buildService(OverlayShowingService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void createBuildsOverlayFromSettings() {
        // The service is created but not started, because the checked looks are set up on
        // creation.
        ServiceController<OverlayShowingService> controller = Robolectric.buildService(OverlayShowingService.class).create();
        OverlayShowingService plain = controller.get();
        TextView text = overlay(plain);
        // Two views are added: the text at index 0 and a second view whose layout width is 0.
        assertEquals(2, views(plain).size());
        assertEquals(0, views(plain).get(1).getLayoutParams().width);
        // With no preferences stored, these are the default looks.
        assertEquals(Color.parseColor("#525252"), ((PaintDrawable) text.getBackground()).getPaint().getColor());
        assertEquals(0.6f, text.getAlpha(), 0f);
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        assertEquals(12f, text.getTextSize(), 0f);
        assertEquals(10, text.getPaddingLeft());
        controller.destroy();

        set("widget_color", "7");
        set("widget_text_color", "1");
        set("widget_size", "3");
        set("has_transparency", false);
        set("has_corners", true);
        // Colour index 7, text colour 1, size index 3, no transparency and rounded corners change
        // every property checked above, for example the text size goes from 12 to 22 and the left
        // padding from 10 to 20.
        text = overlay(Robolectric.buildService(OverlayShowingService.class).create().get());
        assertEquals(Color.TRANSPARENT, ((PaintDrawable) text.getBackground()).getPaint().getColor());
        assertEquals(1f, text.getAlpha(), 0f);
        assertEquals(Color.BLACK, text.getCurrentTextColor());
        assertEquals(22f, text.getTextSize(), 0f);
        assertEquals(20, text.getPaddingLeft());

        // Every font the widget_font list can pick must load from resources, or getFont returns
        // null.
        for (int font : AppConstants.fontResources) {
            assertNotNull(ResourcesCompat.getFont(app, font));
        }
    }

    @Test
    public void refreshShowsChosenLinesEveryInterval() {
        set("display_used_ram", true);
        set("display_total_ram", true);
        set("widget_freq", "3");
        TextView text = overlay(running().get());
        // Lines come in the order free, used, total, joined by newlines. The worked values are
        // 1536mb 40.0% free, 2304mb 60.0% used, and 3840mb total, also shown as 3.84gb, which is
        // 3840 / 1000.
        assertEquals("free 1536mb 40.0%\nused 2304mb 60.0%\ntotal 3840mb (3.84gb)", text.getText().toString());

        // Memory changes between refreshes. At frequency index 3, the text must still be old after
        // 600 ms and new by 1000 ms, so the next refresh falls in between; 1920 of 3840 MB free is
        // 50.0%.
        setFreeMegabytes(1920);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(text.getText().toString().startsWith("free 1536mb"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("free 1920mb 50.0%", text.getText().toString().split("\n")[0]);
    }

    @Test
    public void refreshWithoutLabelsHasNoEmptyFirstLine() {
        set("display_free_ram", false);
        set("display_used_ram", true);
        set("display_labels", false);

        // With only the used line shown and labels off, the text is that single line, with no
        // leading newline and no word before the figure.
        assertEquals("2304mb 60.0%", overlay(running().get()).getText().toString());
    }

    @Test
    public void refreshKeepsForegroundNotification() {
        OverlayShowingService service = running().get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("notification service_channel", notification.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("notification service_channel"));
        assertEquals("Free RAM 40.0%", notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification groups digits, so 1536 shows as "1,536".
        assertEquals("1,536mb free of 3,840mb", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_memory, notification.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Zero free memory must turn the text into "unavailable". Advancing by intervals[1] covers
        // one period at the default frequency index "1" and reaches the next refresh.
        setFreeMegabytes(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConstants.intervals[1]));
        assertEquals("unavailable", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void dragMovesOverlayAndTapDoesNot() {
        OverlayShowingService service = running().get();
        TextView text = overlay(service);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) text.getLayoutParams();
        long now = SystemClock.uptimeMillis();

        // Down and move at the same point count as a tap: the window position stays at 0,0 and
        // every event returns false.
        assertFalse(service.onTouch(text, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0)));
        assertFalse(service.onTouch(text, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 100, 0)));
        assertEquals(0, params.x);
        assertFalse(service.onTouch(text, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0)));

        service.onTouch(text, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // A drag from (100,100) to (150,180) moves the window by the pointer's offset, from 0,0 to
        // 50,80. The up that ends a drag returns true, so it is consumed.
        service.onTouch(text, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 150, 180, 0));
        assertEquals(50, params.x);
        assertEquals(80, params.y);
        assertTrue(service.onTouch(text, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 150, 180, 0)));
    }

    @Test
    public void destroyStopsRefreshAndRemovesViews() {
        ServiceController<OverlayShowingService> controller = running();
        OverlayShowingService service = controller.get();

        controller.destroy();
        // Ten seconds of idling would run any refresh still scheduled after destroy; the window
        // manager must be left with no views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertTrue(views(service).isEmpty());
    }
}
