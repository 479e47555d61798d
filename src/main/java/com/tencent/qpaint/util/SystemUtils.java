/*
 * Static helpers that report on the device and its environment: storage paths and space, heap and
 * RAM, CPU, screen, network, running processes and app version. The probes getMemTotalKb,
 * getDataTotalBytes, getMaxCpuFreq and getCpuCoreCount keep their first positive result in static
 * fields, and isLowEndDevice combines them with screen size. getNetworkTypeLevel combines
 * isNetworkConnected, isWifiConnected and getMobileNetworkType, and getNetworkTypeName turns that
 * level into a label. Methods that read AppContextHolder.getAppContext need that context to be set
 * before they are called.
 */
package com.tencent.qpaint.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tencent.qpaint.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class SystemUtils
{
    /**
     * Both paths are computed once when the class loads, and initStorageDir may later reset them.
     */
    public static String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * The default app folder is a fixed name directly under the external storage root;
     * getImagePath and initStorageDir build on it.
     */
    public static String appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "QPaint";
    /**
     * The four counters stay 0 until first computed; each getter treats a positive value as cached
     * and skips its probe.
     */
    private static int memTotalKb = 0;
    private static long dataTotalBytes = 0L;
    private static long maxCpuFreq = 0L;
    private static int cpuCoreCount = 0;

    /**
     * The whole stream is copied in every case; only the reported count is narrowed, to -1 once it
     * exceeds Integer.MAX_VALUE, as with a 3 GB copy.
     */
    public static int copyStreamClamped(InputStream input, OutputStream output)
            throws IOException
    {
        long count = copyStream(input, output);
        if (count > Integer.MAX_VALUE)
            return -1;
        return (int) count;
    }

    @TargetApi(18)
    public static long getAvailableBytes(StatFs statFs)
    {
        if (isSdkAtLeast18())
            return statFs.getAvailableBytes();
        // Before API 18 the size is blocks times block size, with the long cast applied first. For
        // example, 3000000 blocks of 4096 bytes give 12288000000, which would overflow a product
        // of two ints.
        return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
    }

    public static String getImagePath(String name)
    {
        // For example, name "abc" gives appDir + "/abc.jpg"; the name is not checked for
        // separators or an existing extension.
        return appDir + "/" + name + ".jpg";
    }

    public static void initStorageDir()
    {
        // An empty appDir is rebuilt with getPituDir under the external storage root.
        if (TextUtils.isEmpty(appDir))
        {
            externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            appDir = getPituDir(externalStorageDir);
        } else
        {
            // Otherwise the storage root becomes the part of appDir before its last slash, so
            // "/sdcard/X" gives "/sdcard". A path whose only slash is at index 0 leaves
            // externalStorageDir unchanged.
            int lastSlash = appDir.lastIndexOf("/");
            if (lastSlash > 0)
                externalStorageDir = appDir.substring(0, lastSlash);
        }
        File dir = new File(appDir);
        try
        {
            // A plain file at the path would block mkdirs, so it is deleted first. Exceptions go
            // to Logger.error, which writes nothing while logging is disabled.
            if ((dir.exists()) && (dir.isFile()))
                dir.delete();
            if (!dir.exists())
                dir.mkdirs();
        } catch (Exception e)
        {
            Logger.error(e);
        }
    }

    public static boolean hasEnoughStorage(long minBytes)
    {
        // Free space is measured at the external storage root rather than at appDir, and free
        // space equal to minBytes counts as not enough.
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        return getAvailableBytes(statFs) > minBytes;
    }

    // Low end: screen up to 153600 pixels, under 512 MB of RAM or data storage,
    // max CPU frequency under 800000 kHz, or a single CPU core.
    public static boolean isLowEndDevice(Context context)
    {
        // A failed probe leans toward low end: on failure getMemTotalKb returns 0, getMaxCpuFreq
        // returns 1 and getCpuCoreCount returns 1. A 480 by 320 screen gives exactly 153600 pixels
        // and counts as small.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        boolean smallScreen = displayMetrics.widthPixels * displayMetrics.heightPixels <= 153600L;
        boolean lowMemory = getMemTotalMb() < 512L;
        boolean lowStorage = getDataTotalMb() < 512L;
        boolean slowCpu = getMaxCpuFreq() < 800000L;
        boolean singleCore = getCpuCoreCount() <= 1;
        return smallScreen || lowMemory || lowStorage || slowCpu || singleCore;
    }

    public static boolean isPackageInstalled(Context context, String packageName)
    {
        PackageInfo packageInfo;
        try
        {
            // getPackageInfo reports a missing package by throwing NameNotFoundException, which
            // becomes false after the trace is printed.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null)
                return true;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    public static byte[] readAllBytes(InputStream input)
            throws IOException
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The clamped count is ignored, and the whole stream is held in memory before the array is
        // returned.
        copyStreamClamped(input, output);
        return output.toByteArray();
    }

    @TargetApi(18)
    public static long getTotalBytes(StatFs statFs)
    {
        if (isSdkAtLeast18())
            return statFs.getTotalBytes();
        // Uses the same block arithmetic as getAvailableBytes, applied to the total block count.
        return (long) statFs.getBlockCount() * statFs.getBlockSize();
    }

    /**
     * Copies in 4096-byte chunks until read returns -1 and returns the byte total. Neither stream
     * is flushed or closed here, so the caller owns both.
     */
    public static long copyStream(InputStream input, OutputStream output)
            throws IOException
    {
        byte[] buffer = new byte[4096];
        long total = 0L;
        while (true)
        {
            int count = input.read(buffer);
            if (-1 == count)
                return total;
            output.write(buffer, 0, count);
            total += count;
        }
    }

    public static ImageSize getTargetImageSize(Context context)
    {
        // A missing or false "pref_key_high_pic_size" flag in the default shared preferences gives
        // 960 by 960; true gives 1800 by 1800.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_high_pic_size", false))
            return new ImageSize(1800, 1800);
        return new ImageSize(960, 960);
    }

    public static String getPituDir(String parentDir)
    {
        // For example, "/sdcard" becomes "/sdcard", then the platform separator, then the fixed
        // folder name.
        return parentDir + File.separator + "Pitu";
    }

    public static boolean isMainProcess()
    {
        // A null process list makes this return false.
        List<ActivityManager.RunningAppProcessInfo> list = getRunningAppProcesses();
        if (list != null)
        {
            String pkgName = AppContextHolder.getAppContext().getPackageName();
            int myPid = android.os.Process.myPid();
            // Only our own pid matches, and only when its process name equals the package name,
            // the name the default process gets. A process declared with a suffix such as
            // ":remote" has a different name and returns false.
            for (ActivityManager.RunningAppProcessInfo info : list)
                if ((info.pid == myPid) && (info.processName.equals(pkgName)))
                    return true;
        }
        return false;
    }


    public static boolean isServiceRunning(Context context, String className)
    {
        if ((context == null) || (className == null))
            return false;
        // Integer.MAX_VALUE asks for every running service. Only services of the hard-coded
        // package whose class name matches exactly count, so a class from another package never
        // matches.
        List services = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
        if (services.size() <= 0)
            return false;
        for (int i = 0; i < services.size(); ++i)
        {
            ComponentName service = ((ActivityManager.RunningServiceInfo) services.get(i)).service;
            if ((("com.tencent.qpaint".equals(service.getPackageName())) && (className.equals(service.getClassName()))))
                return true;
        }
        return false;
    }

    public static String getDeviceId(Context context)
    {
        try
        {
            // Any Throwable, such as a SecurityException when the phone permission is missing, is
            // logged and gives an empty string. A null or empty id gives the same empty string.
            String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (!TextUtils.isEmpty(deviceId))
                return deviceId;
        } catch (Throwable e)
        {
            Logger.error(e);
        }
        return "";
    }

    public static String makeUniqueName(String prefix)
    {
        // Appends the current millisecond clock, so two calls in the same millisecond with the
        // same prefix return the same name. A null prefix yields just the digits.
        if (prefix == null)
            return String.valueOf(System.currentTimeMillis());
        return prefix + System.currentTimeMillis();
    }

    /**
     * The isSdkAtLeast methods compare Build.VERSION.SDK_INT with a fixed level and guard calls to
     * newer APIs, as in getAvailableBytes and isStorageRemovable.
     */
    public static boolean isSdkAtLeast7()
    {
        return Build.VERSION.SDK_INT >= 7;
    }

    public static String getAppVersionName(Context context)
    {
        try
        {
            // Any failure falls through to the version_unknown string resource.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return context.getString(R.string.version_unknown);
    }

    public static boolean isSdkAtLeast8()
    {
        return Build.VERSION.SDK_INT >= 8;
    }

    public static boolean ensureWritableDir(String path)
    {
        File dir = new File(path);
        boolean writable = false;
        // A plain file at the path gives false at once; otherwise any missing directories are
        // created.
        if ((dir.exists()) && (!dir.isDirectory()))
            return false;
        if (!dir.exists())
            dir.mkdirs();
        if (dir.isDirectory())
        {
            try
            {
                // Writability is tested by creating and deleting a probe file named test_temp.txt,
                // after removing any leftover copy. writable becomes true once these steps finish
                // without an exception.
                File testFile = new File(dir.getAbsolutePath() + File.separator + "test_temp.txt");
                if (testFile.exists())
                    testFile.delete();
                testFile.createNewFile();
                testFile.delete();
                writable = true;
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return writable;
    }

    public static boolean isSdkAtLeast9()
    {
        return Build.VERSION.SDK_INT >= 9;
    }

    public static boolean isNetworkConnected(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting already counts as connected here, while
        // isWifiConnected requires the network to be available and fully connected.
        return (networkInfo != null) && (networkInfo.isConnectedOrConnecting());
    }

    public static int getMobileNetworkType(Context context)
    {
        if (context == null)
            return 4;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return 4;
        // Queries the mobile network directly, so this reports on mobile even when Wi-Fi is the
        // active network.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Only mobile is inspected. 4 means no context, no manager or an unlisted
        // subtype; 5 means mobile is not connected. This numbering differs from
        // NetworkUtils.getNetworkType.
        if ((networkInfo == null) || (!networkInfo.isAvailable()) || (!networkInfo.isConnected()))
            return 5;
        // The groups are 1 for the GPRS, EDGE, CDMA, 1xRTT and iDEN list, 2 for the UMTS, EVDO,
        // HSPA and eHRPD list, and 3 for LTE. getNetworkTypeLevel adds one to each group.
        switch (networkInfo.getSubtype())
        {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            default:
                return 4;
        }
    }

    public static boolean isSdkAtLeast11()
    {
        return Build.VERSION.SDK_INT >= 11;
    }

    public static boolean isSdkAtLeast12()
    {
        return Build.VERSION.SDK_INT >= 12;
    }

    public static boolean isWifiConnected(Context context)
    {
        if (context == null)
            return false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        // Unlike NetworkUtils.getNetworkType, this looks at the Wi-Fi network itself rather than
        // the active network.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (networkInfo != null) && (networkInfo.isAvailable()) && (networkInfo.isConnected());
    }

    public static int getScreenWidth(Context context)
    {
        // Both screen methods read the current display metrics, so width and height swap when the
        // orientation changes.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isSdkAtLeast14()
    {
        return Build.VERSION.SDK_INT >= 14;
    }

    public static int getScreenHeight(Context context)
    {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isSdkAtLeast18()
    {
        return Build.VERSION.SDK_INT >= 18;
    }

    public static boolean isSdkAtLeast19()
    {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean isExternalStorageAvailable()
    {
        // True when storage is mounted, or when it is not removable even if unmounted. Before API
        // 9 isStorageRemovable returns true, so there only the mounted state counts.
        return "mounted".equals(Environment.getExternalStorageState()) || (!isStorageRemovable());
    }

    @TargetApi(9)
    public static boolean isStorageRemovable()
    {
        if (isSdkAtLeast9())
            return Environment.isExternalStorageRemovable();
        return true;
    }

    public static long getMaxHeapSize()
    {
        long maxHeap = Runtime.getRuntime().maxMemory();
        try
        {
            // The memory class is in megabytes, and << 20 turns it into bytes: a class of 64 gives
            // 67108864. The smaller of that and Runtime.maxMemory is returned; if the lookup
            // throws, maxMemory alone is used.
            int memoryClassBytes = ((ActivityManager) AppContextHolder.getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() << 20;
            if (maxHeap > memoryClassBytes)
                maxHeap = memoryClassBytes;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return maxHeap;
    }

    public static long getFreeHeapSize()
    {
        // Used heap is totalMemory minus freeMemory, and subtracting it from the capped maximum
        // gives the headroom left. For example, a 64 MB cap with 40 MB used leaves 24 MB.
        return getMaxHeapSize() - (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
    }

    public static long getDataTotalBytes()
    {
        // Holds the total size of the data partition once a positive value has been read.
        if (dataTotalBytes > 0L)
            return dataTotalBytes;
        File dataDir = Environment.getDataDirectory();
        StatFs statFs = new StatFs(dataDir.getPath());
        dataTotalBytes = getTotalBytes(statFs);
        return dataTotalBytes;
    }

    public static long getDataTotalMb()
    {
        // >> 20 converts bytes to whole megabytes, rounding down: 8589934592 bytes give 8192.
        return getDataTotalBytes() >> 20;
    }

    public static int getMemTotalMb()
    {
        // >> 10 converts kB to MB: 2048000 kB give 2000.
        return getMemTotalKb() >> 10;
    }

    public static int getMemTotalKb()
    {
        if (memTotalKb > 0)
            return memTotalKb;
        FileReader fileReader = null;
        BufferedReader reader = null;
        try
        {
            fileReader = new FileReader("/proc/meminfo");
            reader = new BufferedReader(fileReader, 8192);
            // Only the first line is read, expected in the form "MemTotal:  2048000 kB"; splitting
            // on whitespace puts the number at index 1. A line that does not parse throws a
            // NumberFormatException, which is not caught and reaches the caller.
            String memInfo = reader.readLine();
            if (memInfo != null)
            {
                String[] items = memInfo.split("\\s+");
                memTotalKb = Integer.parseInt(items[1]);
            }
            fileReader.close();
            reader.close();
        } catch (IOException e)
        {
            // On IOException memTotalKb stays 0, so the next call reads the file again. The
            // readers are closed here and closed again in finally.
            if (fileReader != null)
            {
                try
                {
                    fileReader.close();
                } catch (IOException ignored)
                {
                }
            }
            if (reader != null)
            {
                try
                {
                    reader.close();
                } catch (IOException ignored)
                {
                }
            }
        } finally
        {
            if (fileReader != null)
            {
                try
                {
                    fileReader.close();
                } catch (IOException ignored)
                {
                }
            }
            if (reader != null)
            {
                try
                {
                    reader.close();
                } catch (IOException ignored)
                {
                }
            }
        }
        return memTotalKb;
    }

    public static long getMaxCpuFreq()
    {
        if (maxCpuFreq > 0L)
            return maxCpuFreq;
        String result = "";
        try
        {
            String output = "";
            // Runs cat on the sysfs file holding the maximum frequency of cpu0 in kHz; other cores
            // are not consulted.
            String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            ProcessBuilder processBuilder = new ProcessBuilder(args);
            Process process = processBuilder.start();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[24];
            // Each 24-byte chunk is converted as the whole buffer. A short output such as
            // "1500000\n" is therefore followed by NUL characters, which trim strips along with
            // the newline.
            while (in.read(buffer) != -1)
            {
                output = output + new String(buffer);
            }
            in.close();
            result = output;
        } catch (IOException ex)
        {
            ex.printStackTrace();
            result = "";
        }
        String trimmed = result.trim();
        // A failed run or text that does not parse stores 1. Because 1 is positive it is cached,
        // so the probe is not repeated and isLowEndDevice treats the CPU as slow.
        if ((trimmed != null) && (trimmed.length() != 0))
        {
            try
            {
                maxCpuFreq = Long.parseLong(trimmed);
            } catch (NumberFormatException e)
            {
                maxCpuFreq = 1L;
                e.printStackTrace();
            }
        } else
        {
            maxCpuFreq = 1L;
        }
        return maxCpuFreq;
    }

    public static int getCpuCoreCount()
    {
        if (cpuCoreCount > 0)
            return cpuCoreCount;
        try
        {
            File dir = new File("/sys/devices/system/cpu/");

            // Counts the entries that CpuDirFilter accepts in the cpu sysfs folder; a null listing
            // or any Throwable gives 1. A count of 0 is returned but not cached, so the scan runs
            // again on the next call.
            File[] files = dir.listFiles(new CpuDirFilter());
            if (files != null)
            {
                cpuCoreCount = files.length;
            } else
            {
                cpuCoreCount = 1;
            }
        } catch (Throwable e)
        {
            e.printStackTrace();
            cpuCoreCount = 1;
        }
        return cpuCoreCount;
    }

    public static String getOsVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public static String getChannel()
    {
        // Delegates to the ChannelInfo singleton.
        return ChannelInfo.getInstance().getChannel();
    }

    public static int getNetworkTypeLevel()
    {
        try
        {
            // Levels are 0 for no connection, 1 for Wi-Fi, 2 to 4 for mobile groups 1 to 3, and 5
            // for everything else, including mobile types 4 and 5 and any exception. An LTE
            // connection gives mobile type 3, level 4 and the label "4G". A connected network that
            // is neither Wi-Fi nor mobile gives mobile type 5 and level 5.
            if (isNetworkConnected(AppContextHolder.getAppContext()))
            {
                if (isWifiConnected(AppContextHolder.getAppContext()))
                {
                    return 1;
                }
                int mobileType = getMobileNetworkType(AppContextHolder.getAppContext());
                if (mobileType == 1)
                {
                    return 2;
                }
                if (mobileType == 2)
                {
                    return 3;
                }
                if (mobileType == 3)
                {
                    return 4;
                }
                return 5;
            }

            return 0;
        } catch (Exception e)
        {
            Logger.error(e);
        }
        return 5;
    }


    public static String getNetworkTypeName()
    {
        switch (getNetworkTypeLevel())
        {
            case 0:
                return "none";
            case 1:
                return "wifi";
            case 2:
                return "2G";
            case 3:
                return "3G";
            case 4:
                return "4G";
        }

        // Level 5 has no case and ends here as "unknow".
        return "unknow";
    }

    public static boolean isAppInForeground()
    {
        // A null process list makes this return false.
        List<ActivityManager.RunningAppProcessInfo> list = getRunningAppProcesses();
        if (list != null)
        {
            String pkgName = AppContextHolder.getAppContext().getPackageName();
            for (ActivityManager.RunningAppProcessInfo info : list)
            {
                // Any foreground process whose package list holds this package counts.
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                {
                    String[] pkgList = info.pkgList;
                    for (String name : pkgList)
                    {
                        if (name.equals(pkgName))
                            return true;
                    }
                }
            }
        }
        return false;
    }

    private static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses()
    {
        // Needs AppContextHolder to hold a context; isMainProcess and isAppInForeground both read
        // this list.
        return ((ActivityManager) AppContextHolder.getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
    }

}
