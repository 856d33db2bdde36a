/*
 * Holds one sticker's plain state behind StickerInternalInterface: an original bitmap, editable
 * flag, sticker type and touch-enabled flag. A new instance starts not editable, typed Image and
 * touchable. image(width) passes the stored original and width to MBimageProcess.image, so it
 * depends on setOriginalImage having been called.
 */
package com.SolleTo.sticker;

import android.graphics.Bitmap;

import com.SolleTo.image.MBimageProcess;

public class StickerAttritubes implements StickerInternalInterface
{
	private Bitmap m_originalImage;
	private boolean m_editable=false;	
	private Boolean _touchEnabled=true;
	StickerType m_type;
	
	public StickerAttritubes(){
		m_editable=false;
		m_type=StickerType.Image;
	}
	
	@Override
	public boolean isEditable()
	{
		return m_editable;
	}
	
	@Override
	public void setEditable(boolean editable)
	{
		m_editable=editable;
	}
	
	@Override
	public void setType(StickerType stickerType)
	{
	  m_type=stickerType;
	}
	
	@Override
	public StickerType type()
	{
		return m_type;
	}
	
	@Override
	public void setOriginalImage(Bitmap bitmap)	{	
		m_originalImage=bitmap;	
	}
	
	@Override
	public Bitmap originalImage(){
		return m_originalImage;
	}
	
	@Override
	public Bitmap image(int width){
		return MBimageProcess.image(m_originalImage, width);
	}
	
	
	@Override
	public void setTouchEnabled(Boolean enabled){
		_touchEnabled=enabled;
	}
	
	@Override
	public Boolean touchEnabled(){
		
		return _touchEnabled;
	}
}
