package com.tencent.qpaint.browser;

import com.tencent.qpaint.common.PhotoGroup;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Groups photos by time and place, merges small groups, splits large ones and marks same-day
 * neighbours. groupPhotos clears and refills the same groups list, so a list returned earlier by
 * getGroups changes too.
 */
public class PhotoGrouper {

	/**
	 * If the time between two photos is below this threshold,
	 * they stay in the same group.
	 */
	private long timeGapMs = 300000L;

	/**
	 * If the time between two photos reaches this threshold, they are put into
	 * different groups. Between the time gap threshold and this one, the distance decides.
	 */
	private long maxSpanMs = 3600000L;

	/**
	 * If two photos are farther apart than this distance in meters and the time gap
	 * threshold is reached, they are put into different groups.
	 */
	private int maxDistanceM = 5000;

	/**
	 * Groups with at most this many photos may be merged with their neighbors.
	 */
	private int minGroupSize = 2;
	
	/**
	 * Photos list
	 */
	private ArrayList photos;
	
	/**
	 * Groups from the photos list.
	 */
	private ArrayList groups;
	
	/**
	 * The group that photos are currently added to.
	 */
	private PhotoGroup currentGroup;

	/**
	 * @param timeGapSecond time gap threshold in seconds
	 * @param maxSpanSecond time span threshold in seconds
	 * @param maxDistance distance threshold in meters
	 * @param minGroupSize max size of a group that may be merged with its neighbors
	 */
	public PhotoGrouper(int timeGapSecond, int maxSpanSecond, int maxDistance, int minGroupSize) {
		
		//convert the time thresholds to milliseconds
		timeGapMs = timeGapSecond * 1000;
		maxSpanMs = maxSpanSecond * 1000;
		maxDistanceM = maxDistance;
		this.minGroupSize = minGroupSize;
	}

	/**
	 * Gives the distance between two points in meters with reasonable accuracy
	 * while being very fast.
	 * 
	 * @param lat1
	 *            The geographical latitude of the first point in radians
	 * @param lon1
	 *            The geographical longitude of the first point in radians
	 * @param lat2
	 *            The geographical latitude of the second point in radians
	 * @param lon2
	 *            The geographical longitude of the second point in radians
	 * @return The distance between those two points in meters
	 */
	public static double flatDistance(double lat1, double lon1, double lat2, double lon2) {
		// Below 0.01745 rad (one degree) in both axes, longitude is scaled by the cosine of the
		// mean latitude and a flat distance is taken. Larger spans use haversine. For example,
		// 0.001 rad of latitude alone gives 6367 m.
		double R = 6367000;
		if (Math.abs(lat1 - lat2) > 0.017453292519943295
				|| Math.abs(lon1 - lon2) > 0.017453292519943295) {
			return haversineDistance(lat1, lon1, lat2, lon2);
		}
		double dx = (lat1 - lat2);
		double dy = (lon1 - lon2) * Math.cos((lat1 + lat2) / 2.0);
		return R * Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Ceiling of groupSize / 50: 120 gives 3, 100 gives 2, 0 gives 0.
	 */
	private int chunkCount(int groupSize) {
		int cnt = groupSize / 50;
		if(groupSize % 50 > 0) {
			cnt++;
		}
		return cnt;
	}
	
	private static long timeDifference(PicFileStruct lastFile, PicFileStruct photo) {
		return Math.abs(lastFile.getLastModified() - photo.getLastModified());
	}

	/**
	 * 将照片加入当前组：与组内最后一张照片的时间差小于timeGapMs，
	 * 或小于maxSpanMs且距离不超过maxDistanceM时加入当前组，否则新开一组。
	 */
	private void addPhoto(PicFileStruct photo) {
		// Null entries are skipped.
		if (photo == null) {
			return;
		}
		// A group is added to groups only once it receives its first photo.
		if (currentGroup.getCount() == 0) {
			currentGroup.add(photo);
			groups.add(currentGroup);
		} else {
			// Each photo is compared with the group's last photo, so a group can span longer than
			// maxSpanMs when every step between photos is short.
			PicFileStruct lastFile = currentGroup.getLast();
			
			long timeGap = timeDifference(lastFile, photo);
			
			boolean addToCurGroup = false;
			
			//小于时间间隔，同组
			if(timeGap < timeGapMs) {
				addToCurGroup = true;
			} else {
				//小于最大跨度且距离不远，同组；否则不同组
				if(timeGap < maxSpanMs && !isFarApart(photo, lastFile, maxDistanceM)) {
					addToCurGroup = true;
				}
			}
			
			if(!addToCurGroup) {
				currentGroup = new PhotoGroup();
				groups.add(currentGroup);
			}
			
			currentGroup.add(photo);
		}
	}

	/**
	 * The point (0,0) counts as having no location.
	 */
	public static boolean hasLocation(double lat, double lon) {
		return !(lat == 0.0 && lon == 0.0);
	}

	private static boolean isFarApart(PicFileStruct photo, PicFileStruct lastFile, int maxDistanceM) {
		PoiData poi = photo.getPoiData();
		PoiData lastPoi = lastFile.getPoiData();
		// Missing or (0,0) positions count as near, so only the time thresholds decide.
		if(poi == null || lastPoi == null) {
			return false;
		}
		if(!hasLocation(poi.latitude, poi.longitude) || !hasLocation(lastPoi.latitude, lastPoi.longitude)) {
			return false;
		}
		// PoiData holds degrees, while flatDistance expects radians.
		return flatDistance(Math.toRadians(poi.latitude), 
				Math.toRadians(poi.longitude), 
				Math.toRadians(lastPoi.latitude), 
				Math.toRadians(lastPoi.longitude)) > maxDistanceM;
	}

	/**
	 * Null or empty groups return false and a single photo returns true. Otherwise the first and
	 * last photos are compared.
	 */
	private boolean isSameDayGroup(PhotoGroup group) {
		if (group == null) {
			return false;
		}
		if (group.getCount() == 0) {
			return false;
		}
		if (group.getCount() == 1) {
			return true;
		}
		
		return TimeFormatUtils.isSameDay(
				((PicFileStruct) group.getPhotos().get(0)).getLastModified(), 
				((PicFileStruct) group.getPhotos().get(group.getPhotos().size() - 1))
				.getLastModified());
	}

	/**
	 * Takes radians and returns meters. max(0, 1 - k) keeps rounding from passing a negative value
	 * to sqrt.
	 */
	public static double haversineDistance(double lat1, double lon1, double lat2,
			double lon2) {
		double R = 6367000;
		double sinLat = Math.sin(.5 * (lat2 - lat1));
		double sinLon = Math.sin(.5 * (lon2 - lon1));
		double k = sinLat * sinLat + sinLon * sinLon * Math.cos(lat1)
				* Math.cos(lat2);
		return 2.0 * R * Math.atan2(Math.sqrt(k), Math.sqrt(Math.max(0, 1.0 - k)));
	}

	/**
	 * 将超过50张照片的组切分为大小相近的若干组
	 */
	private void splitLargeGroups() {
		int size, cnt, groupSize;
		ArrayList list;
		PhotoGroup photoGroup;
		
		// Groups of 50 or fewer stay whole. A group of 101 gives 3 chunks with groupSize 33, split
		// as 33, 33 and 35.
		for(int index = 0; index < groups.size(); index++) {
			currentGroup = (PhotoGroup) groups.get(index);
			size = currentGroup.getCount();
			if(size <= 50) {
				continue;
			}
			cnt = chunkCount(size);
			groupSize = size / cnt;
			list = new ArrayList(cnt);
			for (int i = 0; i < cnt; i++) {
				photoGroup = new PhotoGroup();
				if (i == cnt - 1) {
					//最后一组包含剩余的全部照片
					for (int j = i * groupSize; j < size; j++) {
						photoGroup.add((PicFileStruct) currentGroup.getPhotos().get(j));
					}
				} else {
					for (int j = i * groupSize; j < size; j++) {
						if(j < (i + 1) * groupSize) {
							photoGroup.add((PicFileStruct) currentGroup.getPhotos().get(j));
						} else {
							break;
						}
					}
				}
				list.add(photoGroup);
			}
			groups.remove(index);
			groups.addAll(index, list);
			// Jumps past the inserted chunks; the loop's ++ then lands on the next original group.
			index = index + cnt - 1;
		}
	}

	/**
	 * 将连续的小组合并到前一个同年的小组中
	 */
	private void mergeSmallGroups() {
		// lastGroup is reset by a large group, so a run of small groups collapses into the first
		// of the run when the years match. The merged group may exceed minGroupSize and still
		// absorb later small groups.
		PhotoGroup lastGroup = null;
		for (Iterator it = groups.iterator(); it.hasNext();) {
			PhotoGroup group = (PhotoGroup) it.next();
			if(group.getCount() <= minGroupSize) {
				if(lastGroup != null) {
					if (TimeFormatUtils.isSameYear(
							((PicFileStruct) lastGroup.getPhotos().get(0)).getLastModified(),
							((PicFileStruct) group.getPhotos().get(0)).getLastModified())) {
						lastGroup.getPhotos().addAll(group.getPhotos());
						it.remove();
						group = lastGroup;
					}
				}
			} else {
				group = null;
			}
			lastGroup = group;
		}
	}
	
	/**
	 * 将小组合并到时间上更接近的同年相邻组中
	 */
	private void mergeNeighbors() {
		// A small group joins the neighbour nearer in time, but only when both first photos fall
		// in the same year. Joining next moves next's photos into the small group and removes
		// next.
		if(groups.size() < 2) {
			return;
		}
		int index = 0;
		PhotoGroup prev, next, group;
		for(index = 0; index < groups.size(); index++) {
			group = (PhotoGroup) groups.get(index);
			if(group.getCount() > minGroupSize) {
				continue;
			}
			prev = index - 1 >= 0 ? (PhotoGroup) groups.get(index - 1) : null;
			next = index + 1 <= groups.size() - 1 ? (PhotoGroup) groups.get(index + 1) : null;
			if(prev == null && next != null) {
				if(TimeFormatUtils.isSameYear(
						((PicFileStruct) group.getPhotos().get(0)).getLastModified(), 
						((PicFileStruct) next.getPhotos().get(0)).getLastModified())) {
					group.getPhotos().addAll(next.getPhotos());
					groups.remove(index + 1);
				}
			}
			if(prev != null && next == null) {
				if(TimeFormatUtils.isSameYear(
						((PicFileStruct) group.getPhotos().get(0)).getLastModified(), 
						((PicFileStruct) prev.getPhotos().get(0)).getLastModified())) {
					prev.getPhotos().addAll(group.getPhotos());
					groups.remove(index);
					// Steps back so that the loop's ++ revisits the group now in this slot.
					index--;
				}
			}
			if (prev != null && next != null) {
				// The gap to prev is measured from prev's last photo and the gap to next from
				// next's first photo. Ties go to next.
				if(Math.abs(
						group.getFirst().getLastModified() - prev.getLast().getLastModified()) < 
						Math.abs(
						group.getLast().getLastModified() - next.getFirst().getLastModified())) {
					if(TimeFormatUtils.isSameYear(
							((PicFileStruct) group.getPhotos().get(0)).getLastModified(), 
							((PicFileStruct) prev.getPhotos().get(0)).getLastModified())) {
						prev.getPhotos().addAll(group.getPhotos());
						groups.remove(index);
						index--;
					}
				} else {
					if(TimeFormatUtils.isSameYear(
							((PicFileStruct) group.getPhotos().get(0)).getLastModified(), 
							((PicFileStruct) next.getPhotos().get(0)).getLastModified())) {
						group.getPhotos().addAll(next.getPhotos());
						groups.remove(index + 1);
					}
				}
			}
		}
	}
	
	public ArrayList getPhotos() {
		return photos;
	}

	/**
	 * 按时间和地点将照片分组，合并过小的组，并将超过50张的组切分为较小的组
	 * @param list 照片列表
	 */
	public void groupPhotos(ArrayList list) {
		// A null list leaves photos and groups from the previous call untouched.
		if(list != null) {
			photos = list;
			
			currentGroup = new PhotoGroup();

			if(groups == null) {
				groups = new ArrayList();
			} else {
				groups.clear();
			}
			
			int size = photos.size();
			
			for (int i = 0; i < size; i++) {
				addPhoto((PicFileStruct) photos.get(i));
			}
			// The merges run before the split, so merged groups over 50 are still cut. Same-day
			// marking then sees only the final groups.
			mergeSmallGroups();
			mergeNeighbors();
			splitLargeGroups();
			
			mergeAdjacentGroups();
		}
	}
	
	/**
	 * 标记相邻的同一天的组
	 */
	public void mergeAdjacentGroups() {
		// Groups stay separate. Consecutive single-day groups that share a day are flagged with
		// setSameDay(true), and tmpGroup stays on the first group of the run.
		PhotoGroup tmpGroup = null, group;
		for(Iterator it = groups.iterator(); it.hasNext();) {
			group = (PhotoGroup) it.next();
			if(isSameDayGroup(group)) {
				if(tmpGroup != null) {
					if(TimeFormatUtils.isSameDay(
							((PicFileStruct) tmpGroup.getPhotos().get(0)).getLastModified(), 
							((PicFileStruct) group.getPhotos().get(0)).getLastModified())) {
						tmpGroup.setSameDay(true);
						group.setSameDay(true);
						group = tmpGroup;
					}
				}
			} else {
				group = null;
			}
			tmpGroup = group;
		}
	}

	public ArrayList getGroups() {
		return groups;
	}
	
}
