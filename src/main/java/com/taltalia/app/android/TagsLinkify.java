/*
 * Turns hashtags in a TextView into links that open the app's search with the tag as the query.
 */
package com.taltalia.app.android;

import android.text.util.Linkify;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagsLinkify extends Linkify {
	private static final String SEARCH_URL = "taltalia://hksi/search?q=";
	/**
	 * \w matches letters, digits and underscore, so in "#a_b1!" only "#a_b1" is linked.
	 */
	private static final Pattern TAG_PATTERN = Pattern.compile("#\\w+");
    private static final TransformFilter sTagTransferFilter = new TransformFilter() {
        @Override public String transformUrl(Matcher match, String url) {
            try {
                return URLEncoder.encode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return url;
        }
    };

    public static void addLinks(TextView text) {
        addLinks(text, TAG_PATTERN, SEARCH_URL, null, sTagTransferFilter);
    }
}
