package com.tencent.qpaint.browser;

/**
 * Selects which browser page is shown: recent photos, album list, one album, or preview.
 */
public enum PageType {
	PAGE_RECENT        /**最近的图片*/, 
	
	PAGE_ALBUM_LIST      /** 相册列表 */, 
	
	PAGE_SINGLE_ALBUM         /** 照片展示 */, 
	
	PAGE_PREVIEW /** 照片预览，多图浏览 */
}
