/*
 * Holds named int constants, each a distinct value between 2131296263 and 2131296436. Most take
 * their value in the declaration. Nineteen are blank finals given theirs in the static block; they
 * cover the camera control, capture margin, focus, pie and zoom names. Names ending in _large or
 * _xlarge sit on the values just after their base name, e.g. setting_row_height 2131296406,
 * setting_row_height_large 2131296407 and setting_row_height_xlarge 2131296408.
 */
package com.tencent.camerasdk;

/**
 * Final and made only of static fields, so it carries no per-instance state.
 */
public final class DimenResources {
    /**
     * A field with a constant initializer is a compile-time constant that Java copies into each
     * class reading it, so a new value here only reaches those classes once they are recompiled.
     */
    public final static int action_item_height = 2131296284;
    public final static int album_set_item_image_height = 2131296287;
    public final static int album_set_item_width = 2131296288;
    public final static int album_slot_gap = 2131296289;
    public final static int albumset_count_font_size = 2131296290;
    public final static int albumset_count_offset = 2131296291;
    public final static int albumset_icon_size = 2131296292;
    public final static int albumset_label_background_height = 2131296293;
    public final static int albumset_left_margin = 2131296294;
    public final static int albumset_padding_bottom = 2131296295;
    public final static int albumset_padding_top = 2131296296;
    public final static int albumset_slot_gap = 2131296297;
    public final static int albumset_title_font_size = 2131296298;
    public final static int albumset_title_offset = 2131296299;
    public final static int albumset_title_right_margin = 2131296300;
    public final static int appwidget_height = 2131296301;
    public final static int appwidget_width = 2131296302;
    public final static int big_setting_popup_window_width = 2131296303;
    public final static int big_setting_popup_window_width_xlarge = 2131296304;
    
    /**
     * Numbering jumps here from 2131296304 to 2131296313, and again further down, so the values
     * are not one dense run.
     */
    public final static int cache_pin_margin = 2131296313;
    public final static int cache_pin_size = 2131296314;
    public final static int camera_film_strip_gap = 2131296316;
    /**
     * Blank final set in the static block beside the other pie fields; being no compile-time
     * constant, it is read at run time and cannot be a switch case label.
     */
    public final static int pie_touch_offset;
    /**
     * Declared up here but numbered 2131296384, right after pie_touch_slop at 2131296383, so
     * declaration order does not follow value order.
     */
    public final static int pie_view_size = 2131296384;
    public final static int effect_setting_clear_text_min_height = 2131296324;
    public final static int effect_setting_clear_text_min_height_xlarge = 2131296325;
    public final static int effect_setting_clear_text_size = 2131296326;
    public final static int effect_setting_clear_text_size_xlarge = 2131296327;
    public final static int effect_setting_item_icon_width = 2131296328;
    public final static int effect_setting_item_icon_width_xlarge = 2131296329;
    public final static int effect_setting_item_text_size = 2131296330;
    public final static int effect_setting_item_text_size_xlarge = 2131296331;
    public final static int effect_setting_type_text_left_padding = 2131296332;
    public final static int effect_setting_type_text_left_padding_xlarge = 2131296333;
    public final static int effect_setting_type_text_min_height = 2131296334;
    public final static int effect_setting_type_text_min_height_xlarge = 2131296335;
    public final static int effect_setting_type_text_size = 2131296336;
    public final static int effect_setting_type_text_size_xlarge = 2131296337;
    public final static int face_circle_stroke = 2131296339;
    public final static int hint_y_offset = 2131296348;
    public final static int indicator_bar_width = 2131296349;
    public final static int indicator_bar_width_large = 2131296350;
    public final static int indicator_bar_width_xlarge = 2131296351;
    /**
     * manage_cache_bottom_height at 2131296264 and capture_top_margin at 2131296263 hold the two
     * lowest values, though both appear mid-list.
     */
    public final static int manage_cache_bottom_height = 2131296264;
    public final static int navigation_bar_height =2131296356;
    public final static int navigation_bar_width = 2131296357;
    public final static int onscreen_exposure_indicator_text_size = 2131296358;
    public final static int onscreen_exposure_indicator_text_size_xlarge = 2131296359;
    public final static int onscreen_indicators_height = 2131296360;
    public final static int onscreen_indicators_height_large = 2131296361;
    public final static int onscreen_indicators_height_xlarge = 2131296362;
    public final static int pano_mosaic_surface_height = 2131296363;
    public final static int pano_mosaic_surface_height_xlarge = 2131296364;
    public final static int pano_review_button_height = 2131296365;
    public final static int pano_review_button_height_xlarge = 2131296366;
    public final static int pano_review_button_width = 2131296367;
    public final static int pano_review_button_width_xlarge = 2131296368;
    public final static int photoeditor_original_text_margin = 2131296369;
    public final static int photoeditor_original_text_size = 2131296370;
    public final static int photoeditor_text_padding = 2131296371;
    public final static int photoeditor_text_size = 2131296372;
    /**
     * The ten pie blank finals declared here get 2131296373 to 2131296382 in the static block, in
     * order from pie_anglezone_width to pie_touch_offset. With pie_touch_slop and pie_view_size
     * they form one run up to 2131296384.
     */
    public final static int pie_anglezone_width;
    public final static int pie_arc_offset;
    public final static int pie_arc_radius;
    public final static int pie_deadzone_width;
    public final static int pie_item_radius;
    public final static int pie_progress_radius;
    public final static int pie_progress_width;
    public final static int pie_radius_increment;
    public final static int pie_radius_start;
    public final static int pie_touch_slop = 2131296383;
    public final static int popup_title_frame_min_height = 2131296385;
    public final static int popup_title_frame_min_height_xlarge = 2131296386;
    public final static int popup_title_text_size = 2131296387;
    public final static int popup_title_text_size_xlarge = 2131296388;
    public final static int setting_item_icon_width = 2131296389;
    public final static int setting_item_icon_width_large = 2131296390;
    public final static int setting_item_icon_width_xlarge = 2131296391;
    public final static int setting_item_list_margin = 2131296392;
    public final static int setting_item_list_margin_xlarge = 2131296393;
    public final static int setting_item_text_size = 2131296394;
    public final static int setting_item_text_size_xlarge = 2131296395;
    public final static int setting_item_text_width = 2131296396;
    public final static int setting_item_text_width_xlarge =2131296397;
    public final static int setting_knob_text_size = 2131296398;
    public final static int setting_knob_width = 2131296399;
    public final static int setting_knob_width_xlarge = 2131296400;
    public final static int setting_popup_right_margin = 2131296401;
    public final static int setting_popup_right_margin_large = 2131296402;
    public final static int setting_popup_window_width = 2131296403;
    public final static int setting_popup_window_width_large = 2131296404;
    public final static int setting_popup_window_width_xlarge = 2131296405;
    public final static int setting_row_height = 2131296406;
    public final static int setting_row_height_large = 2131296407;
    public final static int setting_row_height_xlarge = 2131296408;
    public final static int shutter_offset = 2131296411;
    public final static int size_preview = 2131296412;
    public final static int size_thumbnail = 2131296413;
    public final static int stack_photo_height = 2131296415;
    public final static int stack_photo_width = 2131296416;
    public final static int switch_min_width = 2131296417;
    public final static int switch_padding = 2131296418;
    public final static int switch_text_max_width = 2131296419;
    public final static int switcher_size = 2131296420;
    public final static int thumb_text_padding = 2131296428;
    public final static int thumb_text_size = 2131296429;
    public final static int thumbnail_margin = 2131296430;
    public final static int thumbnail_size = 2131296431;

    /**
     * These three blank finals take 2131296315, 2131296318 and 2131296319. With
     * camera_film_strip_gap at 2131296316, capture_border at 2131296317 and capture_size at
     * 2131296320, they fill the run from cache_pin_margin at 2131296313 to 2131296320.
     */
    public final static int camera_controls_size;
    public final static int capture_margin_right;
    public final static int capture_margin_top;
    
    /**
     * These three keep constant initializers, so unlike the blank finals just above they are
     * inlined into callers at compile time.
     */
    public final static int capture_size = 2131296320;
    public final static int capture_border = 2131296317;
    public final static int capture_top_margin = 2131296263;
    
    /**
     * Blank finals set in the static block to 2131296340 through 2131296343, right after
     * face_circle_stroke at 2131296339.
     */
    public final static int focus_inner_offset;
    public final static int focus_inner_stroke;
    public final static int focus_outer_stroke;
    public final static int focus_radius_offset;
    
    /**
     * zoom_ring_min is declared first but takes 2131296436, one above zoom_font_size at
     * 2131296435; these are the two highest values in the class.
     */
    public final static int zoom_ring_min;
    public final static int zoom_font_size;

    static {
        // Runs once when the class is initialized; each blank final must be assigned here exactly
        // once, or the class does not compile.
        camera_controls_size = 2131296315;
        capture_margin_right = 2131296318;
        capture_margin_top = 2131296319;
        focus_inner_offset = 2131296340;
        focus_inner_stroke = 2131296341;
        focus_outer_stroke = 2131296342;
        focus_radius_offset = 2131296343;
        pie_anglezone_width = 2131296373;
        pie_arc_offset = 2131296374;
        pie_arc_radius = 2131296375;
        pie_deadzone_width = 2131296376;
        pie_item_radius = 2131296377;
        pie_progress_radius = 2131296378;
        pie_progress_width = 2131296379;
        pie_radius_increment = 2131296380;
        pie_radius_start = 2131296381;
        pie_touch_offset = 2131296382;
        zoom_font_size = 2131296435;
        zoom_ring_min = 2131296436;
    }
}
