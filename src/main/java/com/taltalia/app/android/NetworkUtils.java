package com.taltalia.app.android;

import android.content.Context;

import com.SolleTo.utils.BitmapLruCache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One request queue and one image loader for the whole process. When the system property
 * "taltalia.server" names a server, every URL of the queue is sent there instead, with the
 * original host kept as the first path segment.
 */
public class NetworkUtils {

    private static RequestQueue sRequestQueue;
    private static ImageLoader sImageLoader;

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (sRequestQueue == null) {
            final String server = System.getProperty("taltalia.server");
            HurlStack stack = new HurlStack(server == null ? null : new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String url) {
                    return server + "/" + url.substring(url.indexOf("://") + 3);
                }
            });
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), stack);
        }
        return sRequestQueue;
    }

    public static synchronized ImageLoader getImageLoader(Context context) {
        if (sImageLoader == null) {
            sImageLoader = new ImageLoader(getRequestQueue(context), new BitmapLruCache(context));
        }
        return sImageLoader;
    }
}
