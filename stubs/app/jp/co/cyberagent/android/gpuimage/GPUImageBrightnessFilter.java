/*
 * Stand-in for GPUImage for Android 1.x's GPUImageBrightnessFilter (not served): keeps the
 * brightness (-1 to 1, 0 leaves the image as it is); nothing is drawn on this host.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBrightnessFilter extends GPUImageFilter {

    private float mBrightness;

    public GPUImageBrightnessFilter(final float brightness) {
        mBrightness = brightness;
    }

    public void setBrightness(final float brightness) {
        mBrightness = brightness;
    }
}
