/*
 * Builds the strip of controls that sits between the preview area and the bottom bar of the camera
 * screen, and rebuilds all of its child views each time the mode changes. The constructor inflates
 * the layout and works out where the bar sits and how tall it is from the screen size.
 * setMiddleBarMode clears the two horizontal scroll containers and the content frame, then fills
 * them for one mode through FactoryAttrInitForButtonCustom. When a button is pressed,
 * buttonDownCallBack records it; scrollViewUpCallBack later highlights that button and sends its
 * QEvent to activityDelegate, cast to ActivityCamera. Bitmaps for the naturalize mode must arrive
 * through the two-argument setMiddleBarMode before its buttons are built.
 */
package com.SolleTo.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.SolleTo.activity.ActivityCamera;
import com.SolleTo.kernel.ParamDefineClass;
import com.SolleTo.kernel.ParamDefineClass.MiddleBarMode;
import com.SolleTo.kernel.QEvent;
import com.SolleTo.kernel.QEventType;
import com.SolleTo.kernel.QEventWithParameters;
import com.SolleTo.ui.FactoryAttrInitForButtonCustom.Element;
import com.taltalia.app.android.R;

import java.util.ArrayList;

public class MiddleBar extends FrameLayout {
	
	private Context context;
	private HScrollViewElastic hScrollView;
	private FrameLayout hScrollViewContianer;
	private HScrollViewElastic hScrollView2;
	private FrameLayout hScrollViewContianer2;
	private FrameLayout contentView;
	/**
	 * Kept index-aligned with elementList, and with textList in the modes that add labels: entry i
	 * of each describes the same control.
	 */
	private ArrayList<ButtonCustom> btnList;
	/**
	 * Index-aligned with elementList2; filled only in MiddleMoreTextMode, where it holds the
	 * colour buttons.
	 */
	private ArrayList<ButtonCustom> btnList2;
	private ArrayList<TextView> textList;
	private int screenHeight;
	private int screenWidth;
	/**
	 * Null until the first setMiddleBarMode call, so that first call always goes through a full
	 * rebuild.
	 */
	private ParamDefineClass.MiddleBarMode currentMode;
	private float density;
	/**
	 * Set on press by buttonDownCallBack and reset to null by scrollViewUpCallBack after the event
	 * is sent.
	 */
	private ButtonCustom eventButton;
	/**
	 * Passed to the button factory only for MiddleNaturalizeMode.
	 */
	private ArrayList<Bitmap> bitmapList;
	private ArrayList<Element> elementList;
	private ArrayList<Element> elementList2;
	
	// 每个按钮的通用属性
	private int buttonWidthInDp = 35;
	/**
	 * Each dp size is turned into pixels as (int)(dp * density + 0.5f), which rounds to the
	 * nearest pixel: 35dp at density 1.5 gives 52.5 + 0.5 = 53px.
	 */
	private int buttonHeightInDp = 35;
	private int buttonWidthInPx;
	private int buttonHeightInPx;
	private int buttonOffsetXInDp = 20;
	private int buttonOffsetYInDp = 25;
	private int buttonOffsetXInPx;
	private int buttonOffsetYInPx;
	private int buttonGapInDp = 35;
	private int buttonGapInPx;
	private int bottomBarHeightInDp = 60;
	private int bottomBarHeightInPx;
	private int topBarHeightInDp = 70;
	private int topBarHeightInPx;
	private int middleGapThresholdInDp = 100;
	/**
	 * Used as the label top offset in MiddleNaturalizeMode; at density 2 it is 200px.
	 */
	public int middleGapThresholdInPx;
	private float textSizeInDp = 7.0f;
	private float textSizeInPx;
	private int textOffsetToBottomInPx;
	/**
	 * Height left for this bar once the preview square and the bars above and below it are taken
	 * away.
	 */
	public int middleBarHeightInPx;
	/**
	 * Top margin of the bar inside its parent, in pixels.
	 */
	public int barOffsetInPx;

	/**
	 * Must be an ActivityCamera by the time a release is handled, because scrollViewUpCallBack
	 * casts it to that type.
	 */
	public Object activityDelegate;
	
	public MiddleBar(Context context, float density, int screenWidth, int screenHeight) {
		super(context, null);
		
		this.context = context;
		this.density = density;
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		this.currentMode = null;
		this.eventButton = null;
		this.bottomBarHeightInPx = (int) (bottomBarHeightInDp * density + 0.5f);
		this.topBarHeightInPx = (int) (topBarHeightInDp * density + 0.5f);
		this.middleGapThresholdInPx = (int) (middleGapThresholdInDp * density + 0.5f);
		if ((density - 2.0f) < 0.001f) {
			textSizeInPx = 11.0f;
			textOffsetToBottomInPx = 120;
		} else if ((density - 1.5f) < 0.001f) {
			textSizeInPx = 11.0f;
			textOffsetToBottomInPx = 100;
		} else {
			// Above density 2.0 the text size is 7dp: setTextSize takes scaled units, which the
			// density already multiplies.
			textSizeInPx = textSizeInDp;
			textOffsetToBottomInPx = 100;
		}
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this makes the layout's views children of the bar, so the findViewById
		// calls below can find them.
		inflater.inflate(R.layout.middle_bar, this, true);
		
		// register objects
		this.hScrollView = (HScrollViewElastic) this.findViewById(R.id.hScrollView);
		this.hScrollViewContianer = (FrameLayout) this.findViewById(R.id.hScrollViewContianer);
		// Gives both scroll views a way back into this bar so they can report releases.
		this.hScrollView.middleBarDelegate = this;
		this.hScrollView2 = (HScrollViewElastic) this.findViewById(R.id.hScrollView2);
		this.hScrollViewContianer2 = (FrameLayout) this.findViewById(R.id.hScrollViewContianer2);
		this.hScrollView2.middleBarDelegate = this;
		this.contentView = (FrameLayout) this.findViewById(R.id.contentView);
		this.btnList = new ArrayList<ButtonCustom>();
		this.btnList2 = new ArrayList<ButtonCustom>();
		this.textList = new ArrayList<TextView>();
		// Tall screens also leave room for the top bar above the square preview. At 1080x1920 and
		// density 3, the ratio is 1.78, so the offset is 210 + 1080 = 1290 and the height is 1920
		// - 210 - 1080 - 180 = 450. At 1080x1800 the ratio is 1.67, so the offset is 1080 and the
		// height is 1800 - 1080 - 180 = 540.
		if (((float) screenHeight / screenWidth) >= 1.75) {
			this.barOffsetInPx = topBarHeightInPx + screenWidth;
			this.middleBarHeightInPx = screenHeight - topBarHeightInPx
					- screenWidth - bottomBarHeightInPx;
		} else {
			this.barOffsetInPx = screenWidth;
			this.middleBarHeightInPx = screenHeight - screenWidth
					- bottomBarHeightInPx;
		}
		this.setLayoutParams(getLayoutParams(0, barOffsetInPx, screenWidth,
				middleBarHeightInPx));
	}
	
	/**
	 * Only the superclass is set up here; the scroll views, lists and sizes that setMiddleBarMode
	 * uses are prepared only by the other constructor.
	 */
	public MiddleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setMiddleBarMode(MiddleBarMode mode) {
		// The bar is made visible even when the mode is unchanged.
		setVisibility(View.VISIBLE);
		// Returning early keeps the current buttons and their highlight state when the same mode
		// is asked for again.
		if (mode == currentMode) {
			return;
		} else {
			// Removing every child and emptying the lists is needed because initButtons and
			// initButtons2 append to the lists rather than replace them.
			hScrollViewContianer.removeAllViews();
			hScrollViewContianer2.removeAllViews();
			contentView.removeAllViews();
			btnList.clear();
			btnList2.clear();
			textList.clear();
		}
		
		if (MiddleBarMode.MiddleMoreMode == mode) {
			buttonGapInDp = 25;
		} else {
			buttonGapInDp = 35;
		}
		
		// Recomputed on every rebuild because buttonGapInDp depends on the mode chosen just above.
		this.buttonWidthInPx = (int) (buttonWidthInDp * density + 0.5f);
		this.buttonHeightInPx = (int) (buttonHeightInDp * density + 0.5f);
		this.buttonOffsetXInPx = (int) (buttonOffsetXInDp * density + 0.5f);
		this.buttonOffsetYInPx = (int) (buttonOffsetYInDp * density + 0.5f);
		this.buttonGapInPx = (int) (buttonGapInDp * density + 0.5f);
		if (MiddleBarMode.MiddleMoreMode == mode) {
			initButtons(mode);
			for (int i = 0; i < this.btnList.size(); i++) {
				// Position 2 is skipped, so the third button goes in slot 3. At density 2 the
				// button is 70px, the gap 50px and the offset 40px, which puts buttons at x = 40,
				// 160, 400 and 520 and leaves 280 empty.
				int slot = (i <= 1) ? i : (i+1);
				this.btnList.get(i).setLayoutParams(getLayoutParams(buttonOffsetXInPx + (buttonWidthInPx + this.buttonGapInPx) * slot, this.buttonOffsetYInPx, this.buttonWidthInPx, this.buttonHeightInPx));
				this.btnList.get(i).setBackgroundResource(elementList.get(i).imageResourceID);
				this.btnList.get(i).delegate = this;
				TextView t = new TextView(this.context);
				t.setText(elementList.get(i).titleAttr.titleResID);
				t.setTextColor(elementList.get(i).titleAttr.color);
				t.setGravity(Gravity.CENTER);
				this.hScrollViewContianer.addView(t);
				this.hScrollViewContianer.addView(this.btnList.get(i));
				FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) this.btnList.get(i).getLayoutParams();
				// The label starts half a gap left of its button and is one button plus one gap
				// wide, so it is centred over the button. Its height is (textSizeInPx + 7) *
				// density, for example (11 + 7) * 2 = 36px.
				t.setLayoutParams(getLayoutParams(param.leftMargin - this.buttonGapInPx / 2, 10, this.buttonWidthInPx + this.buttonGapInPx, (int) ((textSizeInPx + 7) * density)));
				this.textList.add(t);
			}
			// Giving hScrollView2 and contentView zero size hides them without removing them.
			this.hScrollView.setLayoutParams(getLayoutParams(0, 0, screenWidth, middleBarHeightInPx));
			this.hScrollView2.setLayoutParams(getLayoutParams(0, 0, 0, 0));
			this.contentView.setLayoutParams(getLayoutParams(0, 0, 0, 0));
		} else if (MiddleBarMode.MiddleMoreTextMode == mode) {
			// Text mode uses two rows. The font buttons go in the first scroll view and the colour
			// buttons in the second; both are 27dp wide with a 25dp gap.
			initButtons2(MiddleBarMode.MoreTextColor);
			// At density 2 these buttons are 54px wide with a 50px gap, so each one starts 104px
			// after the previous one.
			int bWidth = (int) (27 * density + 0.5f);
			int bHeight = (int) (27 * density + 0.5f);
			int bGap = (int) (25 * density + 0.5f);
			int bOffsetX = buttonOffsetXInPx;
			int bOffsetY = (int) (0 * density + 0.5f);
			for (int i = 0; i < this.btnList2.size(); i++) {
				this.btnList2.get(i).setLayoutParams(getLayoutParams(bOffsetX + i * (bWidth + bGap), bOffsetY, bWidth, bHeight));
				this.btnList2.get(i).setBackgroundResource(elementList2.get(i).imageResourceID);
				this.btnList2.get(i).indexInGroup = i;
				this.btnList2.get(i).delegate = this;
				this.hScrollViewContianer2.addView(this.btnList2.get(i));
			}
			// The colour at index 6 starts out selected, so the colour group must hold at least
			// seven elements.
			this.btnList2.get(6).setBackgroundResource(elementList2.get(6).selectedImageResourceID);
			// The font buttons get no background or label here, so they keep whatever the
			// ButtonCustom constructor set, and textList stays empty in this mode.
			initButtons(MiddleBarMode.MoreTextFont);
			for (int i = 0; i < this.btnList.size(); i++) {
				this.btnList.get(i).setLayoutParams(getLayoutParams(bOffsetX + i * (bWidth + bGap), bOffsetY, bWidth, bHeight));
				this.btnList.get(i).indexInGroup = i;
				this.btnList.get(i).delegate = this;
				this.hScrollViewContianer.addView(this.btnList.get(i));
			}
			
			// The font row fills the top half of the bar and the colour row the bottom half.
			this.hScrollView.setLayoutParams(getLayoutParams(0, 0, screenWidth, middleBarHeightInPx / 2));
			this.hScrollView2.setLayoutParams(getLayoutParams(0, middleBarHeightInPx / 2, screenWidth, middleBarHeightInPx / 2));
			this.contentView.setLayoutParams(getLayoutParams(0, 0, 0, 0));
			
		} else if (MiddleBarMode.MiddleMoreDrawMode == mode) {
			
			initButtons(MiddleBarMode.MoreDraw);
			int bWidth = (int) (27 * density + 0.5f);
			int bHeight = (int) (27 * density + 0.5f);
			int bGap = (int) (25 * density + 0.5f);
			int bOffsetX = buttonOffsetXInPx;
			int bOffsetY = (int) (0 * density + 0.5f);
			for (int i = 0; i < this.btnList.size(); i++) {
				this.btnList.get(i).setLayoutParams(getLayoutParams(bOffsetX + i * (bWidth + bGap), bOffsetY, bWidth, bHeight));
				this.btnList.get(i).setBackgroundResource(elementList.get(i).imageResourceID);
				this.btnList.get(i).indexInGroup = i;
				this.btnList.get(i).delegate = this;
				this.hScrollViewContianer.addView(this.btnList.get(i));
			}
			// The first brush button starts out selected.
			this.btnList.get(0).setBackgroundResource(elementList.get(0).selectedImageResourceID);
			
			// The slider area takes the top half of the bar and the button row the bottom half.
			this.hScrollView2.setLayoutParams(getLayoutParams(0, 0, 0, 0));
			this.hScrollView.setLayoutParams(getLayoutParams(0, middleBarHeightInPx / 2, screenWidth, middleBarHeightInPx / 2));
			this.contentView.setLayoutParams(getLayoutParams(0, 0, screenWidth, middleBarHeightInPx / 2));
			
			int longBarWidth = (int) (285 * this.density + 0.5f);
			int longBarHeight = (int) (20 * this.density + 0.5f);
			// The context must be an Activity for this cast. Inflating with a null root leaves the
			// container to get default layout params when it is added to contentView.
			View seekBarContainer = ((Activity) context).getLayoutInflater().inflate(R.layout.seekbar_long, null);
			this.contentView.addView(seekBarContainer);
			
			// This lookup searches this bar's descendants, so it finds the slider only because the
			// container was added to contentView on the line above.
			SeekBarCustom seekBar = (SeekBarCustom) findViewById(R.id.seekBarLong);
			// The slider is centred horizontally and vertically within the top half. At density 2
			// it is 570px wide, so on a 1080px screen it starts at 540 - 285 = 255.
			seekBar.setLayoutParams(getLayoutParams(screenWidth / 2 - longBarWidth / 2, middleBarHeightInPx / 4 - longBarHeight / 2, longBarWidth, longBarHeight));
			seekBar.setEvent(QEventType.SetSliderDrawSize);
			// The slider reports SetSliderDrawSize over the range 0 to 10.
			seekBar.setMax(10);
			TextView text1 = new TextView(context);
			TextView text2 = new TextView(context);
			setTextBasicParams(text1, "Thin");
			text1.setTextColor(Color.GRAY);
			FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) seekBar.getLayoutParams(); 
			// The labels sit just below the slider's left and right ends, using the margins read
			// back from the slider's params.
			text1.setLayoutParams(getLayoutParams(param.leftMargin, param.topMargin + param.height, 
					(int) (28 * density + 0.5f), (int) ((textSizeInPx + 7) * density)));
			setTextBasicParams(text2, "Thick");
			text2.setTextColor(Color.GRAY);
			text2.setLayoutParams(getLayoutParams(param.leftMargin + param.width - (int) (31 * density + 0.5f),
					param.topMargin + param.height, (int) (31 * density + 0.5f), (int) ((textSizeInPx + 7) * density)));
			this.contentView.addView(text1);
			this.contentView.addView(text2);
		} else if (MiddleBarMode.MiddleFilterMode == mode || MiddleBarMode.MiddleNaturalizeMode == mode) {
			
			initButtons(mode);
			int bWidth = buttonWidthInPx;
			int bHeight = buttonHeightInPx;
			int bGap = buttonGapInPx;
			int bOffsetX = buttonOffsetXInPx;
			int bOffsetY = buttonOffsetYInPx;
			// Filter and naturalize buttons are 57dp squares, but their labels are still sized
			// with the 35dp button width plus the gap.
			bWidth = (int) (57 * density + 0.5f);
			bHeight = (int) (57 * density + 0.5f);
			for (int i = 0; i < btnList.size(); i++) {
				// At density 2 the gap is 70px and the width 114px, so each button starts 184px
				// after the previous one.
				btnList.get(i).setLayoutParams(getLayoutParams(bOffsetX + i * (bGap + bWidth), bOffsetY, bWidth, bHeight));
				btnList.get(i).delegate = this;
				btnList.get(i).indexInGroup = i;
				TextView t = new TextView(this.context);
				t.setText(elementList.get(i).titleAttr.titleResID);
				t.setTextColor(elementList.get(i).titleAttr.color);
				t.setGravity(Gravity.CENTER_HORIZONTAL);
				this.hScrollViewContianer.addView(t);
				this.hScrollViewContianer.addView(btnList.get(i));
				FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) btnList.get(i).getLayoutParams();
				// Naturalize labels go lower, at middleGapThresholdInPx from the top; the filter
				// labels sit 10px from the top.
				if (mode == MiddleBarMode.MiddleNaturalizeMode) {
					t.setLayoutParams(getLayoutParams(param.leftMargin - bGap / 2 + 10, middleGapThresholdInPx, buttonWidthInPx + buttonGapInPx, (int) ((textSizeInPx + 7) * density)));
				} else {
					t.setLayoutParams(getLayoutParams(param.leftMargin - bGap / 2 + 10, 10, buttonWidthInPx + buttonGapInPx, (int) ((textSizeInPx + 7) * density)));
				}
				
				textList.add(t);
				
			}
			this.hScrollView.setLayoutParams(getLayoutParams(0, 0, screenWidth, middleBarHeightInPx));
			this.hScrollView2.setLayoutParams(getLayoutParams(0, 0, 0, 0));
			this.contentView.setLayoutParams(getLayoutParams(0, 0, 0, 0));
		} else if (MiddleBarMode.MiddleLiveCloneMode == mode) {
			TextView t1 = new TextView(context);
			TextView t2 = new TextView(context);
			setTextBasicParams(t1, "Tap some places at which the");
			setTextBasicParams(t2, "stamp will be cloned.");
			t1.setTextColor(Color.WHITE);
			t2.setTextColor(Color.WHITE);
			// The two lines sit 30px above and 30px below the vertical centre. With a height of
			// 450 at density 3, textSizeInPx is 7, so each line is (7 + 7) * 3 = 42px tall and the
			// tops come out at 225 - 21 - 30 = 174 and 234.
			t1.setLayoutParams(getLayoutParams(0, (int)(middleBarHeightInPx / 2 - ((textSizeInPx + 7) * density) / 2 - 30), screenWidth, (int) ((textSizeInPx + 7) * density)));
			t2.setLayoutParams(getLayoutParams(0, (int)(middleBarHeightInPx / 2 - ((textSizeInPx + 7) * density) / 2 + 30), screenWidth, (int) ((textSizeInPx + 7) * density)));
			this.contentView.addView(t1);
			this.contentView.addView(t2);
			this.hScrollView.setLayoutParams(getLayoutParams(0, 0, 0, 0));
			this.hScrollView2.setLayoutParams(getLayoutParams(0, 0, 0, 0));
			this.contentView.setLayoutParams(getLayoutParams(0, 0, screenWidth, middleBarHeightInPx));
		} else if (MiddleBarMode.MiddleMagicWand == mode) {
			TextView t1 = new TextView(context);
			setTextBasicParams(t1, "Tap on the blackground to remove it");
			t1.setTextColor(Color.WHITE);
			t1.setLayoutParams(getLayoutParams(0, (int)(middleBarHeightInPx / 2 - ((textSizeInPx + 7) * density) / 2 - 30), screenWidth, (int) ((textSizeInPx + 7) * density)));
			this.contentView.addView(t1);
			this.hScrollView.setLayoutParams(getLayoutParams(0, 0, 0, 0));
			this.hScrollView2.setLayoutParams(getLayoutParams(0, 0, 0, 0));
			this.contentView.setLayoutParams(getLayoutParams(0, 0, screenWidth, middleBarHeightInPx));
		} else {
			// Any other mode gets a single row of standard 35dp buttons, each with a label 130px
			// below the top of the row.
			initButtons(mode);
			int bWidth = this.buttonWidthInPx;
			int bHeight = this.buttonHeightInPx;
			int bGap = this.buttonGapInPx;
			int bOffsetX = buttonOffsetXInPx;
			int bOffsetY = this.buttonOffsetYInPx;
			for (int i = 0; i < btnList.size(); i++) {
				btnList.get(i).setLayoutParams(getLayoutParams(bOffsetX + i * (bGap + bWidth), bOffsetY, bWidth, bHeight));
				btnList.get(i).delegate = this;
				TextView t = new TextView(this.context);
				t.setText(elementList.get(i).titleAttr.titleResID);
				t.setTextColor(elementList.get(i).titleAttr.color);
				t.setGravity(Gravity.CENTER_HORIZONTAL);
				this.hScrollViewContianer.addView(t);
				this.hScrollViewContianer.addView(btnList.get(i));
				FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) btnList.get(i).getLayoutParams();
				t.setLayoutParams(getLayoutParams(param.leftMargin - bGap / 2, 130, buttonWidthInPx + buttonGapInPx, (int) ((textSizeInPx + 7) * density)));
				textList.add(t);
			}
			this.hScrollView.setLayoutParams(getLayoutParams(0, 0, screenWidth, middleBarHeightInPx));
			this.hScrollView2.setLayoutParams(getLayoutParams(0, 0, 0, 0));
			this.contentView.setLayoutParams(getLayoutParams(0, 0, 0, 0));
			// In this branch only the eraser mode numbers its buttons; a numbered button makes
			// scrollViewUpCallBack send a QEventWithParameters. The third button starts selected,
			// so at least three elements are needed.
			if (MiddleBarMode.MiddleEraserMode == mode) {
				for (int i = 0; i < btnList.size(); i++) {
					btnList.get(i).indexInGroup = i;
				}
				btnList.get(2).setBackgroundResource(elementList.get(2).selectedImageResourceID);
				textList.get(2).setTextColor(elementList.get(2).titleAttr.colorSelected);
			}
		}
		
		// The mode is stored only after a rebuild, so the early return compares against the mode
		// that was actually built.
		this.currentMode = mode;
		
	}

	/**
	 * The bitmaps are stored before the rebuild because initButtons reads bitmapList while
	 * building. They are not used if the mode is unchanged.
	 */
	public void setMiddleBarMode(MiddleBarMode mode,
			ArrayList<Bitmap> bitmapList) {
		this.bitmapList = bitmapList;
		setMiddleBarMode(mode);
	}
	
	/**
	 * Replaces elementList and appends the new buttons to btnList, so the caller must have cleared
	 * btnList first to keep the two lists index-aligned.
	 */
	private void initButtons(MiddleBarMode mode) {
		FactoryAttrInitForButtonCustom f;
		if (MiddleBarMode.MiddleNaturalizeMode == mode) {
			f = new FactoryAttrInitForButtonCustom(this.context, mode, this.bitmapList);
		} else {
			f = new FactoryAttrInitForButtonCustom(this.context, mode);
		}
		elementList = f.getElementList();
		for (int i = 0; i < elementList.size(); i++) {
			ButtonCustom b;
			// An element whose image ID equals NULLINT is built from its bitmap and title
			// attributes instead of a resource.
			if (elementList.get(i).imageResourceID != ParamDefineClass.NULLINT) {
				b = new ButtonCustom(this.context,
						elementList.get(i).imageResourceID,
						elementList.get(i).event, ParamDefineClass.Panel.MiddleBar);
			} else {
				b = new ButtonCustom(this.context,
						elementList.get(i).imageBitmap,
						elementList.get(i).event, ParamDefineClass.Panel.MiddleBar, elementList.get(i).titleAttr);
			}
			btnList.add(b);
		}
	}
	
	/**
	 * Same as initButtons but for the second row: it fills elementList2 and btnList2 and always
	 * uses the image-resource constructor.
	 */
	private void initButtons2(MiddleBarMode mode) {
		FactoryAttrInitForButtonCustom f;
		f = new FactoryAttrInitForButtonCustom(this.context, mode);
		elementList2 = f.getElementList();
		for (int i = 0; i < elementList2.size(); i++) {
			ButtonCustom b;
			b = new ButtonCustom(this.context,
					elementList2.get(i).imageResourceID,
					elementList2.get(i).event, ParamDefineClass.Panel.MiddleBar);
			btnList2.add(b);
		}
	}

	/**
	 * Sends the event for the button recorded at press time. Because eventButton is then cleared,
	 * a release with no recorded press sends nothing.
	 */
	public void scrollViewUpCallBack() {
		ActivityCamera delegate = (ActivityCamera) this.activityDelegate;
		if (eventButton != null) {
			highlightEffectOfMiddleBar(eventButton);
			QEvent evt = null;
			// indexInGroup equal to -1 means the button carries no position, so a plain QEvent is
			// sent. Otherwise the index goes along as a parameter.
			if (eventButton.indexInGroup != -1) {
				evt = new QEventWithParameters(this.context,
						eventButton.getEvent(), eventButton.indexInGroup);
			} else {
				evt = new QEvent(eventButton.getEvent());
			}
			delegate.receiveEvent(evt);
		}
		this.eventButton = null;
	}

	/**
	 * Marks b as selected and returns every other button in its group to the normal image and
	 * colour. Values equal to NULLINT are left unchanged.
	 */
	public void highlightEffectOfMiddleBar(ButtonCustom b) {
		// Group membership is found by reference; a button not found in btnList is treated as
		// belonging to btnList2.
		boolean inBtnList = false;
		for (int i = 0; i < btnList.size(); i++) {
			if (b == btnList.get(i)) {
				inBtnList = true;
				break;
			}
		}
		
		ArrayList<ButtonCustom> list;
		ArrayList<Element> listOfElement;
		if (inBtnList) {
			list = btnList;
			listOfElement = elementList;
		} else {
			list = btnList2;
			listOfElement = elementList2;
		}
		
		// Labels are looked up in textList with the same index as the button, so the group must
		// have a label for every position.
		for (int i = 0; i < list.size(); i++) {
			if (b == list.get(i)) {
				if (listOfElement.get(i).selectedImageResourceID != ParamDefineClass.NULLINT) {
					list.get(i).setBackgroundResource(
							listOfElement.get(i).selectedImageResourceID);
				}
				if (listOfElement.get(i).titleAttr.colorSelected != ParamDefineClass.NULLINT) {
					textList.get(i).setTextColor(
							listOfElement.get(i).titleAttr.colorSelected);
				}
			} else {
				if (listOfElement.get(i).imageResourceID != ParamDefineClass.NULLINT) {
					list.get(i).setBackgroundResource(
							listOfElement.get(i).imageResourceID);
				}
				if (listOfElement.get(i).titleAttr.color != ParamDefineClass.NULLINT) {
					textList.get(i).setTextColor(
							listOfElement.get(i).titleAttr.color);
				}
			}
		}
	}

	/**
	 * Places a child at an absolute position by setting only its left and top margins inside a
	 * FrameLayout. Calls such as btnList.get(i).getLayoutParams() with no arguments go to View's
	 * own method instead.
	 */
	private LayoutParams getLayoutParams(int offsetX, int offsetY, int width,
			int height) {
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width,
				height);
		param.setMargins(offsetX, offsetY, 0, 0);
		return param;
	}

	/**
	 * Sets the text and centres it horizontally; the caller still sets the colour and layout
	 * params.
	 */
	private void setTextBasicParams(TextView t, String text) {
		t.setText(text);
		t.setGravity(Gravity.CENTER_HORIZONTAL); 
	}
	
	/**
	 * A later press replaces the recorded button, so only the most recent press is reported on
	 * release.
	 */
	public void buttonDownCallBack(ButtonCustom b) {
		this.eventButton = b;
	}
	
}
