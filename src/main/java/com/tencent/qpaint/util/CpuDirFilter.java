/*
 * Matches whole names only: cpu0 and cpu12 pass, while cpufreq and cpuidle fail.
 */
package com.tencent.qpaint.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the per-core entries of /sys/devices/system/cpu/: "cpu" followed by digits.
 */
class CpuDirFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return file.getName().matches("cpu\\d+");
    }
}
