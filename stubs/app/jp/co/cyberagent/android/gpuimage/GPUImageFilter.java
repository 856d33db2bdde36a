/*
 * Stand-in for GPUImage for Android 1.x's GPUImageFilter (not served): nothing is drawn on this
 * host, so no shader is compiled and nothing queued to run on draw ever runs.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

    public GPUImageFilter() {
    }

    public GPUImageFilter(final String vertexShader, final String fragmentShader) {
    }

    public void onInit() {
    }

    public int getProgram() {
        return 0;
    }

    public void onDestroy() {
    }

    protected void onDrawArraysPre() {
    }

    protected void runOnDraw(final Runnable runnable) {
    }
}
