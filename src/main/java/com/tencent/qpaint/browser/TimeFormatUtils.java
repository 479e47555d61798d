/*
 * Formats timestamps for display. A time becomes a Russian relative label ("сегодня", "вчера",
 * "позавчера") with hour:minute, or a month.day date that gains a year prefix when its year
 * differs from the current one. formatRelative handles a single time and formatDateRange a span.
 * Both compute the start of today from the current calendar and measure the time against it in
 * milliseconds. Calendar fields are read in the default time zone.
 */
package com.tencent.qpaint.browser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeFormatUtils {
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    /**
     * Uses the default locale, while the other formats fix Locale.CHINA.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd-HHmmss", Locale.CHINA);
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
    public static final SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);

    /**
     * Pads values below 10 to two digits: 7 gives "07", and 12 stays "12".
     */
    static String padTwoDigits(int val) {
        return val < 10?"0" + String.valueOf(val):String.valueOf(val);
    }

    public static final String formatRelative(long timeMillis) {
        return formatRelative(timeMillis, Calendar.getInstance());
    }

    public static final String formatRelative(long timeMillis, Calendar now) {
        // Start of today: subtracts now's hours, minutes and seconds but not its milliseconds.
        // Example: now at 14:30:15.250 gives today at 00:00:00.250.
        long today = now.getTimeInMillis() - (long)(now.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) - (long)(now.get(Calendar.MINUTE) * 60 * 1000) - (long)(now.get(Calendar.SECOND) * 1000);
        // delta is positive for past times, and deltaDay is positive only for times before today's
        // start.
        long delta = now.getTimeInMillis() - timeMillis;
        long deltaDay = today - timeMillis;
        Calendar targetCal = Calendar.getInstance();
        targetCal.setTimeInMillis(timeMillis);
        int targetHour = targetCal.get(Calendar.HOUR_OF_DAY);
        int targetMinute = targetCal.get(Calendar.MINUTE);
        // Example: now is 10:00 and the time is yesterday at 23:00. Today's start is 00:00, so
        // deltaDay is 3600000, which is under one day, and the result is "вчера 23:00".
        if(delta >= 0L) {
            if(deltaDay < 0L) {
                return "сегодня " + padTwoDigits(targetHour) + ":" + padTwoDigits(targetMinute);
            }

            if(deltaDay >= 0L && deltaDay < 86400000L) {
                return "вчера " + padTwoDigits(targetHour) + ":" + padTwoDigits(targetMinute);
            }

            // The upper bound reaches 500 ms past two days, slightly looser than the strict
            // two-day limit in formatDateRange.
            if(deltaDay >= 86400000L && deltaDay <= 172800500L) {
                return "позавчера " + padTwoDigits(targetHour) + ":" + padTwoDigits(targetMinute);
            }
        } else if(deltaDay < 0L && isSameDay(now.getTimeInMillis(), timeMillis)) {
            return "сегодня " + padTwoDigits(targetHour) + ":" + padTwoDigits(targetMinute);
        }

        int year = targetCal.get(Calendar.YEAR);
        int month = targetCal.get(Calendar.MONTH) + 1;
        int day = targetCal.get(Calendar.DAY_OF_MONTH);
        // Example: month 3, day 5, at 09:05 in the current year gives "03.05 09:05". For another
        // year Y it gives Y followed by "год03.05", then two spaces and the time.
        return now.get(Calendar.YEAR)!=year?year + "год" + padTwoDigits(month) + "." + padTwoDigits(day) + "  " + padTwoDigits(targetHour) + ":" + padTwoDigits(targetMinute):padTwoDigits(month) + "." + padTwoDigits(day) + " " + padTwoDigits(targetHour) + ":" + padTwoDigits(targetMinute);
    }

    /**
     * Compares year and day of year, so it is true for two times on the same calendar day whatever
     * their hours.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(time1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(time2);
        return calendar1.get(Calendar.YEAR)==calendar2.get(Calendar.YEAR) && calendar1.get(Calendar.DAY_OF_YEAR)==calendar2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameYear(long time1, long time2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(time1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(time2);
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
    }

    // Formats the span between two times; the earlier one is written first
    public static final String formatDateRange(long src, long dest) {
        // The swap makes src the earlier time, so every later branch can assume src <= dest.
        if(src > dest) {
            long calFrom = dest;
            dest = src;
            src = calFrom;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(src);
        Calendar destCal = Calendar.getInstance();
        destCal.setTimeInMillis(dest);
        Calendar now = Calendar.getInstance();
        // Same start-of-today computation as formatRelative, which keeps now's milliseconds.
        long todaybegin = now.getTimeInMillis() - (long)(now.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) - (long)(now.get(Calendar.MINUTE) * 60 * 1000) - (long)(now.get(Calendar.SECOND) * 1000);
        String result;
        // When both ends fall on the same calendar day, only the end is written: a relative label
        // with its time, or a date with a trailing space and no time.
        if(cal.get(Calendar.YEAR) == destCal.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == destCal.get(Calendar.DAY_OF_YEAR)) {
            long deltaDest = now.getTimeInMillis() - dest;
            long deltaDayDest = todaybegin - dest;
            if(deltaDest >= 0L) {
                int hour = destCal.get(Calendar.HOUR_OF_DAY);
                int minute = destCal.get(Calendar.MINUTE);
                if(deltaDayDest < 0L) {
                    result = "сегодня " + padTwoDigits(hour) + ":" + padTwoDigits(minute);
                } else if(deltaDayDest >= 0L && deltaDayDest < 86400000L) {
                    result = "вчера " + padTwoDigits(hour) + ":" + padTwoDigits(minute);
                } else if(deltaDayDest >= 86400000L && deltaDayDest < 172800000L) {
                    result = "позавчера " + padTwoDigits(hour) + ":" + padTwoDigits(minute);
                } else {
                    int y = destCal.get(Calendar.YEAR);
                    int month = destCal.get(Calendar.MONTH) + 1;
                    int day = destCal.get(Calendar.DAY_OF_MONTH);
                    result = now.get(Calendar.YEAR)!=y?y + "год" + padTwoDigits(month) + "." + padTwoDigits(day) + " ":padTwoDigits(month) + "." + padTwoDigits(day) + " ";
                }
            } else {
                // A future end is written as a date only. Here deltaDayFrom holds the end's year,
                // year holds its month, and hour holds its day of month.
                int deltaDayFrom = destCal.get(Calendar.YEAR);
                int year = destCal.get(Calendar.MONTH) + 1;
                int hour = destCal.get(Calendar.DAY_OF_MONTH);
                result = now.get(Calendar.YEAR)!=deltaDayFrom?deltaDayFrom + "год" + padTwoDigits(year) + "." + padTwoDigits(hour) + " ":padTwoDigits(year) + "." + padTwoDigits(hour) + " ";
            }
        } else {
            // set once the start is written as a plain date, so the end is written as a date too
            boolean dateOnly = false;
            // The ends fall on different days. The start is formatted into str1, then the end into
            // str2, and the two are joined with a hyphen.
            long deltaSrc = now.getTimeInMillis() - src;
            long deltaDayFrom1 = todaybegin - src;
            long deltaDest = now.getTimeInMillis() - dest;
            long deltaDayDest1 = todaybegin - dest;
            int year;
            int month;
            int day;
            int deltaFromDayMonth;
            String str1;
            String str2;
            if(deltaSrc >= 0L) {
                // In this branch, year and month hold the start's hour and minute.
                year = cal.get(Calendar.HOUR_OF_DAY);
                month = cal.get(Calendar.MINUTE);
                if(deltaDayFrom1 < 0L) {
                    str1 = "сегодня " + padTwoDigits(year) + ":" + padTwoDigits(month);
                } else if(deltaDayFrom1 >= 0L && deltaDayFrom1 < 86400000L) {
                    str1 = "вчера " + padTwoDigits(year) + ":" + padTwoDigits(month);
                } else if(deltaDayFrom1 >= 86400000L && deltaDayFrom1 < 172800000L) {
                    str1 = "позавчера " + padTwoDigits(year) + ":" + padTwoDigits(month);
                } else {
                    // A start older than the day before yesterday is written as a date, with a
                    // year prefix only outside the current year.
                    day = cal.get(Calendar.YEAR);
                    deltaFromDayMonth = cal.get(Calendar.MONTH) + 1;
                    int deltaDestDayDay = cal.get(Calendar.DAY_OF_MONTH);
                    str1 = now.get(Calendar.YEAR)!=day?day + "год" + padTwoDigits(deltaFromDayMonth) + "." + padTwoDigits(deltaDestDayDay) + " ":padTwoDigits(deltaFromDayMonth) + "." + padTwoDigits(deltaDestDayDay) + " ";
                    dateOnly = true;
                }
            } else {
                // A start in the future is always written as a date.
                day = cal.get(Calendar.YEAR);
                deltaFromDayMonth = cal.get(Calendar.MONTH) + 1;
                int srcDay = cal.get(Calendar.DAY_OF_MONTH);
                str1 = now.get(Calendar.YEAR)!=day?day + "год" + padTwoDigits(deltaFromDayMonth) + "." + padTwoDigits(srcDay) + " ":padTwoDigits(deltaFromDayMonth) + "." + padTwoDigits(srcDay) + " ";
                dateOnly = true;
            }

            // The end gets a relative label only when it is past and the start had one too.
            // Otherwise the date branch below rewrites both ends as dates.
            if(deltaDest >= 0L && !dateOnly) {
                year = destCal.get(Calendar.HOUR_OF_DAY);
                month = destCal.get(Calendar.MINUTE);
                if(deltaDayDest1 < 0L) {
                    str2 = "сегодня " + padTwoDigits(year) + ":" + padTwoDigits(month);
                } else if(deltaDayDest1 >= 0L && deltaDayDest1 < 86400000L) {
                    str2 = "вчера " + padTwoDigits(year) + ":" + padTwoDigits(month);
                } else if(deltaDayDest1 >= 86400000L && deltaDayDest1 < 172800000L) {
                    str2 = "позавчера " + padTwoDigits(year) + ":" + padTwoDigits(month);
                } else {
                    day = destCal.get(Calendar.YEAR);
                    deltaFromDayMonth = destCal.get(Calendar.MONTH) + 1;
                    int destDay = destCal.get(Calendar.DAY_OF_MONTH);
                    // When the end falls back to a date and the start shares its year and month,
                    // the start loses its trailing space and the end is written as day only.
                    // Example: start month 3, day 5, and end day 9 of that month give "03.05-09 ".
                    if(now.get(Calendar.YEAR) != day) {
                        if(destCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
                            if(destCal.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) {
                                str1 = str1.substring(0, str1.length() - 1);
                                str2 = padTwoDigits(destDay) + " ";
                            } else {
                                str2 = padTwoDigits(deltaFromDayMonth) + "." + padTwoDigits(destDay) + " ";
                            }
                        } else {
                            // An end in a year other than the start's gets its own year prefix.
                            str2 = day + "год" + padTwoDigits(deltaFromDayMonth) + "." + padTwoDigits(destDay) + " ";
                        }
                    } else if(destCal.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) {
                        str1 = str1.substring(0, str1.length() - 1);
                        str2 = padTwoDigits(destDay) + " ";
                    } else {
                        str2 = padTwoDigits(deltaFromDayMonth) + "." + padTwoDigits(destDay) + " ";
                    }
                }
            } else {
                // str1 is rebuilt as a date, because the start may have carried a relative label
                // when only the end is in the future.
                day = cal.get(Calendar.YEAR);
                deltaFromDayMonth = cal.get(Calendar.MONTH) + 1;
                int srcDay = cal.get(Calendar.DAY_OF_MONTH);
                int deltaDestDayDay1 = now.get(Calendar.YEAR);
                str1 = deltaDestDayDay1!=day?day + "год" + padTwoDigits(deltaFromDayMonth) + "." + padTwoDigits(srcDay) + " ":padTwoDigits(deltaFromDayMonth) + "." + padTwoDigits(srcDay) + " ";
                int destYear = destCal.get(Calendar.YEAR);
                int destMonth = destCal.get(Calendar.MONTH) + 1;
                int destDay = destCal.get(Calendar.DAY_OF_MONTH);
                // The end's year prefix is dropped when the end is in the current year. In another
                // year it is dropped only if the start shares that year.
                if(deltaDestDayDay1 != destYear) {
                    if(destCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
                        if(destCal.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) {
                            str1 = str1.substring(0, str1.length() - 1);
                            str2 = padTwoDigits(destDay) + " ";
                        } else {
                            str2 = padTwoDigits(destMonth) + "." + padTwoDigits(destDay) + " ";
                        }
                    } else {
                        str2 = destYear + "год" + padTwoDigits(destMonth) + "." + padTwoDigits(destDay) + " ";
                    }
                } else if(destCal.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) {
                    str1 = str1.substring(0, str1.length() - 1);
                    str2 = padTwoDigits(destDay) + " ";
                } else {
                    str2 = padTwoDigits(destMonth) + "." + padTwoDigits(destDay) + " ";
                }
            }

            // Example: a start yesterday at 22:10 and an end today at 01:30 give "вчера
            // 22:10-сегодня 01:30".
            result = str1 + "-" + str2;
        }

        return result;
    }
}
