/*
 * Keeps a draggable floating text window over other apps showing free, used and total RAM,
 * refreshed on a timer along with a foreground notification. onCreate reads display preferences,
 * builds the styled TextView and adds it plus a zero-sized anchor view to the WindowManager.
 * onStartCommand starts a self-rescheduling Handler runnable that rewrites the text from
 * MemoryUtils and calls updateNotification. onTouch drags the window using the anchor's screen
 * position as origin, and onDestroy cancels the runnable and removes both windows.
 */
package com.evsaro.ramlogger.Services;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evsaro.ramlogger.MainActivity;
import com.evsaro.ramlogger.R;
import com.evsaro.ramlogger.config.AppConstants;
import com.evsaro.ramlogger.system.MemoryUtils;

import java.util.Locale;

public class OverlayShowingService extends Service implements View.OnTouchListener {

    /**
     * True once the current touch has moved the window; reset on ACTION_DOWN.
     */
    private boolean moved;
    /**
     * Static, so shared by every instance; the runnable reschedules itself while this is true and
     * tears the loop down once it reads false.
     */
    private static boolean running = true;
    /**
     * Text position minus finger position at ACTION_DOWN, so the window follows the finger without
     * jumping.
     */
    private float touchOffsetX, touchOffsetY;

    private int downX, downY;
    private long updateInterval = AppConstants.intervals[1];

    SharedPreferences prefs;

    private View touchView;
    private Runnable updateTask;
    private Handler handler;
    private TextView overlayText;
    private WindowManager windowManager;
    private boolean showFreeRam, showUsedRam, showTotalRam, showLabels;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate() {
        super.onCreate();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(OverlayShowingService.this);

        showFreeRam = prefs.getBoolean("display_free_ram", true);
        showUsedRam = prefs.getBoolean("display_used_ram", false);
        showTotalRam = prefs.getBoolean("display_total_ram", false);
        showLabels = prefs.getBoolean("display_labels", true);
        // widget_freq holds an index stored as a string; a value outside intervals throws
        // ArrayIndexOutOfBoundsException and a non-numeric one NumberFormatException.
        int refreshFreqIndex = Integer.parseInt(prefs.getString("widget_freq", "1"));

        updateInterval = AppConstants.intervals[refreshFreqIndex];

        // Must run after prefs is set, since the styling is read from it, and before addView,
        // which needs overlayText.
        createOverlayViews();

        // API 26 and later only permit TYPE_APPLICATION_OVERLAY for windows over other apps; older
        // releases use TYPE_PHONE.
        int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        lp.gravity = Gravity.TOP | Gravity.START;

        lp.x = 0;
        lp.y = 0;
        windowManager.addView(overlayText, lp);

        // zero-sized view used to get the screen offset of the overlay window while dragging
        touchView = new View(this);

        // Same type, flags and gravity as the text window but zero size, so its screen location is
        // the origin that window offsets are measured from.
        WindowManager.LayoutParams param = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        param.gravity = Gravity.TOP | Gravity.START;

        param.x = 0;
        param.y = 0;
        param.width = 0;
        param.height = 0;
        windowManager.addView(touchView, param);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null)
            handler.removeCallbacks(updateTask);
        if (overlayText != null) {
            windowManager.removeView(overlayText);
            windowManager.removeView(touchView);
            overlayText = null;
            touchView = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startUpdates();
        // START_NOT_STICKY: if the system kills the process, the service is not recreated until
        // started again.
        return START_NOT_STICKY;
    }

    private void startUpdates() {

        running = true;
        handler = new Handler();
        updateTask = new Runnable() {
            @Override
            public void run() {
                if (running) {
                    // Rescheduling before the work queues the next run at updateInterval from now,
                    // whatever the update costs.
                    handler.postDelayed(this, updateInterval);

                    // As used here, index 0 holds total megabytes and index 1 free megabytes.
                    long[] mem = MemoryUtils.getMemoryMegabytes(getApplicationContext());
                    long maxRAM = mem[0];
                    long freeRAM = mem[1];

                    // Example: 1500 free of 3000 total gives 50.0; a maxRAM of 0 yields NaN or
                    // Infinity rather than an exception, since the division is in double.
                    double percentFree = 100.0 * ((double) freeRAM / maxRAM);

                    overlayText.setText("");

                    if (showFreeRam) {
                        if (showLabels) {
                            overlayText.append("free ");
                        }
                        overlayText.append(String.format(Locale.getDefault(), "%dmb %.1f%%", freeRAM, percentFree));
                    }

                    if (showUsedRam) {
                        // A newline precedes a line only when an earlier line was written, so the
                        // text never starts with a blank line.
                        if (showFreeRam) {
                            overlayText.append("\n");
                        }
                        if (showLabels) {
                            overlayText.append("used ");
                        }
                        overlayText.append(String.format(Locale.getDefault(), "%dmb %.1f%%", maxRAM - freeRAM, 100.0 - percentFree));
                    }

                    if (showTotalRam) {
                        if (showFreeRam || showUsedRam) {
                            overlayText.append("\n");
                        }
                        if (showLabels) {
                            overlayText.append("total ");
                        }
                        // GB divides by 1000, not 1024: 3000mb shows as 3.00gb.
                        overlayText.append(String.format(Locale.getDefault(), "%dmb (%.2fgb)", maxRAM, maxRAM / 1000f));
                    }

                    updateNotification(freeRAM, percentFree, maxRAM);

                } else {
                    // Reached only when running is false; clearing handler and updateTask makes
                    // onDestroy skip removeCallbacks.
                    handler.removeCallbacks(this);
                    handler = null;
                    updateTask = null;
                }
            }
        };

        handler.post(updateTask);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void createOverlayViews() {

        // get user defined settings
        int widgetColorIndex = Integer.parseInt(prefs.getString("widget_color", "0"));
        int widgetTextColorIndex = Integer.parseInt(prefs.getString("widget_text_color", "0"));
        int widgetTextSizeIndex = Integer.parseInt(prefs.getString("widget_size", "1"));
        int widgetFontIndex = Integer.parseInt(prefs.getString("widget_font", "0"));
        boolean showTransparency = prefs.getBoolean("has_transparency", true);
        boolean roundCorners = prefs.getBoolean(
                "has_corners",
                false
        );


        // Index 7 means a transparent background; every other index picks a hex string from
        // AppConstants.hexColors.
        PaintDrawable backgroundDrawable = new PaintDrawable(widgetColorIndex != 7 ?
                Color.parseColor(AppConstants.hexColors[widgetColorIndex]) : Color.TRANSPARENT);
        backgroundDrawable.setCornerRadius(roundCorners ? 50f : 0f);

        // create textview
        overlayText = new TextView(OverlayShowingService.this);
        overlayText.setAlpha(showTransparency ? 0.6f : 1f);
        overlayText.setPadding((roundCorners ? 20 : 10), 10, (roundCorners ? 20 : 10), 10);
        overlayText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConstants.textSizes[widgetTextSizeIndex]);
        overlayText.setTextColor(widgetTextColorIndex == 0 ? Color.WHITE : Color.BLACK);
        overlayText.setBackground(backgroundDrawable);
        overlayText.setTypeface(ResourcesCompat.getFont(getApplicationContext(), AppConstants.fontResources[widgetFontIndex]));

        overlayText.setOnTouchListener(this);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getRawX();
            float y = event.getRawY();

            moved = false;

            int[] location = new int[2];
            overlayText.getLocationOnScreen(location);
            downX = location[0];
            downY = location[1];

            // Offsets are the text position minus the finger position: text at (100, 200) touched
            // at (130, 215) stores (-30, -15).
            touchOffsetX = downX - x;
            touchOffsetY = downY - y;

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int[] windowOrigin = new int[2];
            touchView.getLocationOnScreen(windowOrigin);

            float x = event.getRawX();
            float y = event.getRawY();

            WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlayText.getLayoutParams();

            int newX = (int) (x + touchOffsetX);
            int newY = (int) (y + touchOffsetY);

            // Until a move shifts the target by a pixel or more, moves return false so a tap stays
            // a tap; once moved is set, this check no longer blocks.
            if (Math.abs(newX - downX) < 1 && Math.abs(newY - downY) < 1 && !moved) {
                return false;
            }

            // Continuing the example, a finger at (170, 300) targets screen (140, 285); with the
            // anchor at (0, 63), the window offsets become (140, 222).
            params.x = newX - (windowOrigin[0]);
            params.y = newY - (windowOrigin[1]);

            windowManager.updateViewLayout(overlayText, params);
            moved = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Returning true after a drag consumes the up event so it is not also handled as a
            // click; otherwise false passes it on.
            if (moved) {
                return true;
            }
        }
        return false;
    }

    void updateNotification(long free, double percentFree, long maxRAM) {
        // The body reads e.g. 1,500mb free of 3,000mb, with grouping by locale, or unavailable
        // when free or the percentage is not positive, NaN included.
        String body = free > 0 && percentFree > 0 ?
                String.format(Locale.getDefault(), "%,dmb free of %,dmb", free, maxRAM) :
                "unavailable";

        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, 0);

        String title = String.format(Locale.getDefault(), "Free RAM %.1f%%", percentFree);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "notification service_channel")
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_memory)
                .setContentIntent(pendingIntent);

        // Reusing id 1 each tick replaces the notification instead of stacking new ones, and keeps
        // the service in the foreground.
        startForeground(1, builder.build());
    }


}
