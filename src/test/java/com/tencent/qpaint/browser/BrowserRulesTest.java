/*
 * Unit tests for the browser's rules: how PhotoGrouper splits photos into groups, how
 * TimeFormatUtils labels times, and how sortBucketArray orders albums. Each photo is an empty
 * temporary file whose modification time is set some minutes before a fixed now.
 */
package com.tencent.qpaint.browser;

import static org.junit.Assert.assertEquals;

import com.tencent.qpaint.common.PhotoGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BrowserRulesTest {
    private static final long MINUTE = 60000L;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Taken once per test instance, so all photos in a test are timed from the same instant.
     */
    private final long now = System.currentTimeMillis();

    /** A photo taken minutesAgo, optionally at a place. */
    private PicFileStruct photo(long minutesAgo, PoiData place) throws Exception {
        // The file stays empty; only its modification time and the place set on it matter.
        File file = folder.newFile();
        file.setLastModified(now - minutesAgo * MINUTE);
        PicFileStruct photo = PicFileStruct.fromPath(file.getPath());
        photo.setPoiData(place);
        return photo;
    }

    private ArrayList group(PicFileStruct... photos) {
        // A fresh grouper per call. The result lists each group's size in group order.
        PhotoGrouper grouper = new PhotoGrouper(300, 3600, 5000, 2);
        // Wrapped so the list can be resized, which Arrays.asList alone cannot.
        grouper.groupPhotos(new ArrayList(Arrays.asList(photos)));
        ArrayList sizes = new ArrayList();
        for (Object group : grouper.getGroups()) {
            sizes.add(((PhotoGroup) group).getCount());
        }
        return sizes;
    }

    @Test
    public void photosAreGroupedByTimeGapAndDistance() throws Exception {
        // Two hours apart: past the longest span, whatever the place.
        assertEquals(Arrays.asList(3, 3), group(photo(0, null), photo(1, null), photo(2, null),
                photo(120, null), photo(121, null), photo(122, null)));
        // Thirty minutes apart: one group when near, two when 11 km apart.
        PoiData here = new PoiData(116.40, 39.90, 0, 0);
        PoiData near = new PoiData(116.41, 39.90, 0, 0);
        PoiData far = new PoiData(116.40, 40.00, 0, 0);
        // Both sets have a 30-minute gap between photo 2 and photo 32; only the place differs, so
        // distance alone decides whether they split.
        assertEquals(Arrays.asList(6), group(photo(0, here), photo(1, here), photo(2, here),
                photo(32, near), photo(33, near), photo(34, near)));
        assertEquals(Arrays.asList(3, 3), group(photo(0, here), photo(1, here), photo(2, here),
                photo(32, far), photo(33, far), photo(34, far)));
    }

    /**
     * Sizes 4 then 3 show the lone photo merged into the first group.
     */
    @Test
    public void aSmallGroupJoinsTheNeighbourNearerInTime() throws Exception {
        // The lone photo is 98 minutes from the first group and 200 from the last.
        assertEquals(Arrays.asList(4, 3), group(photo(0, null), photo(1, null), photo(2, null),
                photo(100, null), photo(300, null), photo(301, null), photo(302, null)));
    }

    @Test
    public void timesAreLabelledWithDayWords() {
        Calendar at = Calendar.getInstance();
        // Only the hour and minute are set; the seconds stay as now, which still formats as 00:05.
        at.set(Calendar.HOUR_OF_DAY, 0);
        at.set(Calendar.MINUTE, 5);
        long today = at.getTimeInMillis();
        long day = 24 * 60 * MINUTE;
        // The expected labels are Russian day words: today, yesterday and the day before
        // yesterday.
        assertEquals("сегодня 00:05", TimeFormatUtils.formatRelative(today));
        assertEquals("вчера 00:05", TimeFormatUtils.formatRelative(today - day));
        assertEquals("позавчера 00:05", TimeFormatUtils.formatRelative(today - 2 * day));
        // The arguments go newer first, yet the label reads older-newer.
        assertEquals("позавчера 00:05-вчера 00:05", TimeFormatUtils.formatDateRange(today - day, today - 2 * day));
    }

    @Test
    public void albumsSortNewestFirstAfterThePinnedOne() {
        BucketInfo old = new BucketInfo("1", "old");
        old.setCoverImage("a", 100);
        BucketInfo recent = new BucketInfo("2", "recent");
        recent.setCoverImage("b", 200);
        BucketInfo pinned = new BucketInfo(BrowserActivity.pinnedBucketId, "app");
        pinned.setCoverImage("c", 50);
        ArrayList buckets = new ArrayList(Arrays.asList(old, pinned, recent));
        // Sorts in place. The pinned bucket comes first despite its oldest cover time of 50; the
        // rest follow newest first, 200 then 100.
        BrowserActivity.sortBucketArray(buckets);
        assertEquals(Arrays.asList(pinned, recent, old), buckets);
    }
}
