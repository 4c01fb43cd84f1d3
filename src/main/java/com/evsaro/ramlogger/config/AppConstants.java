package com.evsaro.ramlogger.config;

import com.evsaro.ramlogger.R;

/**
 * Holds only the option arrays a setting picks from. Each setting is assumed to be stored as an
 * index into one of these arrays, so reordering or removing an entry would change what existing
 * indices select.
 */
public class AppConstants {

    // Selectable foreground color values as hex strings.
    public static final String[] hexColors = {"#525252", "#F44336", "#4CAF50", "#2196F3", "#FF9800", "#E91E63", "#9C27B0"};

    // Selectable text size values.
    public static final int[] textSizes = {10, 12, 16, 22, 36, 62};

    // Selectable font resources.
    public static final int[] fontResources = new int[] {
            R.font.comfortaa_light,
            R.font.audiowide,
            R.font.convergence,
            R.font.finger_paint,
            R.font.capriola,
            R.font.droid_sans_mono
    };

    // Selectable values for updates in milliseconds.
    public static final long[] intervals = new long[] {250, 500, 750, 1000, 1250, 1500, 1750, 2000, 2250, 2500, 2750, 3000};

}
