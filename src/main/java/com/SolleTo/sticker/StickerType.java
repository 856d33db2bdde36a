package com.SolleTo.sticker;

/**
 * Kinds a sticker can carry; image stickers default to Image.
 */
public enum StickerType {
    Image,
    Motion,
    Mask,
    Text
    
    
}
