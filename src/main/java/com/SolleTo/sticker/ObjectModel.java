/*
 * Keeps an ordered list of sticker views, mirrors it into a FrameLayout when one is given, and
 * tracks the item count and selected position. All appends refuse new items once five are held. A
 * second model set through setObjectModelForClone holds temporary clones that transferClonedObject
 * moves into this one. Border, touch and filter calls cast each item to AttritubeInterface, so
 * every listed view must implement it.
 */
package com.SolleTo.sticker;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.SolleTo.activity.ActivityCamera;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class ObjectModel {

	/**
	 * Kept in insertion order; _count mirrors its size and _index is the selected position, or -1
	 * for none.
	 */
	ArrayList<View> m_itemsContainer=new ArrayList<View>();
	/**
	 * Must be set before clone, transferClonedObject or removeClonedObject are called.
	 */
	ObjectModel _objectModelForClone;
	/**
	 * Null when built with the one-argument constructor; append then records items without adding
	 * them to any layout.
	 */
	FrameLayout m_superView;
	ActivityCamera m_editor;
	int _count=0;
	int _index=-1;	
	/**
	 * All sticker sizes derive from this width: full-width squares and half-width ones.
	 */
	int _screenWidth;
	
	public ObjectModel(ActivityCamera editor, FrameLayout superView){
		m_editor=editor;
		m_superView=superView;		
		screenWidth();
		
	}
	
	public ObjectModel(ActivityCamera editor)
	{
		m_editor=editor;		
		screenWidth();
	}
	
	public void setObjectModelForClone(ObjectModel objectModel)
	{
		_objectModelForClone=objectModel;
	}
	
	void screenWidth()
	{
		_screenWidth =m_editor.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
	}
	
	public void removeLastObject()
	{
		
		m_superView.removeView(lastObject());		
		// The pre-decrement makes _count - 1 the removed index; if that was the selection, the
		// selection is cleared.
		m_itemsContainer.remove(--_count);
		if(_index == _count)
			_index=-1;
	}
	
	public void remove(View item)
	{		
		
		// Removal happens only while some item is selected; with no selection the call does
		// nothing even if the item is listed.
		View curItem = selectedItem();
		if(curItem != null)
		{
			m_itemsContainer.remove(item);
			m_superView.removeView(item);
			_count--;
			// The selection follows its item, and is cleared when that item is the one removed.
			_index=m_itemsContainer.indexOf(curItem);
		}
	}
	
	public void removeAll()
	{			
		Iterator<View> it = m_itemsContainer.iterator();
				
		while(it.hasNext()){							
			View view = it.next();					
			m_superView.removeView(view);
		}
				
		m_itemsContainer.clear();
		
		_count=0;
		_index=-1;
	}

	
	public void append(View item)
	{
		// With five items held, _count is 5, so the sixth and later appends return without adding
		// anything.
		if(_count > 4)
			return;
		
		m_itemsContainer.add(item);		
		_count++;
		
		if(m_superView != null)
			m_superView.addView(item);
	}
	        
	public void appendFullCameraView(View item)
	{		
		if(_count > 4)
			return;
		
			
		item.setLayoutParams(m_editor.getLayoutParams(0, 0,_screenWidth,_screenWidth));
		m_itemsContainer.add(item);				
		_count++;
			
		if(m_superView != null)
			m_superView.addView(item);
	}
	public void append(Bitmap bitmap)
	{				
		if(bitmap == null)
			return;
		
		StickerNetworkImageView sticker=new StickerNetworkImageView(m_editor);
		sticker.setImageBitmap(bitmap);
		sticker.setEditable(true);
		// Arguments are quarter and half the screen width, e.g. 1080 gives 270, 270, 540, 540.
		sticker.setLayoutParams(m_editor.getLayoutParams(_screenWidth/4,_screenWidth/4,_screenWidth/2,_screenWidth/2));		
		append(sticker);
	}
	
	public void appendWithFullScreen(Bitmap bitmap)
	{		
		if(bitmap == null)
			return;
		
		StickerNetworkImageView sticker=new StickerNetworkImageView(m_editor);
		sticker.setImageBitmap(bitmap);
		sticker.setEditable(true);
		sticker.setLayoutParams(m_editor.getLayoutParams(0, 0,_screenWidth,_screenWidth));		
		append(sticker);
	}
	
	public void append(Uri uri)
	{
		// Unlike the Bitmap overloads, there is no null check before the sticker is created.
		StickerNetworkImageView sticker=new StickerNetworkImageView(m_editor);
		sticker.setImageURI(uri);
		sticker.setEditable(true);
		sticker.setLayoutParams(m_editor.getLayoutParams(_screenWidth/4,_screenWidth/4,_screenWidth/2,_screenWidth/2));
		append(sticker);
	}
	
	public void imageByFilteringImage(final GPUImageFilter filter)
	{
		// Returns at once; the filtering runs on a separate thread.
		runInBackground(filter);		
	}
	
	void runInBackground(final GPUImageFilter filter)
	{
		// Filters run on a new thread over a copy of the list, so the UI thread may change the list
		// meanwhile. Every item must implement AttritubeInterface, or the cast throws.
		final ArrayList<View> items = new ArrayList<View>(m_itemsContainer);
		new Thread(new Runnable() {
			
			@Override
			public void run() 
			{
				Iterator<View> it = items.iterator();
				
				while(it.hasNext()){							
					View view = it.next();
					AttritubeInterface curItem = (AttritubeInterface)view;
															
					// The original is recorded only while none is stored, so it is set just once
					// before the first filter.
					if(curItem.originalImage() == null)
						curItem.setOriginalImage();
					
					// Non-image stickers still get an original recorded but are not filtered.
					if(curItem.type() == StickerType.Image)
						curItem.imageByFilteringImage(filter);
				}				
			}
		}).start();
	}
	
	public View selectedItem()
	{			
		// The stored index is not checked against the list size here.
		return _index > -1 ? m_itemsContainer.get(_index) : null;				
	}
	
	public void setSelectedItem(View item)
	{
		// indexOf gives -1 for a view that is not listed, so passing one clears the selection.
		if(item != null)	
			_index=m_itemsContainer.indexOf(item);
		else
			_index=-1;
		
		showBorderExclusively();
	}
	
	public void setSelectedItem(int index)
	{
		// Stored unchecked; an index past the list makes selectedItem throw.
		_index=index;
		showBorderExclusively();
	}
	
	public View lastObject(){
		return _count > 0 ?  m_itemsContainer.get(_count-1):null;
	}
	
	public void showBorderExclusively(){
		
		AttritubeInterface curItem = (AttritubeInterface)selectedItem();
		if(curItem != null)
			curItem.showBorder(true);
				
		for(View item : m_itemsContainer){			
			if(item != curItem)
			((AttritubeInterface)item).showBorder(false);			
		}
	}
	
	public void setUnselectedStickersEnabled(Boolean enabled){
		
		// With no selection nothing changes, and the selected item's touch state is never touched.
		AttritubeInterface curItem = (AttritubeInterface)selectedItem();
		if(curItem != null)
		{	
			for(View item : m_itemsContainer){
			AttritubeInterface view = (AttritubeInterface)item;
			if(item != curItem)
				view.setTouchEnabled(enabled);
			}
		}
	}
	
	public void setAllStickersEnabled(Boolean enabled){
	
		for(View item : m_itemsContainer){
		AttritubeInterface view = (AttritubeInterface)item;
			view.setTouchEnabled(enabled);
		}		
	}
	
	public void setViewsVisibility(int visibility){
		
		for(View item : m_itemsContainer)
			item.setVisibility(visibility);
	}
	
	public ViewGroup parentView(){
		return m_superView;
	}
	
	/**
	 * Copies the image's bitmap, which requires a BitmapDrawable, into a half-width, untouchable
	 * sticker added to the clone model, not this one; returns null for a null image.
	 */
	public View clone(ImageView image){
		StickerImageView sticker=null;
		
		if(image != null)
		{
			sticker=new StickerImageView(m_editor, m_editor);
			sticker.setImageBitmap(((BitmapDrawable)image.getDrawable()).getBitmap());			
			sticker.setLayoutParams(m_editor.getLayoutParams(0, 0, _screenWidth/2, _screenWidth/2));
			sticker.setTouchEnabled(false);
			_objectModelForClone.append(sticker);			
		}
		
		return sticker;			
	}
	
	public void transferClonedObject()
	{
		// Takes the clone model's last item each pass, so items arrive here in reverse order.
		while(true){
			View stickerview=_objectModelForClone.lastObject();
			if(stickerview == null)
				break;
			
			_objectModelForClone.removeLastObject();
			append(stickerview);
		}
	}
	
	public void removeClonedObject(){
		_objectModelForClone.removeAll();
	}			
	
	public void bringToFront(){
		// Raised in list order, so the last-appended item ends up on top.
		for(View view : m_itemsContainer)
			view.bringToFront();
	}
}
