/*
 * Re-exports layout IDs from the generated R.layout class under the same names, letting other code
 * use LayoutIds in place of R.
 */
package com.tencent.camerasdk;

public final class LayoutIds {

    /**
     * Each value is whatever R.layout holds when this class is built, so it follows the generated
     * table.
     */
    public static final int camera_controls = R.layout.camera_controls;
    public static final int count_down_to_capture = R.layout.count_down_to_capture;
    public static final int countdown_setting_popup = R.layout.countdown_setting_popup;
    public static final int list_pref_setting_popup = R.layout.list_pref_setting_popup;
    public static final int menu_indicators = R.layout.menu_indicators;
    public static final int photo_module = R.layout.photo_module;
    public static final int review_module_control = R.layout.review_module_control;
    public static final int setting_item = R.layout.setting_item;
    public static final int switcher_popup = R.layout.switcher_popup;
}
