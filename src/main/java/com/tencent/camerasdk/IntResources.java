/*
 * Holds one blank-final int constant, assigned in the static block.
 */
package com.tencent.camerasdk;

public final class IntResources {
    public final static int count_down_exit;

    static {
        count_down_exit = 2130968587;
    }
}
