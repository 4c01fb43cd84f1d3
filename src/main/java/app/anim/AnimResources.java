/*
 * Groups fixed integer animation resource ids as compile-time constants so other classes, such as
 * ActivityTransitions, can pass them wherever an anim resource id is expected. The values are
 * plain literals, so they do not follow any change to the resource table and must be kept in line
 * with the resources by hand.
 */
package app.anim;

/**
 * Holds the ids of the animation resources
 */

public final class AnimResources {

    /**
     * Names come in enter and exit pairs; overridePendingTransition takes the enter id for the
     * incoming activity and the exit id for the outgoing one.
     */
    public static final class AnimIds {

        //=========================
        // ANIMATION RESOURCES ids
        //=========================

        public static final int zoom_enter = 2130772012;
        public static final int zoom_exit = 2130772013;
        public static final int card_enter = 2130771980;
        public static final int card_exit = 2130771981;
        public static final int fade_enter = 2130771988;
        public static final int fade_exit = 2130771989;
        public static final int slide_up_enter = 2130772000;
        public static final int slide_up_exit = 2130772001;
        /**
         * ActivityTransitions.applySlideLeftTransition passes this pair when MainActivity opens
         * the settings screen.
         */
        public static final int slide_left_enter = 2130771997;
        public static final int slide_left_exit = 2130771998;
        public static final int slide_down_enter = 2130771994;
        public static final int slide_down_exit = 2130771995;
        /**
         * slide_in_left and slide_out_right form the pair applySlideInLeftTransition uses when
         * leaving SettingsActivity.
         */
        public static final int slide_in_left = 2130771996;
        public static final int slide_out_right = 2130771999;
        public static final int in_out_enter = 2130771990;
        public static final int in_out_exit = 2130771991;
        public static final int diagonal_right_enter = 2130771986;
        public static final int diagonal_right_exit = 2130771987;
        public static final int windmill_enter = 2130772010;
        public static final int windmill_exit = 2130772011;
        public static final int split_enter = 2130772004;
        public static final int split_exit = 2130772005;
        public static final int shrink_enter = 2130771992;
        public static final int shrink_exit = 2130771993;
        public static final int swipe_left_enter = 2130772006;
        public static final int swipe_left_exit = 2130772007;
        public static final int swipe_right_enter = 2130772008;
        public static final int swipe_right_exit = 2130772009;
        public static final int spin_enter = 2130772002;
        public static final int spin_exit = 2130772003;

        //ABC animation ids
        public static final int abc_fade_in = 2130771968;
        /**
         * The abc_ ids follow the same rule as above: literals that must match the resources they
         * name.
         */
        public static final int abc_fade_out = 2130771969;
        public static final int abc_slide_out_top = 2130771977;
        public static final int abc_slide_out_bottom = 2130771976;
        public static final int abc_slide_in_top = 2130771975;
        public static final int abc_slide_in_bottom = 2130771974;
        public static final int abc_grow_fade_in_from_bottom = 2130771970;
        public static final int abc_shrink_fade_out_from_bottom = 2130771973;
        public static final int abc_popup_enter = 2130771971;
        public static final int abc_popup_exit = 2130771972;


    }

}
