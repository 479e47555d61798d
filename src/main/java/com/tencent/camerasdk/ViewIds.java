/*
 * Aliases view IDs from the generated R.id class under the same names, covering the preview
 * surfaces, capture and review buttons, menu indicators and count-down timer views.
 */
package com.tencent.camerasdk;

/**
 * camera_controls and count_down_to_capture also appear in LayoutIds, but there they are read from
 * R.layout and here from R.id, so the class qualifier decides which kind of ID a caller gets.
 */
final public class ViewIds {

    public static final int blocker = R.id.blocker;
    public static final int btn_cancel = R.id.btn_cancel;
    public static final int btn_done = R.id.btn_done;
    public static final int btn_retake = R.id.btn_retake;
    public static final int camera_app_root = R.id.camera_app_root;
    public static final int camera_controls = R.id.camera_controls;
    public static final int content = R.id.content;
    public static final int flash_overlay = R.id.flash_overlay;
    public static final int image = R.id.image;
    public static final int menuBtn = R.id.menuBtn;
    public static final int menu_exposure_indicator = R.id.menu_exposure_indicator;
    public static final int menu_flash_indicator = R.id.menu_flash_indicator;
    public static final int menu_location_indicator = R.id.menu_location_indicator;
    public static final int menu_scenemode_indicator = R.id.menu_scenemode_indicator;
    public static final int menu_timer_indicator = R.id.menu_timer_indicator;
    public static final int menu_wb_indicator = R.id.menu_wb_indicator;
    public static final int on_screen_indicators = R.id.on_screen_indicators;
    public static final int preview_cover = R.id.preview_cover;
    public static final int preview_frame = R.id.preview_frame;
    public static final int preview_surface_view = R.id.preview_surface_view;
    public static final int preview_texture_view = R.id.preview_texture_view;
    public static final int render_overlay = R.id.render_overlay;
    public static final int review_image = R.id.review_image;
    public static final int settingList = R.id.settingList;
    public static final int shutter_button = R.id.shutter_button;
    public static final int text = R.id.text;
    public static final int title = R.id.title;
    /**
     * From here the list is no longer alphabetical. It groups the thumbnail, timer, count-down,
     * beep sound and duration picker IDs.
     */
    public static final int preview_thumb = R.id.preview_thumb;
    public static final int timer_set_button = R.id.timer_set_button;
    public static final int remaining_seconds = R.id.remaining_seconds;
    public static final int count_down_to_capture = R.id.count_down_to_capture;
    public static final int count_down_title = R.id.count_down_title;
    public static final int sound_check_box = R.id.sound_check_box;
    public static final int beep_title = R.id.beep_title;
    public static final int duration = R.id.duration;
    public static final int set_time_interval_title = R.id.set_time_interval_title;
    public static final int time_duration_picker = R.id.time_duration_picker;
    public static final int timer_sound = R.id.timer_sound;
}
