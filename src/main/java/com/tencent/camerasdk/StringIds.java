/*
 * Holds five string resource IDs as fixed literals rather than R references, consecutive from
 * 2131492864 to 2131492868.
 */
package com.tencent.camerasdk;

final public class StringIds {

    public static final int delete_selection = 2131492864;
    public static final int number_of_albums_selected = 2131492865;
    public static final int number_of_groups_selected = 2131492866;
    public static final int number_of_items_selected = 2131492867;
    public static final int pref_camera_timer_entry = 2131492868;
}
