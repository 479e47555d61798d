/*
 * Gives each kind of file an enum constant holding a fixed integer code, which value() returns: 0
 * for images, 1 for music and 2 for video.
 */
package com.tencent.open.weiyun;

public class FileManager
{
	public enum WeiyunFileType
	{
		/**
		 * Explicit codes make value() independent of declaration order or ordinal().
		 */
		ImageFile(0), MusicFile(1), VideoFile(2);

		private final int mType;

		private WeiyunFileType(int type){
			this.mType = type;
		}

		public int value()
		{
			return this.mType;
		}
	}
}
