/*
 * Static image helpers for Android bitmaps. The brightness, opacity and filter paths build a fresh
 * GPUImage from the stored Context, apply one filter and read back a new bitmap. The resize,
 * square, crop and strip helpers draw onto new bitmaps with Matrix or Canvas. The flood-fill and
 * contour paths convert to an OpenCV Mat and back. setContext must be called before any
 * GPUImage-based method, because getContext dereferences the static reference directly.
 */
package com.SolleTo.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOpacityFilter;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Range;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class MBimageProcess {

    /**
     * Held weakly so this static field does not keep the Context alive; once it is collected,
     * getContext returns null.
     */
    static private WeakReference<Context> _contextRef;
    /**
     * Before the first setContext call the reference itself is null, so this throws a
     * NullPointerException rather than returning null.
     */
    static public Context getContext()
    {return _contextRef.get();}
    static public void setContext(Context context)
    {_contextRef = new WeakReference<>(context);}

    /**
     * Each call builds its own GPUImage and filter, so calls share no GPU state; the input bitmap
     * is left as is and a new filtered bitmap is returned.
     */
    public static Bitmap setBrightness(Bitmap input, float stregth)
    {

        GPUImageFilter gpuimg_Brightness = new GPUImageBrightnessFilter(stregth);
        GPUImage gpuimg=new GPUImage(MBimageProcess.getContext());
        gpuimg.setImage(input);
        gpuimg.setFilter(gpuimg_Brightness);
        return gpuimg.getBitmapWithFilterApplied();
    }

    public static Bitmap setOpacity(Bitmap input, float stregth)
    {

        GPUImageFilter gpuimg_opacity = new GPUImageOpacityFilter(stregth);
        GPUImage gpuimg=new GPUImage(MBimageProcess.getContext());
        gpuimg.setImage(input);
        gpuimg.setFilter(gpuimg_opacity);
        return gpuimg.getBitmapWithFilterApplied();
    }

    /**
     * angle is in degrees, as Matrix.postRotate expects. For angles that are not multiples
     * of 90 the result grows to the rotated bounding box, and filter=true smooths the resampling.
     */
    public static Bitmap rotateImage(int angle, Bitmap bitmapOrg) {
// create a matrix object
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(),
                bitmapOrg.getHeight(), matrix, true);
    }

    /**
     * Type 0 mirrors left-to-right; any other value mirrors top-to-bottom. createBitmap sizes the
     * result to the bounds of the transformed image.
     */
    public static Bitmap flip(int type, Bitmap src) {
        Matrix m = new Matrix();
        if (type == 0){
            m.setScale(-1, 1);
        }else{
            m.setScale(1, -1);
        }
        m.postTranslate(0, src.getHeight());
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }

    /**
     * Same pipeline as setBrightness, but with a filter supplied by the caller.
     */
    public static Bitmap imageByFilteringImage(GPUImageFilter filter, Bitmap image)
    {
        GPUImage gpuimg=new GPUImage(MBimageProcess.getContext());
        gpuimg.setImage(image);
        gpuimg.setFilter(filter);

        return gpuimg.getBitmapWithFilterApplied();

    }

    /**
     * Scales so the longer side equals OutWidth and keeps the aspect ratio; for example, 800x600
     * with OutWidth 400 gives scale 0.5 and a 400x300 result. If the longer side already equals
     * OutWidth, the same instance is returned unscaled.
     */
    public static Bitmap image(Bitmap bitmapOrg,int OutWidth)
    {
        int he=bitmapOrg.getHeight();
        int wd=bitmapOrg.getWidth();
        int longer =(wd>=he)?wd:he;
        Matrix matrix;
        float scale;
        if(longer!=OutWidth)
        {
            matrix = new Matrix();
            scale = (wd >= he) ? (float) OutWidth / wd : (float) OutWidth / he;
            matrix.preScale(scale,scale);
            bitmapOrg = Bitmap.createBitmap(bitmapOrg, 0, 0, wd, he, matrix, true);

        }

        return bitmapOrg;

    }

    /**
     * A non-square input is first fitted so its longer side is OutWidth, then centred on a
     * transparent OutWidth square; for example, 800x600 with 400 becomes 400x300 drawn at
     * (0,50)-(400,350). A square input is only scaled.
     */
    public static Bitmap squareImage(Bitmap bitmapOrg,int OutWidth)
    {
        int he=bitmapOrg.getHeight();
        int wd=bitmapOrg.getWidth();
        Bitmap new_bitmap;
        if(wd!=he)
        {
            Bitmap imageResize=image(bitmapOrg,OutWidth);
            new_bitmap=makeBigSquareBitmap(imageResize,OutWidth);
        }else
        {new_bitmap=image(bitmapOrg,OutWidth);}
        return new_bitmap;

    }

    /**
     * Lays the bitmaps side by side in one row. The canvas width is the first bitmap's width times
     * the count, its height is the first bitmap's height, and it uses the first bitmap's config,
     * so tiles line up only when all share the first one's size. An empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Bitmap makeBigBitmap(Bitmap[] SourceBitmaps)
    {
        Bitmap WideBitmap=Bitmap.createBitmap(
                SourceBitmaps[0].getWidth() * SourceBitmaps.length,
                SourceBitmaps[0].getHeight(),
                SourceBitmaps[0].getConfig()
        );
        Canvas WideBitmapCanvas=new Canvas(WideBitmap);
        for (int i=0; i<SourceBitmaps.length; i++) {
            Rect srcBmpRect = new Rect(0, 0, SourceBitmaps[i].getWidth(), SourceBitmaps[i].getHeight());
            Rect desBmpRect = new Rect(srcBmpRect);
            // Tile i starts at x = its own width times i; with 100-pixel tiles, tile 2 starts at x
            // = 200.
            desBmpRect.offset(SourceBitmaps[i].getWidth() * i, 0);
            WideBitmapCanvas.drawBitmap(SourceBitmaps[i], srcBmpRect, desBmpRect, null);
        }
        return WideBitmap;
    }

    public static Bitmap makeBigSquareBitmap(Bitmap SourceBitmaps, int OutWidth)
    {
        int SrcWd = SourceBitmaps.getWidth();
        int srcHe = SourceBitmaps.getHeight();
        Bitmap WideBitmap=Bitmap.createBitmap(
                OutWidth,
                OutWidth,
                Bitmap.Config.ARGB_8888
        );
        Canvas WideBitmapCanvas=new Canvas(WideBitmap);
        Rect srcBmpRect=new Rect(0,0,SrcWd,srcHe);
        // Centres the source using integer halves; a 400x300 source in a 400 square lands at
        // (0,50)-(400,350). A source larger than OutWidth gets negative offsets and is clipped by
        // the canvas.
        Rect desBmpRect=new Rect((OutWidth-SrcWd)/2,(OutWidth-srcHe)/2,(OutWidth+SrcWd)/2,(OutWidth+srcHe)/2);
        WideBitmapCanvas.drawBitmap(SourceBitmaps,srcBmpRect,desBmpRect,null);
        return WideBitmap;
    }

    /**
     * Crops the top-left square whose side is the shorter dimension; a 300x500 bitmap yields the
     * region (0,0)-(300,300).
     */
    public static Bitmap cutToSquareBitmap(Bitmap SourceBitmaps)
    {
        int srcWd=SourceBitmaps.getWidth();
        int srcHe=SourceBitmaps.getHeight();
        srcWd=(srcWd<srcHe)?srcWd:srcHe;
        Rect srcBmpRect=new Rect(0,0,srcWd,srcWd);
        return cutToSquareBitmap(SourceBitmaps,srcBmpRect);

    }

    /**
     * The output is always a min(width,height) square, and srcBmpRect is scaled to fill it, so a
     * non-square or larger rect is stretched.
     */
    public static Bitmap cutToSquareBitmap(Bitmap SourceBitmaps,Rect srcBmpRect)
    {
        int srcWd=SourceBitmaps.getWidth();
        int srcHe=SourceBitmaps.getHeight();
        srcWd=(srcWd<srcHe)?srcWd:srcHe;

        Bitmap WideBitmap=Bitmap.createBitmap(
                srcWd,
                srcWd,
                Bitmap.Config.ARGB_8888
        );
        Canvas WideBitmapCanvas=new Canvas(WideBitmap);
        Rect desBmpRect=new Rect(0,0,srcWd,srcWd);
        WideBitmapCanvas.drawBitmap(SourceBitmaps,srcBmpRect,desBmpRect,null);

        return WideBitmap;
    }

    /**
     * Makes the flood-filled region around seed transparent, with threshold as the per-channel
     * colour tolerance. A seed pixel whose alpha is already 0 returns the input bitmap itself.
     */
    public static Bitmap floodFill(Bitmap source, Point seed, double threshold){

        Mat sour=new Mat();
        Mat mask= Mat.zeros(source.getHeight() + 2, source.getWidth() + 2, CvType.CV_8UC1);

        Utils.bitmapToMat(source, sour);
        // bitmapToMat yields RGBA, so index 3 is alpha; the Mat is indexed row (y) first, then
        // column (x).
        double alpha = sour.get((int)seed.y, (int)seed.x)[3];
        if(0.0!=alpha){
            Scalar newVal= Scalar.all(0.0);
            List<Mat> sourceChannel=new ArrayList<Mat>();
            List<Mat> sourceChannelRGB=new ArrayList<Mat>();

            Core.split(sour,sourceChannel);
            sourceChannelRGB.add(sourceChannel.get(0));
            sourceChannelRGB.add(sourceChannel.get(1));
            sourceChannelRGB.add(sourceChannel.get(2));
            // Drops alpha so floodFill compares colour only; the original alpha channel stays in
            // sourceChannel for later.
            Core.merge(sourceChannelRGB,sour);

            // Connectivity 8 with no flag bits means each filled pixel becomes 0 in the image and
            // 1 in the mask.
            Imgproc.floodFill(sour, mask, seed, newVal, null, Scalar.all(threshold), Scalar.all(threshold), 8);

            // get the mask and invert it
            Mat roi = new Mat(mask, new Range(1, mask.rows() - 1), new Range(1, mask.cols() - 1));
            // Inverts the 0/1 mask in place: filled pixels become 0 and all others become 1.
            Core.subtract(Mat.ones(roi.size(), CvType.CV_8UC1), roi, roi);

            Bitmap result = Bitmap.createBitmap(sour.cols(), sour.rows(), Bitmap.Config.ARGB_8888);
            // add the mask to the source image to generate the masked image

            Core.split(sour,sourceChannelRGB);
            sourceChannel.set(0,sourceChannelRGB.get(0));
            sourceChannel.set(1,sourceChannelRGB.get(1));
            sourceChannel.set(2,sourceChannelRGB.get(2));
            // Multiplying alpha by the inverted mask zeroes alpha only inside the filled region.
            sourceChannel.set(3,sourceChannel.get(3).mul(roi));
            Core.merge(sourceChannel,sour);
            Utils.matToBitmap(sour, result);
            return result;

        }else
            return source;
    }

    /**
     * Finds edges, joins them into outer contours, and draws one in white, thickness 2, over the
     * original image.
     */
    public static Bitmap drawContour(Bitmap source)
    {

        List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
        Mat img = Mat.zeros(source.getHeight(), source.getWidth(), CvType.CV_8UC4);
        Mat hierarchy = new Mat();

        Mat cannyImg = new Mat();
        Mat orgImg = Mat.zeros(source.getHeight(), source.getWidth(), CvType.CV_8UC1);
        Utils.bitmapToMat(source, img);
        Imgproc.cvtColor(img, orgImg, Imgproc.COLOR_RGBA2GRAY);
        Imgproc.blur(orgImg,orgImg,new Size(3.0,3.0));

        // Canny Edge Detection
        double cannyThreshold = 10.0;
        // Hysteresis thresholds are 10 and 20 with a 3x3 Sobel aperture, so even faint edges
        // survive.
        Imgproc.Canny(orgImg, cannyImg,  cannyThreshold, cannyThreshold*2, 3, false);

        // Morphological dilation
        Mat dilateImg = Mat.zeros(cannyImg.size(), CvType.CV_8UC1);

        // Three dilation passes join broken Canny edges so the
        // outline forms closed contours.
        Mat element = Imgproc.getStructuringElement(Imgproc.MORPH_RECT , new org.opencv.core.Size(4, 6), new org.opencv.core.Point(1, 1));
        Imgproc.dilate(cannyImg, dilateImg, element, new org.opencv.core.Point(1,1), 3);

        // Find contours
        Imgproc.findContours(dilateImg, contours, hierarchy, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_TC89_KCOS, new org.opencv.core.Point(0, 0));

        Scalar color = Scalar.all(255.0);
        // Index 0 draws only the first contour that findContours returns, not all of them.
        Imgproc.drawContours(img, contours, 0, color, 2, 8, hierarchy, 0, new org.opencv.core.Point());


        Bitmap result = Bitmap.createBitmap(img.cols(), img.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(img, result);

        return result;

    }

}
