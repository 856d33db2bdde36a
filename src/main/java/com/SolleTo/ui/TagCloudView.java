/*
 * A vertically scrolling cloud of tag buttons laid out in wrapped rows. loadTagsToUIWithArrayList
 * creates one MeasurableButton per tag, and each button reports back through
 * ButtonHadBeenMeasured. Only when the number of reports equals the number of buttons does
 * reArrangeButtons place them by margins, left to right, starting a new row when the next button
 * would reach the screen width. Releasing a tag makes the delegate search for it and hide the
 * keyboard.
 */
package com.SolleTo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.taltalia.app.android.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class TagCloudView extends ScrollView  implements MeasurableButton.MeasurableButtonDelegate {
	
	public interface TagCloudViewDelegate {
		public void taltaliaSearch(String keyword);
	}

    private FrameLayout innerLayout;
    private ArrayList<MeasurableButton> buttonList;
    private ArrayList<String> list;
    public GoogleSearchUI delegate = null;
    
    private float density = 1, current_x = 0, current_y = 0;
    private int screenWidth = 0, ready_num = 0;
    
	public TagCloudView(Context context) {
		super(context);  
	    init(null, 0);
	}

	public TagCloudView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public TagCloudView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		density = getResources().getDisplayMetrics().density;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		innerLayout = new FrameLayout(getContext());
		LayoutParams innerLayout_lp = new LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT);
		innerLayout_lp.setMargins(10, 10, 10, 10);
		innerLayout.setLayoutParams(innerLayout_lp);
		// Bottom padding as tall as the screen is wide extends the scroll range that far below the
		// last row.
		innerLayout.setPadding(0, 0, 0, screenWidth);
		addView(innerLayout);
		buttonList = new ArrayList<MeasurableButton>();
	}

	public void clear()
	{
		innerLayout.removeAllViews();
		buttonList.clear();
		ready_num = 0;
	}
	
	public void loadTagsToUIWithArrayList(ArrayList<String> tags)
	{
		list = tags;
		// A null or empty list returns before clearing, so the earlier tags stay on screen.
		if((list == null) || list.size() == 0) return;
		
		innerLayout.removeAllViews();
		buttonList.clear();
		// Resetting the counter together with the list keeps report counting in step with the new
		// buttons.
		ready_num = 0;
		
		for (int i = 0; i < list.size(); i++) {
			MeasurableButton button = new MeasurableButton(getContext());
			button.delegate = this;
			ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, dp(30));
			button.setLayoutParams(lp);
			button.setText("#" + list.get(i));
			button.keyword = list.get(i);
			button.setPadding(dp(10), 0, dp(10), 0);
			button.setSingleLine();
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setTextColor(0xFF51BEA1);
			button.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View sender, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Setting a background resource can replace the view's padding with the
						// drawable's, so the padding is set again after each background change.
						sender.setBackgroundResource(R.layout.channel_button_highlight);
						sender.setPadding(dp(10), 0, dp(10), 0);
						((MeasurableButton)sender).setTextColor(Color.WHITE);
					}
					if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						sender.setBackgroundColor(Color.TRANSPARENT);
						sender.setPadding(dp(10), 0, dp(10), 0);
						((MeasurableButton)sender).setTextColor(0xFF51BEA1);
					}
					if (event.getAction() == MotionEvent.ACTION_UP && delegate != null) {
						delegate.taltaliaSearch(((MeasurableButton)sender).keyword);
						delegate.hideKeyboard();
					}
					// Returning false lets the button and the scroll view keep handling the touch.
					return false;
				}
			});
			innerLayout.addView(button);
			buttonList.add(button);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
    
	int dp(float value)
	{
		return (int)(density * value + 0.5);
	}

	@Override
	public void ButtonHadBeenMeasured(View v) {
		ready_num++;
		
		// Rearranging waits until every button has reported, because the wrap rule needs every
		// measured width.
		if(ready_num == buttonList.size())
		{
			reArrangeButtons();
		}
	}

	private void reArrangeButtons()
	{
		current_x = 0;
		current_y = 0;
		
		ViewGroup.MarginLayoutParams lp;
		MeasurableButton btn;
		for(int i=0;i<buttonList.size();i++)
		{
			btn = buttonList.get(i);
			lp = (ViewGroup.MarginLayoutParams)btn.getLayoutParams();
			// Worked example with a 720-pixel screen at density 2: buttons 300, 300 and 200 wide
			// go at x 0 and then 320. The third would end at 840, which is ≥ 720, so it moves to x
			// 0, one button height lower.
			if(current_x+btn.getMeasuredWidth() >= screenWidth){
				current_x = 0;
				current_y += btn.getMeasuredHeight();
			}
			lp.leftMargin = (int)current_x;
			lp.topMargin = (int)current_y;
			btn.setLayoutParams(lp);
			current_x = current_x + btn.getMeasuredWidth() + dp(10);
		}
		// After emptying the list and the counter, further measure reports don't rearrange again
		// until tags are loaded anew.
		buttonList.clear();
		ready_num = 0;
	}
}
