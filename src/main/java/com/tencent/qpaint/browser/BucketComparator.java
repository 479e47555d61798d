/*
 * Orders album buckets so that the one whose id equals BrowserActivity.pinnedBucketId comes first,
 * and the rest follow from newest to oldest timestamp. compare only casts both objects to
 * BucketInfo.
 */
package com.tencent.qpaint.browser;

import java.util.Comparator;

final class BucketComparator implements Comparator {
	public int compareBuckets(BucketInfo l, BucketInfo r) {
		if (l.getId().equals(BrowserActivity.pinnedBucketId)) {
			return -1;
		}
		if (r.getId().equals(BrowserActivity.pinnedBucketId)) {
			return 1;
		}
		long lt = l.getTimestamp();
		long rt = r.getTimestamp();
		int result = 0;
		if (lt < rt) {
			result = -1;
		} else if (lt > rt) {
			result = 1;
		}
		//按时间从新到旧排序
		return -result;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareBuckets((BucketInfo) lhs, (BucketInfo) rhs);
	}
}
