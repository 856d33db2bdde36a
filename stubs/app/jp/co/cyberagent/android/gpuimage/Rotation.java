/*
 * Stand-in for GPUImage for Android 1.x's Rotation (not served); only the value the app uses.
 */
package jp.co.cyberagent.android.gpuimage;

public enum Rotation {
    NORMAL
}
