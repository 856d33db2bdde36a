/*
 * Stand-in for OpenCV's Android Utils (OpenCV's Android part is only built for Android's own
 * libc): copies a bitmap's pixels to an RGBA CV_8UC4 Mat and back, as they are stored (alpha
 * premultiplied), like the real one with its defaults.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    public static void bitmapToMat(Bitmap bitmap, final Mat mat) {
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        byte[] pixels = new byte[bitmap.getWidth() * bitmap.getHeight() * 4];
        bitmap.copyPixelsToBuffer(ByteBuffer.wrap(pixels));
        mat.create(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
        mat.put(0, 0, pixels);
    }

    /** The Mat must be CV_8UC4 and the bitmap ARGB_8888 of the same size. */
    public static void matToBitmap(final Mat mat, final Bitmap bitmap) {
        byte[] pixels = new byte[(int) mat.total() * 4];
        mat.get(0, 0, pixels);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
    }
}
