/*
 * Applies paired enter and exit animations from AnimResources.AnimIds to an activity switch
 * through overridePendingTransition, called right after the switch is started or finished.
 */
package app.anim;

import android.app.Activity;
import android.content.Context;

/**
 * A helper class applying slide transitions between activities
 */

public class ActivityTransitions {


    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public static void applySlideLeftTransition(Context context) {

        ((Activity) context).overridePendingTransition(AnimResources.AnimIds.slide_left_enter,
                AnimResources.AnimIds.slide_left_exit);

    }

    public static void applySlideInLeftTransition(Context context) {

        ((Activity) context).overridePendingTransition(AnimResources.AnimIds.slide_in_left,
                AnimResources.AnimIds.slide_out_right);
    }
}
