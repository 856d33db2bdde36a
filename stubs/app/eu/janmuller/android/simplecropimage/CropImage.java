/*
 * Stand-in for the simplecropimage library's CropImage activity (not served): with no crop frame
 * to drag, it crops the picture at IMAGE_PATH to the ASPECT_X:ASPECT_Y ratio around its centre,
 * writes it back to the same file and returns RESULT_OK with IMAGE_PATH.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

    public static final String IMAGE_PATH = "image-path";
    public static final String SCALE = "scale";
    public static final String ASPECT_X = "aspectX";
    public static final String ASPECT_Y = "aspectY";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(IMAGE_PATH);
        Bitmap image = BitmapFactory.decodeFile(path);
        setResult(RESULT_CANCELED);
        if (image != null) {
            int aspectX = getIntent().getIntExtra(ASPECT_X, 1);
            int aspectY = getIntent().getIntExtra(ASPECT_Y, 1);
            int width = Math.min(image.getWidth(), image.getHeight() * aspectX / aspectY);
            int height = width * aspectY / aspectX;
            Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2,
                    (image.getHeight() - height) / 2, width, height);
            try (FileOutputStream out = new FileOutputStream(path)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
