/*
 * Stand-in for GPUImage for Android 1.x's GPUImageOpacityFilter (not served): keeps the opacity
 * (0 to 1, 1 leaves the image as it is); nothing is drawn on this host.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageOpacityFilter extends GPUImageFilter {

    private float mOpacity;

    public GPUImageOpacityFilter(final float opacity) {
        mOpacity = opacity;
    }

    public void setOpacity(final float opacity) {
        mOpacity = opacity;
    }
}
