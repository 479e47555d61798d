/*
 * Holds 55 named int constants, one per field. Their values rise by one in the alphabetical order
 * of the names, from 2131558400 for camera_flashmode_icons to 2131558454 for
 * whitebalance_largeicons. Most fields get their value in the declaration. Three are blank finals
 * set in the static block, and they fill the slots 2131558408, 2131558410 and 2131558414, so the
 * run has no gaps.
 */
package com.tencent.camerasdk;

/**
 * Final and made only of static fields, so it carries no per-instance state.
 */
public final class ArrayResources {
   
    /**
     * A field with a constant initializer is a compile-time constant that Java copies into every
     * class reading it, so a changed value here only reaches those classes after they are
     * recompiled.
     */
    public final static int camera_flashmode_icons=2131558400;
    public final static int camera_flashmode_largeicons=2131558401;
    public final static int camera_id_entries= 2131558402; //前后摄像头选择
    public final static int camera_id_icons=2131558403;
    public final static int camera_id_labels=2131558404;//前后摄像头选择
    public final static int camera_id_largeicons=2131558405;
    public final static int camera_recordlocation_icons=2131558406;
    public final static int camera_recordlocation_largeicons=2131558407;
    /**
     * Blank final, so it is not a compile-time constant: readers fetch it at run time after the
     * static block has run, and it cannot serve as a switch case label.
     */
    public final static int camera_wb_indicators;
    public final static int pref_camera_countdown_labels=2131558409;
    public final static int pref_camera_exposure_icons;
    /**
     * The flash mode setting has entries, entryvalues and labels on consecutive values 2131558411
     * to 2131558413, the same grouping the focus mode, HDR, scene mode and white balance fields
     * follow.
     */
    public final static int pref_camera_flashmode_entries=2131558411;
    public final static int pref_camera_flashmode_entryvalues=2131558412;
    public final static int pref_camera_flashmode_labels=2131558413;
    /**
     * Java requires each of these three blank finals to be assigned exactly once in the static
     * block, or the class does not compile.
     */
    public final static int pref_camera_focusmode_default_array;
    public final static int pref_camera_focusmode_entries=2131558415;
    public final static int pref_camera_focusmode_entryvalues=2131558416;
    public final static int pref_camera_focusmode_labels=2131558417;
    public final static int pref_camera_hdr_entries=2131558418;//hdr
    public final static int pref_camera_hdr_entryvalues=2131558419;
    public final static int pref_camera_hdr_icons=2131558420;
    public final static int pref_camera_hdr_labels=2131558421;
    public final static int pref_camera_hdr_plus_entries=2131558422;//增强hdr模式
    public final static int pref_camera_hdr_plus_entryvalues=2131558423;//增强hdr模式
    public final static int pref_camera_hdr_plus_icons=2131558424;//增强hdr模式
    public final static int pref_camera_hdr_plus_labels=2131558425;//增强hdr模式
    public final static int pref_camera_picturesize_entries=2131558426;
    public final static int pref_camera_picturesize_entryvalues=2131558427;
    public final static int pref_camera_recordlocation_entries=2131558428;
    public final static int pref_camera_recordlocation_entryvalues=2131558429;
    public final static int pref_camera_recordlocation_labels=2131558430;
    public final static int pref_camera_scenemode_entries=2131558431;
    public final static int pref_camera_scenemode_entryvalues=2131558432;
    public final static int pref_camera_scenemode_icons=2131558433;
    public final static int pref_camera_scenemode_labels=2131558434;
    public final static int pref_camera_timer_sound_entries=2131558435;
    public final static int pref_camera_timer_sound_entryvalues=2131558436;
    public final static int pref_camera_video_flashmode_entries=2131558437;
    public final static int pref_camera_video_flashmode_entryvalues=2131558438;
    public final static int pref_camera_video_flashmode_labels=2131558439;
    public final static int pref_camera_whitebalance_entries=2131558440;
    public final static int pref_camera_whitebalance_entryvalues=2131558441;
    public final static int pref_camera_whitebalance_labels=2131558442;
    public final static int pref_video_effect_entries=2131558443;
    public final static int pref_video_effect_entryvalues=2131558444;
    public final static int pref_video_quality_entries=2131558445;
    public final static int pref_video_quality_entryvalues=2131558446;
    public final static int pref_video_time_lapse_frame_interval_duration_values=2131558447;
    public final static int pref_video_time_lapse_frame_interval_entries=2131558448;
    public final static int pref_video_time_lapse_frame_interval_entryvalues=2131558449;
    public final static int pref_video_time_lapse_frame_interval_units=2131558450;
    public final static int video_flashmode_icons=2131558451;
    public final static int video_flashmode_largeicons=2131558452;
    public final static int whitebalance_icons=2131558453;
    public final static int whitebalance_largeicons=2131558454;

    static {
        camera_wb_indicators=2131558408;
        pref_camera_exposure_icons=2131558410;
        pref_camera_focusmode_default_array=2131558414;
    }
}
