/*
 * Maps an image path that may lack or misstate its extension to one that exists, first among app
 * assets and then on the file system. Asset probes open the path and close it at once, treating
 * IOException as absent. Both methods return null for an empty path.
 */
package com.tencent.qpaint.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImagePathResolver {
	/**
	 * Tries the exact asset first. A path containing a dot then gets its extension swapped for
	 * webp, and that result, or null, is final. Only dotless paths go on to try .jpg, .webp and
	 * .png in turn.
	 */
	public static String resolveAssetImagePath(Context context, String imagePath) {
		if (TextUtils.isEmpty(imagePath)) {
			return null;
		}

		AssetManager assetManager = context.getAssets();
		InputStream ins = null;

		try {
			ins = assetManager.open(imagePath);
			return imagePath;
		} catch (IOException e) {
		} finally {
			IoUtils.closeQuietly(ins);
		}

		// The last dot anywhere in the path counts, even one in a folder name. Example: a missing
		// img/a.png gives img/a.webp.
		if (imagePath.lastIndexOf(".") != -1) {
			imagePath = imagePath.substring(0, imagePath.lastIndexOf(".") + 1) + "webp";
			try {
				ins = assetManager.open(imagePath);
				return imagePath;
			} catch (IOException e) {
				return null;
			} finally {
				IoUtils.closeQuietly(ins);
			}
		}

		String tempPath = imagePath + ".jpg";
		try {
			ins = assetManager.open(tempPath);
			return tempPath;
		} catch (IOException e) {
		} finally {
			IoUtils.closeQuietly(ins);
		}

		tempPath = imagePath + ".webp";
		try {
			ins = assetManager.open(tempPath);
			return tempPath;
		} catch (IOException e) {
		} finally {
			IoUtils.closeQuietly(ins);
		}

		tempPath = imagePath + ".png";
		try {
			ins = assetManager.open(tempPath);
			return tempPath;
		} catch (IOException e) {
		} finally {
			IoUtils.closeQuietly(ins);
		}

		return null;
	}

	/**
	 * Only a missing file whose last path segment has no dot is probed with .jpg and then .png. In
	 * every other case, including no match, the input comes back unchanged.
	 */
	public static String resolveImagePath(String imagePath) {
		if (TextUtils.isEmpty(imagePath)) {
			return null;
		}

		if (!new File(imagePath).exists()) {
			String extension = imagePath.substring(imagePath.lastIndexOf("/") + 1);
			if (extension.lastIndexOf(".") == -1) {
				String tempPath = imagePath + ".jpg";
				if (new File(tempPath).exists()) {
					return tempPath;
				}

				tempPath = imagePath + ".png";
				if (new File(tempPath).exists()) {
					return tempPath;
				}
			}
		}

		return imagePath;
	}
}
