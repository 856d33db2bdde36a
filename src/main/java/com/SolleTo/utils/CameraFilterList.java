/*
 * Decodes a fixed set of ten drawable resources into bitmaps and returns them in a new list whose
 * order matches the resource array, so list index i holds the i-th resource.
 */
package com.SolleTo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.taltalia.app.android.R;

import java.util.ArrayList;

public class CameraFilterList {
    public static ArrayList<Bitmap> getCameraFilterList(Context context) {
        ArrayList<Bitmap> result = new ArrayList<Bitmap>();
        int [] bitmapResID = {
                R.drawable.img_0011,
                R.drawable.img_0025,
                R.drawable.img_0021,
                R.drawable.img_0020,
                R.drawable.img_0017,
                R.drawable.img_0014,
                R.drawable.img_0015,
                R.drawable.img_0024,
                R.drawable.img_0023,
                R.drawable.img_0026

        };
        for(int i = 0; i < bitmapResID.length; i++) {
            // Each call decodes all ten images afresh, with nothing cached; a resource that
            // decodeResource cannot read adds null to the list.
            result.add(BitmapFactory.decodeResource(context.getResources(), bitmapResID[i]));
        }

        return result;
    }
}
