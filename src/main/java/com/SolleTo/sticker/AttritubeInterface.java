/*
 * Declares the editing operations a sticker view offers on top of StickerInternalInterface: border
 * display, rotation, flipping, setting the original image and GPU filtering.
 */
package com.SolleTo.sticker;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public interface AttritubeInterface extends StickerInternalInterface
{
	void showBorder(boolean boolShowBorder);	
	void rotateImage(int angle);
	void flip(int flipType);
	void flipHorizontal();
	void flipVertical();
	void setOriginalImage();
	void imageByFilteringImage(GPUImageFilter filter);
}
