/*
 * Stand-in for GPUImage for Android 1.x's TextureRotationUtil (not served): the texture
 * coordinates of the four corners of an upright quad, mirrored as asked.
 */
package jp.co.cyberagent.android.gpuimage.util;

import jp.co.cyberagent.android.gpuimage.Rotation;

public class TextureRotationUtil {

    public static float[] getRotation(final Rotation rotation, final boolean flipHorizontal,
            final boolean flipVertical) {
        float[] coordinates = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
        for (int i = 0; i < coordinates.length; i += 2) {
            if (flipHorizontal) {
                coordinates[i] = 1f - coordinates[i];
            }
            if (flipVertical) {
                coordinates[i + 1] = 1f - coordinates[i + 1];
            }
        }
        return coordinates;
    }
}
