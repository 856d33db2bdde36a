/*
 * Lets layouts place a network image view under its own name, adding no behaviour to
 * NetworkImageView.
 */
package com.taltalia.app.android;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A user's picture, placed from layouts.
 */
public class ProfileBadge extends NetworkImageView {

    public ProfileBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
