/*
 * Stand-in for GPUImage for Android 1.x's GPUImage (not served, and a GPU renderer no machine
 * here runs): it keeps the filter and the image and renders nothing. getBitmapWithFilterApplied()
 * hands back a copy of the image as it was given (a new bitmap, as the library's is);
 * setGLSurfaceView gives the view a renderer that draws nothing; setUpCamera starts the camera's
 * preview.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GPUImage {

    private GPUImageFilter mFilter;
    private Bitmap mImage;

    public GPUImage(final Context context) {
    }

    public void setGLSurfaceView(final GLSurfaceView view) {
        view.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
    }

    public void setUpCamera(final Camera camera, final int degrees, final boolean flipHorizontal,
            final boolean flipVertical) {
        camera.startPreview();
    }

    public void setFilter(final GPUImageFilter filter) {
        mFilter = filter;
    }

    public void setImage(final Bitmap bitmap) {
        mImage = bitmap;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return mImage.copy(mImage.getConfig(), true);
    }
}
