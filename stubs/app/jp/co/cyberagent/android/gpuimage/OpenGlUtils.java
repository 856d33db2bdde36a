/*
 * Stand-in for GPUImage for Android 1.x's OpenGlUtils (not served): there is no GL on this host,
 * so no texture is ever loaded.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class OpenGlUtils {

    public static final int NO_TEXTURE = -1;

    public static int loadTexture(final Bitmap img, final int usedTexId, final boolean recycle) {
        return usedTexId;
    }
}
