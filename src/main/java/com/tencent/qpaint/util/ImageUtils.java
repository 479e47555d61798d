/*
 * Decodes, rotates, scales, saves and registers bitmaps. The decoders first read only the bounds
 * and pass them to calculateInSampleSize to pick a subsampling factor, then decode for real. EXIF
 * orientation is applied with rotateBitmap, and decodeImageFile ends with scaleBitmap. Rotating
 * and scaling recycle their input whenever they return a new bitmap. saveBitmapToFile writes a
 * JPEG, and insertImageToMediaStore records it and broadcasts a new-picture intent.
 */
package com.tencent.qpaint.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.tencent.qpaint.imagecache.ImageCache;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageUtils {
	private static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

	private static final String appFolderName = File.separator + "tencent" + File.separator + "Qpaint";

	/**
	 * Computed once at class load, so every caller sees the same absolute folder under external
	 * storage.
	 */
	public static final String appDirectory = storageRoot + appFolderName;

	/**
	 * Columns read from the source image so that capture time and location carry over into the new
	 * MediaStore row.
	 */
	private static final String[] exifColumns = new String[] { MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.LATITUDE, MediaStore.Images.ImageColumns.LONGITUDE };

	/**
	 * True when the platform's MediaColumns declares WIDTH. insertImageToMediaStore writes the
	 * width and height columns only then.
	 */
	public static final boolean hasWidthColumn = hasDeclaredField(MediaStore.MediaColumns.class, "WIDTH");

	private static int pixelLimit1M = 1000 * 1000;
	private static int pixelLimit2M = 2000 * 1000;
	private static int pixelLimit4M = 4000 * 1000;
	private static int pixelLimit6M = 6000 * 1000;

	private static int pixelLimit400K = 400 * 1000;
	private static int pixelLimit800K = 800 * 1000;
	private static int pixelLimit1600K = 1600 * 1000;


	/**
	 * Only the three pure rotations map to degrees. Flipped, transposed, normal and unknown
	 * orientations all give 0.
	 */
	public static int exifOrientationToDegrees(int exifOrientation) {
		int degrees = 0;
		switch (exifOrientation) {
			case ExifInterface.ORIENTATION_ROTATE_90: {
				degrees = 90;
                break;
			}

			case ExifInterface.ORIENTATION_ROTATE_180: {
				degrees = 180;
                break;
			}

			case ExifInterface.ORIENTATION_ROTATE_270: {
				degrees = 270;
                break;
			}
		}

		return degrees;
	}

	/**
	 * Adding 0.5 before truncation rounds positive input to the nearest pixel: 10 dp at density
	 * 2.75 is 27.5, which gives 28.
	 */
	public static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Uses the same half-up rounding as dpToPx: 28 px at density 2.75 is about 10.18, which gives
	 * 10.
	 */
	public static int pxToDp(Context context, float px) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}

	/**
	 * Writes the bitmap as a quality-95 JPEG, creating any missing parent folders. It returns 1 on
	 * success and 3 on OutOfMemoryError. It returns 2 for a null bitmap, a failed compression or
	 * any other exception, including a path with no parent folder.
	 */
	public static int saveBitmapToFile(Bitmap bitmap, String filePath) {
        FileOutputStream os = null;

        try {
            File outputFile = new File(filePath);
            File parentFolder = outputFile.getParentFile();

            if (!parentFolder.exists()) {
                parentFolder.mkdirs();
            }

            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }

            os = new FileOutputStream(filePath);
            if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os)) {
                os.flush();
                return 1;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return 3;
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        } finally {
            closeQuietly(os);
        }

        // No bitmap, or one that could not be written.
        return 2;
    }

	/**
	 * Needs options filled by a bounds-only decode, and positive targets. It picks the smaller
	 * rounded edge ratio, then raises it until the subsampled pixel count is at most twice the
	 * requested area. Example: 4000x3000 to 1000x1000 gives ratios 3 and 4, so 3, and 12,000,000/9
	 * is under 2,000,000, so 3 stands.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;


		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// A ratio that rounds to 0 is still corrected by the loop, because a float division by
			// zero gives infinity.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

			final float totalPixels = width * height;
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			while (((float)totalPixels / (float)(inSampleSize * inSampleSize)) > (float)totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	/**
	 * Any exception while reading EXIF leaves the result at 0 degrees.
	 */
	public static int readExifRotation(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			degree = exifOrientationToDegrees(exifOrientation);
		} catch (Exception ignore) {}

		return degree;
	}

	/**
	 * Reads the whole asset into memory once, so the same bytes serve both the bounds pass and the
	 * real decode. An empty path or an unreadable asset returns null.
	 */
	public static Bitmap loadAssetBitmap(Context context, String assetPath, int reqWidth, int reqHeight, ImageCache cache) {
		Bitmap bitmap = null;

		if (!TextUtils.isEmpty(assetPath)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			byte[] bytes = null;
			InputStream inputStream = null;

			try {
				inputStream = context.getAssets().open(assetPath);
				bytes = SystemUtils.readAllBytes(inputStream);
				BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			} catch (Exception e) {
				return bitmap;
			} finally {
				closeQuietly(inputStream);
			}

			options.inJustDecodeBounds = false;
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		}

		return bitmap;
	}

	/**
	 * Uses the same two-pass decode as loadAssetBitmap, but BitmapFactory reads the resource
	 * itself each time.
	 */
	public static Bitmap decodeResourceScaled(Resources res, int resId, int targetWidth, int targetHeight, ImageCache cache) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		options.inSampleSize = calculateInSampleSize(options, targetWidth, targetHeight);
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Rotates about the centre with filtering. When a new bitmap is made, the original is
	 * recycled, so callers must keep only the returned one. Null yields null, and OutOfMemoryError
	 * returns the original unrotated.
	 */
	public static Bitmap rotateBitmap(Bitmap original, int degree) {
		Matrix matrix = null;
		if (original != null) {
			matrix = new Matrix();
			matrix.setRotate(degree, original.getWidth()/2.0f, original.getHeight()/2.0f);

            try {
                Bitmap rotatedBitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
                // createBitmap may hand back the same instance, which must not be recycled.
                if (original != rotatedBitmap) {
                    original.recycle();
                    original = rotatedBitmap;
                }
            } catch (OutOfMemoryError e) {

            }
        }

		return original;
	}

	public static boolean isBitmapUsable(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			return true;
		}
		return false;
	}

	/**
	 * Reports whether this call did the recycling, so null or an already-recycled bitmap gives
	 * false.
	 */
	public static boolean recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			return true;
		}

		return false;
	}

	// The long edge is limited by targetHeight, the short edge by targetWidth.
	private static Bitmap scaleBitmap(Bitmap original, int targetWidth, int targetHeight) {
		// Example: 3000x4000 with targets 1080 and 1920 gives a long scale of 0.48 and a short
		// scale of 0.36. The smaller, 0.36, wins, giving 1080x1440.
		int longEdge = Math.max(original.getWidth(), original.getHeight());
		int shortEdge = Math.min(original.getWidth(), original.getHeight());
		float longScale = (float) targetHeight / (float) longEdge;
		float shortScale = (float) targetWidth / (float) shortEdge;
		float scale = Math.min(longScale, shortScale);

		// Only shrinks: a bitmap within both limits is returned as is and is never enlarged.
		if (longEdge > targetHeight || shortEdge > targetWidth) {
			final Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			// Drawing through a filtered, dithered Paint onto a fresh ARGB_8888 canvas smooths the
			// downscale.
			Bitmap scaled = Bitmap.createBitmap((int) (original.getWidth() * scale), (int) (original.getHeight() * scale), Bitmap.Config.ARGB_8888);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setFilterBitmap(true);
			final Canvas canvas = new Canvas(scaled);
			canvas.drawBitmap(original, matrix, paint);
			// The input is recycled once it is copied, so only the returned bitmap stays valid.
			recycleBitmap(original);
			original = scaled;
		}

		return original;

	}

	/**
	 * Decodes fd twice, once for bounds and once scaled. An exception or OutOfMemoryError in the
	 * second decode is printed and gives null.
	 */
	public static Bitmap decodeFileDescriptorScaled(FileDescriptor fd, int targetWidth, int targetHeight, boolean isShowImage) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fd, null, options);

		Bitmap bitmap = null;
		options.inSampleSize = ImageUtils.calculateInSampleSize(options, targetWidth, targetHeight);
		options.inJustDecodeBounds = false;

		try {
			bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Works like readExifRotation, but guards against an empty path and defaults a missing tag to
	 * 0, which also maps to 0 degrees.
	 */
	public static int getExifRotationDegrees(String localfilePath) {
		int degrees = 0;

		if (!TextUtils.isEmpty(localfilePath)) {
			try {
				ExifInterface ei = new ExifInterface(localfilePath);
				if (ei != null) {
					degrees = ImageUtils.exifOrientationToDegrees(ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
				}
			} catch (Exception ignore) {
			}
		}

		return degrees;
	}

	/**
	 * Reads the file into memory for the bounds pass, then decodes again from the path with the
	 * chosen sample size and applies EXIF rotation. A read failure returns null.
	 */
	public static Bitmap decodeFileScaled(String filePath, int targetWidth, int targetHeight, ImageCache cache) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		byte[] bytes = null;
		FileInputStream fis = null;

		// The rotation is read up front so that it can be applied after the scaled decode.
		// Unreadable EXIF means no rotation.
		int degree = ImageUtils.getExifRotationDegrees(filePath);
		try {
			fis = new FileInputStream(filePath);
			bytes = SystemUtils.readAllBytes(fis);
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		} catch (Exception e) {
			return null;
		} finally {
			closeQuietly(fis);
		}

		Bitmap bitmap = null;
		options.inSampleSize = ImageUtils.calculateInSampleSize(options, targetWidth, targetHeight);
		options.inJustDecodeBounds = false;

		try {
			bitmap = BitmapFactory.decodeFile(filePath, options);

			// Only 90, 180 and 270 reach rotateBitmap, which then recycles the unrotated decode.
			if ((degree % 360) != 0) {
				bitmap = ImageUtils.rotateBitmap(bitmap, degree);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Returns null for an empty or missing path and for any exception or OutOfMemoryError. When
	 * boundInfo has exactly two slots, it receives the stored, unrotated width and height.
	 */
	public static Bitmap decodeImageFile(String pathName, int targetWidth, int targetHeight, int[] boundInfo) {
		if (TextUtils.isEmpty(pathName) || !new File(pathName).exists()) {
			return null;
		}

		int rotateDegree = readExifRotation(pathName);
		Bitmap bitmap = null;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pathName, options);
			ImageSize originSize = new ImageSize(options.outWidth, options.outHeight);

			if (boundInfo != null && boundInfo.length == 2) {
				boundInfo[0] = options.outWidth;
				boundInfo[1] = options.outHeight;
			}

			// Example: 4000x3000 with targets 1080 and 1920 is seen as 3000x4000, needs scaling
			// and fits to 1080x1440. calculateInSampleSize against the stored 4000x3000 then picks
			// 2, so the decode is 2000x1500, and scaleBitmap ends at 1440x1080.
			boolean needScaleBitmap = needsDownscale(originSize, targetWidth, targetHeight);
			if (needScaleBitmap) {
				originSize = computeScaledSize(originSize, targetWidth, targetHeight);
			}

			options.inJustDecodeBounds = false;
			options.inSampleSize = needScaleBitmap ? calculateInSampleSize(options, originSize.width, originSize.height) : 1;
			Bitmap originBitmap = BitmapFactory.decodeFile(pathName, options);

			// Rotation comes before scaleBitmap, so the fit is judged on the displayed
			// orientation.
			if (rotateDegree != 0) {
				originBitmap = rotateBitmap(originBitmap, rotateDegree);
			}

            if (originBitmap != null) {
                originBitmap = scaleBitmap(originBitmap, targetWidth, targetHeight);
                bitmap = originBitmap;
            }
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}

		return bitmap;
	}

	/**
	 * Returns bm itself when EXIF is unreadable or shows no rotation. Otherwise it returns
	 * rotateBitmap's result, which recycles bm when it makes a new bitmap, or null if rotating
	 * throws.
	 */
	public static Bitmap rotateBitmapByExif(String imagePath, Bitmap bm) {
		if (bm == null) {
			return null;
		}

		Bitmap newBitmap = bm;

		int degree = 0;

		try {
			ExifInterface ei = new ExifInterface(imagePath);
			if (ei != null) {
				degree = ImageUtils.exifOrientationToDegrees(ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
			}
		} catch (Exception e) {
		}

		if (degree != 0) {
			try {
				newBitmap = ImageUtils.rotateBitmap(bm, degree);
			} catch (Exception e) {
				newBitmap = null;
			}
		}

		return newBitmap;
	}

	/**
	 * Inserts a JPEG row for file into external MediaStore images and returns its Uri. Capture
	 * time and coordinates come from the first row of uri when given, and an explicit location
	 * overrides the coordinates. Exceptions from insert or the broadcast reach the caller.
	 */
	public static Uri insertImageToMediaStore(Context context, Uri uri, GeoLocation location, File file, String fileName, int rotation, int width, int height) {
		double latitude = 0;
		double longitude = 0;
		// timestamp is in milliseconds for DATE_TAKEN, and nowSeconds is in seconds for
		// DATE_MODIFIED and DATE_ADDED, matching those columns' units.
		long timestamp = System.currentTimeMillis();
		long nowSeconds = System.currentTimeMillis() / 1000;
		ContentResolver cr = context.getContentResolver();

		Cursor c = null;
		if (uri != null) {
			try {
				c = cr.query(uri, exifColumns, null, null, null);
				// Only the first row is used. A failed query keeps the current time and zero
				// coordinates.
				if (c != null && c.moveToNext()) {
					timestamp = c.getLong(c.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
					latitude = c.getDouble(c.getColumnIndex(MediaStore.Images.ImageColumns.LATITUDE));
					longitude = c.getDouble(c.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE));
				}
			} catch (Exception e) {

			} finally {
				if (c != null) {
					c.close();
				}
			}
		}

		if (location != null) {
			latitude = location.latitude;
			longitude = location.longitude;
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.ImageColumns.TITLE, fileName);
		values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, timestamp);
		values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, nowSeconds);
		values.put(MediaStore.Images.ImageColumns.DATE_ADDED, nowSeconds);

		// -1 means unknown, so ORIENTATION is left unset.
		if (rotation != -1) {
			values.put(MediaStore.Images.ImageColumns.ORIENTATION, rotation);
		}

		values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.ImageColumns.SIZE, file.length());

		if (ImageUtils.hasWidthColumn) {
			values.put("width", width);
			values.put("height", height);
		}

		// 0,0 is treated as no location, so coordinates at exactly that point are not stored.
		if (latitude != 0 || longitude != 0) {
			values.put(MediaStore.Images.ImageColumns.LATITUDE, latitude);
			values.put(MediaStore.Images.ImageColumns.LONGITUDE, longitude);
		}

		Uri result = null;

		try {
			result = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// API 14 and later get the platform new-picture action, and older releases get the
			// camera action. Both carry the inserted Uri, which may be null.
			if (isIcsOrLater()) {
				context.sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE", result));
			} else {
				context.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", result));
			}
		} catch (Exception e) {
			throw e;
		}

		return result;
	}

	/**
	 * Orients the size so that width is the short edge, then compares it with targetWidth and the
	 * long edge with targetHeight. Reaching either limit exactly already counts: 3000x4000 against
	 * 1080 and 1920 returns true.
	 */
	private static boolean needsDownscale(ImageSize imageSize, int targetWidth, int targetHeight) {
		ImageSize originSize;
		boolean isPortrait = ((float)imageSize.height / (float)imageSize.width) >= 1.0f;
		if (isPortrait) {
			originSize = new ImageSize(imageSize.width, imageSize.height);
		} else {
			originSize = new ImageSize(imageSize.height, imageSize.width);
		}
		return originSize.width >= targetWidth || originSize.height >= targetHeight;
	}

	/**
	 * Uses the same orientation as needsDownscale before fitting, so the result is always
	 * portrait-shaped, even for a landscape source.
	 */
	private static ImageSize computeScaledSize(ImageSize imageSize, int targetWidth, int targetHeight) {
		ImageSize originSize;
		boolean isPortrait = ((float)imageSize.height / (float)imageSize.width) >= 1.0f;
		if (isPortrait) {
			originSize = new ImageSize(imageSize.width, imageSize.height);
		} else {
			originSize = new ImageSize(imageSize.height, imageSize.width);
		}
		return computeFitSize(originSize.width, originSize.height, targetWidth, targetHeight);
	}

	/**
	 * Uses one uniform scale from the tighter ratio and applies it only when it is below 1, so the
	 * result never grows. Example: 1000x2000 into 500x500 scales by 0.25 to 250x500.
	 */
	public static ImageSize computeFitSize(int originImageWidth, int originImageHeight, int targetWidth, int targetHeight) {
		float scale = Math.min((float)targetWidth / (float)originImageWidth, (float)targetHeight / (float)originImageHeight);

		return 1.0 > scale
				? new ImageSize((int) (originImageWidth * scale),
				(int) (originImageHeight * scale))
				: new ImageSize(originImageWidth, originImageHeight);
	}

	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (Throwable e) {
		}
	}

	public static boolean isIcsOrLater() {
		return Build.VERSION.SDK_INT >= 14;
	}

	/**
	 * getDeclaredField sees only fields declared directly on targetClass, not inherited ones, and
	 * absence gives false.
	 */
	private static boolean hasDeclaredField(Class<?> targetClass, String fieldNmae) {
		try {
			targetClass.getDeclaredField(fieldNmae);
			return true;
		} catch (NoSuchFieldException e) {

		}
		return false;
	}
	
	/**
	 * Compresses at JPEG quality 80 and returns null for a null or recycled bitmap. With recycle
	 * set, the bitmap is recycled right after compression.
	 */
	public static byte[] bitmapToJpegBytes(Bitmap bitmap, boolean recycle) {
        byte[] bytes = null;
        if (ImageUtils.isBitmapUsable(bitmap)) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
            if (recycle) {
                bitmap.recycle();
            }
            bytes = byteArrayOutputStream.toByteArray();
            try {
                byteArrayOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bytes;
	}
}
