/*
 * Stand-in for the device's camera (there is none here): Robolectric's ShadowCamera with two
 * cameras (0 back, 1 front) that focus only on request (autofocus, no continuous focus), call the
 * autofocus callback, and deliver the JPEG bytes of a picture: the file named by the system
 * property taltalia.camera.picture, else one it draws. Callbacks arrive on the main looper.
 * Tests and the start install it with @Config(shadows = CameraStandIn.class).
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {

    @RealObject
    private Camera camera;

    @Implementation
    protected static int getNumberOfCameras() {
        // Always two cameras in this stub; the real Camera reports as many as the device has.
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = cameraId == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = cameraId == 1 ? 270 : 90;
    }

    @Implementation
    protected static Camera open(int cameraId) {
        Camera camera = ShadowCamera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        // Only autofocus and two preview sizes are offered, fixed here; on a device these lists
        // come from the hardware.
        parameters.set("focus-mode-values", Camera.Parameters.FOCUS_MODE_AUTO);
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        parameters.set("preview-size-values", "1280x960,640x480");
        return camera;
    }

    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (hasRequestedAutoFocus()) {
                // Focus always succeeds here without any focusing; a device reports whether focus
                // was reached.
                invokeAutoFocusCallback(true, camera);
            }
        });
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        // The JPEG bytes are a file or a drawn picture, not a capture.
        byte[] picture = picture();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (raw != null) {
                raw.onPictureTaken(null, camera);
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(picture, camera);
            }
        });
    }

    private byte[] picture() {
        String file = System.getProperty("taltalia.camera.picture");
        if (file != null) {
            try {
                return Files.readAllBytes(Paths.get(file));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        Camera.Size size = camera.getParameters().getPictureSize();
        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(70, 130, 180));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(255, 200, 0));
        canvas.drawCircle(size.width / 2f, size.height / 2f, Math.min(size.width, size.height) / 3f, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
