/*
 * Declares the sticker contract: a width-limited image, an editable flag, the original bitmap, a
 * StickerType and a touch-enabled flag.
 */
package com.SolleTo.sticker;

import android.graphics.Bitmap;

public interface StickerInternalInterface {
    public abstract Bitmap image(int maxSide);
    public abstract boolean isEditable();
    public abstract void setEditable(boolean value);
    public abstract void setOriginalImage(Bitmap oriImage);
    public abstract Bitmap originalImage();
    public void setType(StickerType type);
    public StickerType type();
    public void setTouchEnabled(Boolean enabled);
    public Boolean touchEnabled();
}
