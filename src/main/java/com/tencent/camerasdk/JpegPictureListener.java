/*
 * Handles the JPEG bytes of a capture. It re-enables the shutter, works out timing spans from
 * stamps set by FocusCallback, RawTimeCallback and ShutterTimeCallback, restarts or stops preview,
 * and fixes the image orientation. For a capture intent the bytes go back to the owner; otherwise
 * they are queued to owner.imageSaver with a title from owner.entryQueue and then shown.
 */
package com.tencent.camerasdk;

import android.hardware.Camera;
import android.location.Location;

import com.tencent.camerasdk.common.CameraUtils;
import com.tencent.camerasdk.exif.ExifEntry;
import com.tencent.camerasdk.exif.ExifInfo;
import com.tencent.camerasdk.exif.ExifRational;
import com.tencent.camerasdk.util.ExifUtil;

final class JpegPictureListener implements PictureListener {
    final CameraActivity owner;
    Location              mLocation;

    public JpegPictureListener(CameraActivity context, Location loc) {
        owner = context;
        mLocation = loc;

    }

    @Override
    public void onPictureTaken(byte[] jpegData, CameraProxy2 camera) {
        // 拍照数据回来了
        owner.cameraUi.setShutterEnabled(true);
        // Once paused, the data is dropped after the shutter is re-enabled: no timing, save or
        // display happens.
        if (owner.paused) {
            return;
        }
        if (owner.imageCaptureIntent) {
            owner.stopPreview();
        }
        if ("hdr".equals(owner.sceneMode)) {
            owner.cameraUi.finishHdrCapture();
            owner.cameraUi.setHdrDone(true);
        }
        owner.jpegPictureCallbackTime = System.currentTimeMillis();
        // A nonzero postview time is preferred over the raw time: with the shutter at 1000,
        // postview at 1200 and the JPEG at 1500 ms, the two spans come out 200 and 300.
        if (owner.postViewPictureCallbackTime != 0) {
            owner.shutterToPictureDisplayedTime = owner.postViewPictureCallbackTime - owner.shutterCallbackTime;
            owner.pictureDisplayedToJpegCallbackTime = owner.jpegPictureCallbackTime - owner.postViewPictureCallbackTime;
        } else {
            owner.shutterToPictureDisplayedTime = owner.rawPictureCallbackTime - owner.shutterCallbackTime;
            owner.pictureDisplayedToJpegCallbackTime = owner.jpegPictureCallbackTime - owner.rawPictureCallbackTime;
        }

        owner.focusManager.updateFocusUi();

        if (!owner.imageCaptureIntent) {
            owner.setupPreview();
        }

        // The EXIF orientation is kept in exifOrientation. The value adjusted by
        // CameraUtils.correctOrientation for this camera and the device orientation is what later
        // steps use.
        ExifInfo exif = ExifUtil.getExif(jpegData);
        int orientation = ExifUtil
                .getOrientation(exif);
        owner.exifOrientation = orientation;
        orientation = CameraUtils.correctOrientation(owner.cameraId, orientation, owner.orientation);
        owner.correctedOrientation = orientation;
        if (owner.correctedOrientation != owner.exifOrientation) {
            orientation = owner.correctedOrientation;
        }
        if (owner.imageCaptureIntent) {
            owner.jpegImageData=jpegData;
            if (owner.quickCapture) {
                owner.onCaptureDone();
            } else {
                owner.cameraUi.showPostCaptureReview(jpegData, orientation, owner.cameraId);
            }
        } else {
            int width = 0;
            int height = 0;
            Camera.Size pictureSize = owner.parameters.getPictureSize();
            if (pictureSize != null) {
                // Width and height swap unless jpegRotation plus orientation is a multiple of 180:
                // a 4000x3000 picture with rotation 90 and orientation 0 is saved 3000 wide and
                // 4000 high. A null picture size leaves both at 0.
                if ((owner.jpegRotation + orientation) % 180 == 0) {
                    width = pictureSize.width;
                    height = pictureSize.height;
                } else {
                    width = pictureSize.height;
                    height = pictureSize.width;
                }
            }

            // Each JPEG takes the oldest queued entry; with none, title stays null, so the image
            // is shown but not saved.
            TimedEntry e = owner.entryQueue.take();
            String title = null;
            if (e != null) {
                title = e.text;
            }
            long dateTaken = e == null ? -1 : e.timestamp;

            if (owner.debugConfig != null && title != null) {
                title = "DEBUG_" + title;
            }
            if (dateTaken == -1) {
                dateTaken = owner.captureStartTime;
            }
            if (title != null) {
                // A non-negative imageDupCount adds TAG_SYSTEM and a TAG_IMAGE_DUP rational of
                // imageDupCount over 1, e.g. 3 gives 3/1.
                if (owner.imageDupCount >= 0) {
                    ExifEntry tsystem = exif.buildTag(
                            ExifInfo.TAG_SYSTEM, "M");
                    ExifEntry imgDup = exif.buildTag(
                            ExifInfo.TAG_IMAGE_DUP,
                            new ExifRational(owner.imageDupCount, 1L));
                    exif.setTag(tsystem);
                    exif.setTag(imgDup);
                }
                owner.imageSaver.addImage(jpegData, title, dateTaken, mLocation, width, height,
                        orientation, exif, owner.saveCallback, owner.saveHandler);
            }
            owner.cameraUi.showPicture(jpegData, orientation, owner.cameraId);
        }

        // Stores how long this callback took in ms, then zeroes jpegPictureCallbackTime.
        owner.jpegCallbackFinishTime = System.currentTimeMillis() - owner.jpegPictureCallbackTime;
        owner.jpegPictureCallbackTime = 0L;
    }

}
