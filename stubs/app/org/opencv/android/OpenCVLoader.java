/*
 * Stand-in for OpenCV's Android OpenCVLoader (OpenCV's Android part is only built for Android's
 * own libc): initDebug() loads the natives of openpnp's OpenCV build for this machine.
 */
package org.opencv.android;

public class OpenCVLoader {

    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (RuntimeException | LinkageError e) {
            return false;
        }
    }
}
