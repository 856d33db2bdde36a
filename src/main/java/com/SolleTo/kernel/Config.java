package com.SolleTo.kernel;

/**
 * Static final flags are compile-time constants, so changing one needs a rebuild.
 */
public class Config {

    /**
     * Whether the Google search feature is enabled.
     */
    public static final boolean enableGoogleSearch=true;


}
