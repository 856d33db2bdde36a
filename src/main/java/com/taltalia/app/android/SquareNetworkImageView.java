package com.taltalia.app.android;

import android.content.Context;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView as tall as it is wide, for grid cells.
 */
public class SquareNetworkImageView extends NetworkImageView {

    public SquareNetworkImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
