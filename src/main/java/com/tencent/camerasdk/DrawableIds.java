/*
 * Maps drawable names to fixed integer resource IDs for the camera UI. The values are written as
 * literals rather than read from R, so they stay exactly as written here whatever the build
 * generates.
 */
package com.tencent.camerasdk;

/**
 * Holds only public static final int fields set to constant literals. Java copies such
 * compile-time constants into every class that reads them when that class is compiled, so a
 * changed value takes effect only after those classes are recompiled too.
 */
public final class DrawableIds {
	
	/**
	 * Values rise in the same order as the alphabetically sorted names, but with gaps, such as
	 * 2130837593 to 2130837603 between the first two fields, so no ID can be found by adding an
	 * offset to another.
	 */
	public static final int actionbar_translucent = 2130837593;
	public static final int bg_pressed = 2130837603;
	public static final int bg_pressed_exit_fading = 2130837604;
	public static final int btn_new_shutter = 2130837639;
	public static final int btn_shutter_default = 2130837652;
	public static final int btn_shutter_pressed = 2130837653;
	public static final int camera_bg = 2130837656;
	public static final int ic_btn_shutter_retake = 2130837690;
	/**
	 * The exposure icons are not numbered in step order: ic_exposure_0 is 2130837693,
	 * ic_exposure_holo_light takes 2130837694, ic_exposure_n1 follows at 2130837695, and every
	 * positive step comes after all the negative ones, so choosing an icon for an exposure value
	 * needs an explicit mapping, not arithmetic on these IDs.
	 */
	public static final int ic_exposure_0 = 2130837693;
	public static final int ic_exposure_holo_light = 2130837694;
	public static final int ic_exposure_n1 = 2130837695;
	public static final int ic_exposure_n2 = 2130837696;
	public static final int ic_exposure_n3 = 2130837697;
	public static final int ic_exposure_p1 = 2130837698;
	public static final int ic_exposure_p2 = 2130837699;
	public static final int ic_exposure_p3 = 2130837700;
	public static final int ic_flash_auto_holo_light = 2130837701;
	public static final int ic_flash_off_holo_light = 2130837702;
	public static final int ic_flash_on_holo_light = 2130837703;
	public static final int ic_hdr = 2130837704;
	public static final int ic_hdr_off = 2130837705;
	public static final int ic_hdr_plus_disabled = 2130837706;
	public static final int ic_hdr_plus_disabled_pressed = 2130837707;
	public static final int ic_hdr_plus_normal = 2130837708;
	public static final int ic_hdr_plus_normal_pressed = 2130837709;
	public static final int ic_imagesize = 2130837710;
	/**
	 * ic_indicator_ev_0 through ic_indicator_ev_p3 are consecutive, 2130837711 to 2130837717, but
	 * run 0, n1, n2, n3, p1, p2, p3, which again differs from the numeric order of the steps.
	 */
	public static final int ic_indicator_ev_0 = 2130837711;
	public static final int ic_indicator_ev_n1 = 2130837712;
	public static final int ic_indicator_ev_n2 = 2130837713;
	public static final int ic_indicator_ev_n3 = 2130837714;
	public static final int ic_indicator_ev_p1 = 2130837715;
	public static final int ic_indicator_ev_p2 = 2130837716;
	public static final int ic_indicator_ev_p3 = 2130837717;
	public static final int ic_indicator_flash_auto = 2130837718;
	public static final int ic_indicator_flash_off = 2130837719;
	public static final int ic_indicator_flash_on = 2130837720;
	public static final int ic_indicator_hdr_plus_on = 2130837721;
	public static final int ic_indicator_loc_off = 2130837722;
	public static final int ic_indicator_loc_on = 2130837723;
	public static final int ic_indicator_sce_hdr = 2130837724;
	public static final int ic_indicator_sce_off = 2130837725;
	public static final int ic_indicator_sce_on = 2130837726;
	public static final int ic_indicator_timer_off = 2130837727;
	public static final int ic_indicator_timer_on = 2130837728;
	public static final int ic_indicator_wb_cloudy = 2130837729;
	public static final int ic_indicator_wb_daylight = 2130837730;
	public static final int ic_indicator_wb_fluorescent = 2130837731;
	public static final int ic_indicator_wb_off = 2130837732;
	public static final int ic_indicator_wb_tungsten = 2130837733;
	public static final int ic_location = 2130837736;
	public static final int ic_location_off = 2130837737;
	public static final int ic_menu_cancel_holo_light = 2130837738;
	public static final int ic_menu_done_holo_light = 2130837739;
	public static final int ic_sce = 2130837744;
	public static final int ic_sce_action = 2130837745;
	public static final int ic_sce_night = 2130837746;
	public static final int ic_sce_off = 2130837747;
	public static final int ic_sce_party = 2130837748;
	public static final int ic_sce_sunset = 2130837749;
	public static final int ic_settings_holo_light = 2130837750;
	public static final int ic_switch_back = 2130837752;
	public static final int ic_switch_camera = 2130837753;
	public static final int ic_switch_front = 2130837754;
	public static final int ic_switch_pan = 2130837755;
	public static final int ic_switch_photo_facing_holo_light = 2130837756;
	public static final int ic_switch_photo_facing_holo_light_xlarge = 2130837757;
	public static final int ic_switch_photosphere = 2130837758;
	public static final int ic_switch_video = 2130837759;
	public static final int ic_switch_video_facing_holo_light = 2130837760;
	public static final int ic_switch_video_facing_holo_light_xlarge = 2130837761;
	public static final int ic_switcher_menu_indicator = 2130837762;
	public static final int ic_timer = 2130837763;
	public static final int ic_wb_auto = 2130837764;
	public static final int ic_wb_cloudy = 2130837765;
	public static final int ic_wb_fluorescent = 2130837766;
	public static final int ic_wb_incandescent = 2130837767;
	public static final int ic_wb_sunlight = 2130837768;
	/**
	 * The jump from 2130837768 to 2130837777 is another gap, so the last three fields also cannot
	 * be reached from the white-balance IDs by counting on.
	 */
	public static final int list_pressed_holo_light = 2130837777;
	public static final int setting_picker = 2130837795;
	public static final int switcher_bg = 2130837801;
}
