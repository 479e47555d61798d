package com.tencent.qpaint.browser;

/**
 * 当系统要求回收内存时，应用根据自身的特点决定回收哪些内存缓存。
 */
public interface TrimListener {
	/**
	 * @param level 回收级别，0-6，数值越大内存越紧张
	 */
	void onTrim(int level);
}
