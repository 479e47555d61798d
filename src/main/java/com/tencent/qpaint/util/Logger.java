/*
 * Static logging front end over android.util.Log that puts the thread name, source file, line and
 * method of a stack frame in front of each message. Every output method first checks isEnabled,
 * which returns false, so no call writes anything. The level methods v, i, d, w and e take the
 * caller's frame from a fixed stack index. error(tag, msg, e, args) instead formats with
 * String.format and finds the frame by a class-name suffix. error(Throwable) passes its message to
 * e with an empty tag.
 */
package com.tencent.qpaint.util;

import android.content.res.Configuration;
import android.support.v4.util.LruCache;
import android.util.Log;

public class Logger {
    /**
     * Only its locale is read, as the locale argument to String.format in formatMessage.
     */
    private static final Configuration configuration = new Configuration();
    private static LruCache cache = new LruCache(1000);

    /**
     * Walks the current stack from the top and returns the first non-native frame outside Thread
     * whose class name ends with the suffix, formatted as "(thread)File.java(line) method: ". With
     * no match it returns an empty string, so the message goes out without a location. The suffix
     * is the log tag, so a tag of "Logger" would match this class's own frames.
     */
    private static String findCallerLocation(String classSuffix) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace != null) {
            for (StackTraceElement element : stackTrace) {
                if ((!element.isNativeMethod()) && (!element.getClassName().equals(Thread.class.getName())) && (element.getClassName().endsWith(classSuffix)))
                    return "(" + Thread.currentThread().getName() + ")" + element.getFileName() + "(" + element.getLineNumber() + ") " + element.getMethodName() + ": ";
            }
        }
        return "";
    }

    /**
     * Only this overload formats arguments and looks up the frame by tag; the throwable goes to
     * Log.e so its trace is printed too.
     */
    public static void error(String tag, String msg, Throwable e, Object... args) {
        if (isEnabled())
            Log.e(tag, formatMessage(tag, msg, args), e);
    }

    public static void error(Throwable e) {
        e("", e.getMessage());
    }

    /**
     * With format "%d items" and the single argument 3, the message becomes "3 items". If
     * String.format throws, for instance when "%d" is given a string, the unformatted text is kept
     * rather than failing the log call.
     */
    private static String formatMessage(String tag, String format,
                                        Object... args) {
        String message = format;
        if (args != null)
            try {
                message = String.format(configuration.locale, message, args);
            } catch (Exception ignored) {
            }
        return findCallerLocation(tag) + message;
    }

    public static boolean isEnabled() {
        return false;
    }

    public static void v(String tag, String msg) {
        if (isEnabled()) {
            // Index 3 is taken as the frame of whoever called this method; putting another helper
            // between that caller and this method would make it report the helper's location. The
            // same holds in i, d, w and e.
            StackTraceElement e = Thread.currentThread().getStackTrace()[3];
            String info = "(" + Thread.currentThread().getName() + ")" + e.getFileName() + "(" + e.getLineNumber() + ") " + e.getMethodName();
            Log.v(tag, info + ": " + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isEnabled()) {
            StackTraceElement e = Thread.currentThread().getStackTrace()[3];
            String info = "(" + Thread.currentThread().getName() + ")" + e.getFileName() + "(" + e.getLineNumber() + ") " + e.getMethodName();
            Log.i(tag, info + ": " + msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isEnabled()) {
            StackTraceElement e = Thread.currentThread().getStackTrace()[3];
            String info = "(" + Thread.currentThread().getName() + ")" + e.getFileName() + "(" + e.getLineNumber() + ") " + e.getMethodName();
            Log.d(tag, info + ": " + msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isEnabled()) {
            StackTraceElement e = Thread.currentThread().getStackTrace()[3];
            String info = "(" + Thread.currentThread().getName() + ")" + e.getFileName() + "(" + e.getLineNumber() + ") " + e.getMethodName();
            Log.w(tag, info + ": " + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isEnabled()) {
            StackTraceElement e = Thread.currentThread().getStackTrace()[3];
            String info = "(" + Thread.currentThread().getName() + ")" + e.getFileName() + "(" + e.getLineNumber() + ") " + e.getMethodName();
            Log.e(tag, info + ": " + msg);
        }
    }

}
