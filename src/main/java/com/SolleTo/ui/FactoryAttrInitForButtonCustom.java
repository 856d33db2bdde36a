/*
 * Builds ordered lists of button descriptors for the camera screen's bars. Each constructor takes
 * a Context plus a selector and fills elemList with Element records, each pairing a QEventType
 * with either drawable resource IDs or a Bitmap, plus a TitleAttribute. The overload is chosen by
 * the selector's type: BottomToolbarMode, Panel, MiddleBarMode, or MiddleBarMode with a bitmap
 * list. Callers build one instance per bar and read the list through getElementList, where list
 * order is add order. A selector value that matches no branch leaves the list empty.
 */
package com.SolleTo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.SolleTo.activity.ActivityCamera;
import com.SolleTo.kernel.ParamDefineClass;
import com.SolleTo.kernel.QEventType;
import com.SolleTo.utils.CameraFilterList;
import com.taltalia.app.android.R;

import java.util.ArrayList;

/**
 * Keeps no state beyond the list it builds and the Context references that some constructors
 * store, so each bar or mode needs its own instance.
 */
public class FactoryAttrInitForButtonCustom {
	
	/**
	 * Set only by the MiddleBarMode constructor, which casts the Context to ActivityCamera; the
	 * other constructors leave it null.
	 */
	ActivityCamera											activityDelegate;
	/**
	 * Assigned only by the Panel constructor; it stays null in instances made by the other three
	 * constructors.
	 */
	Context													context;
	
	/**
	 * One button description. Only one image form is filled: the resource-ID constructor leaves
	 * imageBitmap null, and the bitmap constructor puts NULLINT in both resource-ID slots.
	 */
	public class Element {
		public QEventType									event;
		public int											imageResourceID;
		public int											selectedImageResourceID;
		public Bitmap										imageBitmap;
		public TitleAttribute								titleAttr;
		
		/**
		 * Only the resource-ID constructor writes these, setting both to NULLINT; nothing else in
		 * this class assigns them.
		 */
		public int											titleColorNormal;
		public int											titleColorSelected;
		
		/**
		 * Used for drawable-backed buttons; callers pass NULLINT as imgSelected when a button has
		 * no highlight drawable.
		 */
		public Element(QEventType e, int img, int imgSelected, TitleAttribute attr) {
			event = e;
			imageResourceID = img;
			selectedImageResourceID = imgSelected;
			titleColorNormal = ParamDefineClass.NULLINT;
			titleColorSelected = ParamDefineClass.NULLINT;
			titleAttr = attr;
		}
		
		/**
		 * Used for filter and naturalize thumbnails. titleColorNormal and titleColorSelected are
		 * not assigned here, so they keep Java's int default of 0 rather than NULLINT.
		 */
		public Element(QEventType e, Bitmap imgbmp, TitleAttribute attr) {
			event = e;
			imageBitmap = imgbmp;
			imageResourceID = ParamDefineClass.NULLINT;
			selectedImageResourceID = ParamDefineClass.NULLINT;
			titleAttr = attr;
		}
	}
	
	private ArrayList<Element>							elemList;
	/**
	 * Returns the field itself, not a copy, so changes a caller makes to the list are seen by
	 * every other holder of this instance.
	 */
	public ArrayList<Element> getElementList() {
		return elemList;
	}
	
	/**
	 * Bottom toolbar
	 * @param c
	 * @param mode
	 */
	public FactoryAttrInitForButtonCustom(Context c, ParamDefineClass.BottomToolbarMode mode) {
		// This constructor stores neither the Context nor an ActivityCamera; both fields stay
		// null.
		elemList = new ArrayList<FactoryAttrInitForButtonCustom.Element>();
		
		// BottomCameraMode and BottomNextMode produce the same four buttons in the same order:
		// explore, roll, search, filter.
		if (ParamDefineClass.BottomToolbarMode.BottomCameraMode == mode ||
			ParamDefineClass.BottomToolbarMode.BottomNextMode == mode) {
			
			// explore
			TitleAttribute attr2 = new TitleAttribute(R.string.explore, -2130706433, -12535140);
			// Every titled bottom-bar button passes the same two int literals to TitleAttribute,
			// so changing that look means editing each call in this constructor and in the Panel
			// constructor.
			Element elem2 = new Element(QEventType.Explore,
					R.drawable.bottombar_explore_btn,
					R.drawable.bottombar_explore_btn_hilight,
					attr2);
			elemList.add(elem2);
			
			// 90°roll
			TitleAttribute attr1 = new TitleAttribute(R.string.roll, -2130706433, -12535140);
			Element elem1 = new Element(QEventType.Roll,
					R.drawable.bottombar_roll_btn,
					R.drawable.bottombar_roll_btn_hilight,
					attr1);
			elemList.add(elem1);
			
			// search button, sends the close event
			TitleAttribute attr = new TitleAttribute(R.string.search, -2130706433, -12535140);
			// QEventType.Close also comes from the close buttons in BottomCameraOnlyMode and
			// Panel.BottomToolbar, so a handler cannot tell this search button from them by event
			// alone.
			Element elem = new Element(QEventType.Close,
					R.drawable.bottombar_search_btn,
					R.drawable.bottombar_search_btn_hilight,
					attr);
			elemList.add(elem);
			
			// filter
			TitleAttribute attr3 = new TitleAttribute(R.string.filter, -2130706433, -12535140);
			Element elem3 = new Element(QEventType.Filter,
					R.drawable.bottombar_filter_btn,
					R.drawable.bottombar_filter_btn_hilight,
					attr3);
			elemList.add(elem3);
			
		} else if (ParamDefineClass.BottomToolbarMode.BottomCameraOnlyMode == mode) {
			
			// close
			TitleAttribute attr = new TitleAttribute(R.string.close, -2130706433, -12535140);
			Element elem = new Element(QEventType.Close, 
					R.drawable.bottombar_close_btn,
					R.drawable.bottombar_close_btn_hilight,
					attr);
			elemList.add(elem);
			
		} else if (ParamDefineClass.BottomToolbarMode.BottomStampEditMode == mode) {

			// trim
			TitleAttribute attr = new TitleAttribute(R.string.trim, -2130706433, -12535140);
			// BottomStampEditMode and BottomPreviewMode build the same first four buttons (trim,
			// naturalize, rotate, live) with the same events and drawables; a change to one branch
			// has to be mirrored in the other.
			Element elem = new Element(QEventType.TrimTap,
					R.drawable.bottombartrim_btn,
					R.drawable.bottombartrim_btn_hight,
					attr);
			elemList.add(elem);
			
			// naturalize
			TitleAttribute attr1 = new TitleAttribute(R.string.naturalize, -2130706433, -12535140);
			Element elem1 = new Element(QEventType.NaturalizeTap,
					R.drawable.bottombarnaturalize_btn,
					R.drawable.bottombarnaturalize_btn_light,
					attr1);
			elemList.add(elem1);
			
			// rotate
			TitleAttribute attr2 = new TitleAttribute(R.string.rotate, -2130706433, -12535140);
			Element elem2 = new Element(QEventType.RotationTap,
					R.drawable.bottombarrotation_btn,
					R.drawable.bottombarrotation_btn_light,
					attr2);
			elemList.add(elem2);
			
			// live
			TitleAttribute attr3 = new TitleAttribute(R.string.live, -2130706433, -12535140);
			Element elem3 = new Element(QEventType.LiveTap,
					R.drawable.bottombarlive_btn,
					R.drawable.bottombarlive_btn_light,
					attr3);
			elemList.add(elem3);

		} else if (ParamDefineClass.BottomToolbarMode.BottomPreviewMode == mode) {
			
			// trim
			TitleAttribute attr = new TitleAttribute(R.string.trim, -2130706433, -12535140);
			Element elem = new Element(QEventType.TrimTap,
					R.drawable.bottombartrim_btn,
					R.drawable.bottombartrim_btn_hight,
					attr);
			elemList.add(elem);
			
			// naturalize
			TitleAttribute attr1 = new TitleAttribute(R.string.naturalize, -2130706433, -12535140);
			Element elem1 = new Element(QEventType.NaturalizeTap,
					R.drawable.bottombarnaturalize_btn,
					R.drawable.bottombarnaturalize_btn_light,
					attr1);
			elemList.add(elem1);
			
			// rotate
			TitleAttribute attr2 = new TitleAttribute(R.string.rotate, -2130706433, -12535140);
			Element elem2 = new Element(QEventType.RotationTap,
					R.drawable.bottombarrotation_btn,
					R.drawable.bottombarrotation_btn_light,
					attr2);
			elemList.add(elem2);
			
			// live
			TitleAttribute attr3 = new TitleAttribute(R.string.live, -2130706433, -12535140);
			Element elem3 = new Element(QEventType.LiveTap,
					R.drawable.bottombarlive_btn,
					R.drawable.bottombarlive_btn_light,
					attr3);
			elemList.add(elem3);
			
			// preview
			TitleAttribute attr4 = new TitleAttribute(R.string.preview, -2130706433, -12535140);
			// Only BottomPreviewMode adds this fifth element, so a preview bar has five entries
			// where a stamp-edit bar has four.
			Element elem4 = new Element(QEventType.PreviewTap,
					R.drawable.bottombarpreview_btn,
					R.drawable.bottombarpreview_btn_hilight,
					attr4);
			elemList.add(elem4);
			
		} else if (ParamDefineClass.BottomToolbarMode.BottomRecaptureMode == mode) {

			// recapture
			TitleAttribute attr = new TitleAttribute(R.string.blank, ParamDefineClass.NULLINT, ParamDefineClass.NULLINT);
			// The single recapture element has a blank title, NULLINT for both title ints and
			// NULLINT for the highlight drawable, so only the camera slot image describes it.
			Element elem = new Element(QEventType.Recapture, 
					R.drawable.bottombar_capture_slot_camera,
					ParamDefineClass.NULLINT,
					attr);
			elemList.add(elem);
		}
	}
	
	/**
	 * Bottom toolbar/Bottom toolbar hidden panel/Top toolbar/Right Bar
	 * @param c
	 * @param parentPanel
	 */
	public FactoryAttrInitForButtonCustom(Context c, ParamDefineClass.Panel parentPanel) {
		
		// Only this constructor keeps the Context; the MiddleBarMode constructor stores it as
		// activityDelegate instead.
		context = c;
		elemList = new ArrayList<FactoryAttrInitForButtonCustom.Element>();
		
		if (ParamDefineClass.Panel.BottomToolbar == parentPanel) {
			
			// close
			TitleAttribute attr = new TitleAttribute(R.string.blank, -2130706433, -12535140);
			// Every Panel.BottomToolbar element uses R.string.blank as its title, so this bar is
			// described by icons alone; its five entries end with Next and Capture.
			Element elem = new Element(QEventType.Close, 
					R.drawable.bottombar_close_btn,
					R.drawable.bottombar_close_btn_hilight,
					attr);
			elemList.add(elem);
			
			// 90°roll
			TitleAttribute attr1 = new TitleAttribute(R.string.blank, -2130706433, -12535140);
			Element elem1 = new Element(QEventType.Roll, 
					R.drawable.bottombar_roll_btn,
					R.drawable.bottombar_roll_btn_hilight,
					attr1);
			elemList.add(elem1);
			
			// filter
			TitleAttribute attr2 = new TitleAttribute(R.string.blank, -2130706433, -12535140);
			Element elem2 = new Element(QEventType.Filter,
					R.drawable.bottombar_filter_btn,
					R.drawable.bottombar_filter_btn_hilight,
					attr2);
			elemList.add(elem2);
			
			// next
			TitleAttribute attr3 = new TitleAttribute(R.string.blank, -2130706433, -12535140);
			// Next here shares green_rounded_btn_bg with the top bar's Next, Ok and confirm
			// buttons and, like them, has no highlight drawable.
			Element elem3 = new Element(QEventType.Next,
					R.drawable.green_rounded_btn_bg,
					ParamDefineClass.NULLINT,
					attr3);
			elemList.add(elem3);

			// 拍摄
			TitleAttribute attr4 = new TitleAttribute(R.string.blank, ParamDefineClass.NULLINT, ParamDefineClass.NULLINT);
			// Capture is added last, so it has index four in this list; code that finds it by
			// position depends on this order.
			Element elem4 = new Element(QEventType.Capture, 
					R.drawable.bottombar_capture_slot_camera,
					ParamDefineClass.NULLINT,
					attr4);
			elemList.add(elem4);
		} else if (ParamDefineClass.Panel.BottomToolbarHiddenPanel == parentPanel) {
			
			// more
			TitleAttribute attr = new TitleAttribute(R.string.more, -2130706433, -12535140);
			Element elem = new Element(QEventType.More,
					R.drawable.bottombar_more_btn,
					R.drawable.bottombar_more_btn_hilight,
					attr);
			elemList.add(elem);
			
		} else if (ParamDefineClass.Panel.TopToolbar == parentPanel) {
			
			// cancel
			TitleAttribute attr = new TitleAttribute(R.string.cancel, Color.WHITE, Color.GRAY);
			// Ten top-bar elements are added: cancel, undo, next, ok, confirm, flash light, timer,
			// camera switch, recapture and text customize. Each has NULLINT as its highlight
			// drawable and takes Color.WHITE and Color.GRAY for its title when it has one.
			Element elem = new Element(QEventType.Cancel, 
					R.drawable.topbarcancel_btn,
					ParamDefineClass.NULLINT,
					attr);
			elemList.add(elem);
			
			// undo
			TitleAttribute attr1 = new TitleAttribute(R.string.undo, Color.WHITE, Color.GRAY);
			// Undo reuses topbarcancel_btn, so cancel and undo look the same apart from their
			// titles and are told apart by event.
			Element elem1 = new Element(QEventType.Undo,
					R.drawable.topbarcancel_btn,
					ParamDefineClass.NULLINT,
					attr1);
			elemList.add(elem1);
			
			// next
			TitleAttribute attr2 = new TitleAttribute(R.string.next, Color.WHITE, Color.GRAY);
			Element elem2 = new Element(QEventType.Next,
					R.drawable.green_rounded_btn_bg,
					ParamDefineClass.NULLINT,
					attr2);
			elemList.add(elem2);
			
			// ok
			TitleAttribute attr3 = new TitleAttribute(R.string.ok, Color.WHITE, Color.GRAY);
			Element elem3 = new Element(QEventType.Ok,
					R.drawable.green_rounded_btn_bg,
					ParamDefineClass.NULLINT,
					attr3);
			elemList.add(elem3);

			// confirm
			TitleAttribute attr4 = new TitleAttribute(R.string.confirm, Color.WHITE, Color.GRAY);
			Element elem4 = new Element(QEventType.MoreTextConfirm,
					R.drawable.green_rounded_btn_bg,
					ParamDefineClass.NULLINT,
					attr4);
			elemList.add(elem4);

			// flash light
			TitleAttribute attr5 = new TitleAttribute(R.string.blank, ParamDefineClass.NULLINT, ParamDefineClass.NULLINT);
			Element elem5 = new Element(QEventType.FlashLight, 
					R.drawable.topbarflashlight_btn,
					ParamDefineClass.NULLINT,
					attr5);
			elemList.add(elem5);
			
			// timer
			TitleAttribute attr6 = new TitleAttribute(R.string.off, Color.WHITE, Color.GRAY);
			// The timer's title starts as R.string.off. Unlike flash light and camera switch it
			// carries a visible title, so its text can show a state.
			Element elem6 = new Element(QEventType.Timer,
					R.drawable.topbartimer_btn,
					ParamDefineClass.NULLINT,
					attr6);
			elemList.add(elem6);
			
			// camera switch
			TitleAttribute attr7 = new TitleAttribute(R.string.blank, ParamDefineClass.NULLINT, ParamDefineClass.NULLINT);
			Element elem7 = new Element(QEventType.CameraSwitch,
					R.drawable.topbarcameraswicher_btn,
					ParamDefineClass.NULLINT,
					attr7);
			elemList.add(elem7);
			
			// recapture
			TitleAttribute attr8 = new TitleAttribute(R.string.recapture, Color.WHITE, Color.GRAY);
			Element elem8 = new Element(QEventType.Recapture,
					R.drawable.topbarrecapture_btn,
					ParamDefineClass.NULLINT,
					attr8);
			elemList.add(elem8);

			// text customize
			TitleAttribute attr9 = new TitleAttribute(R.string.blank, ParamDefineClass.NULLINT, ParamDefineClass.NULLINT);
			Element elem9 = new Element(QEventType.MoreTextCustomize,
					R.drawable.fontcolorhidekeyboard,
					ParamDefineClass.NULLINT,
					attr9);
			elemList.add(elem9);
			
		} else if (ParamDefineClass.Panel.RightBar == parentPanel) {

			// edit stamp
			TitleAttribute attr = new TitleAttribute(R.string.blank, ParamDefineClass.NULLINT, ParamDefineClass.NULLINT);
			// The right bar gets three stamp actions (edit, top, delete), each with a blank title
			// and no highlight drawable.
			Element elem = new Element(QEventType.EditStamp,
					R.drawable.currentstickeredit_btn,
					ParamDefineClass.NULLINT,
					attr);
			elemList.add(elem);
			
			// top stamp
			TitleAttribute attr1 = new TitleAttribute(R.string.blank, ParamDefineClass.NULLINT, ParamDefineClass.NULLINT);
			Element elem1 = new Element(QEventType.TopStamp,
					R.drawable.currentstickertop_btn,
					ParamDefineClass.NULLINT,
					attr1);
			elemList.add(elem1);
			

			
			// delete stamp
			TitleAttribute attr3 = new TitleAttribute(R.string.blank, ParamDefineClass.NULLINT, ParamDefineClass.NULLINT);
			Element elem3 = new Element(QEventType.DeleteStamp,
					R.drawable.currentstickerdelete_btn,
					ParamDefineClass.NULLINT,
					attr3);
			elemList.add(elem3);
		}
	}
	
	
	/**
	 * Middle Toolbar << Bottom Toolbar << click
	 * @param c
	 * @param mode
	 */
	public FactoryAttrInitForButtonCustom(Context c, ParamDefineClass.MiddleBarMode mode) {
		elemList = new ArrayList<FactoryAttrInitForButtonCustom.Element>();
		// The cast runs before any mode check, so a Context that is not an ActivityCamera throws
		// ClassCastException even for MiddleBlankMode.
		activityDelegate = (ActivityCamera) c;
		
		if (ParamDefineClass.MiddleBarMode.MiddleBlankMode == mode) {
			// MiddleBlankMode returns with an empty list after activityDelegate is set, so callers
			// get a valid instance that has no buttons.
			return;
		}
		
		if (ParamDefineClass.MiddleBarMode.MiddleTrimMode == mode) {
			
			// magic ボタン
			TitleAttribute attr = new TitleAttribute(R.string.magic, Color.GRAY, Color.WHITE, 7.0F);
			// Trim and more modes pass an extra float 7.0F to TitleAttribute; every other mode
			// uses the three-argument form.
			Element elem = new Element(QEventType.ClippingPathMagicWandTap,
					R.drawable.middleboxmagic_btn,
					R.drawable.middleboxmagic_btn_hilight,
					attr);
			elemList.add(elem);
			
			// freestyle ボタン 自由style
			TitleAttribute attr1 = new TitleAttribute(R.string.free_style, Color.GRAY, Color.WHITE, 7.0F);
			Element elem1 = new Element(QEventType.ClippingPathFreeCutTap,
					R.drawable.middleboxfreestyle_btn,
					R.drawable.middleboxfreestyle_btn_hilight,
					attr1);
			elemList.add(elem1);
			
			// eraser 选択
			TitleAttribute attr2 = new TitleAttribute(R.string.eraser, Color.GRAY, Color.WHITE, 7.0F);
			Element elem2 = new Element(QEventType.ClippingPathEraseTap,
					R.drawable.middleboxeraser_btn,
					R.drawable.middleboxeraser_btn_hilight,
					attr2);
			elemList.add(elem2);
			
			// star 图形 flow
			TitleAttribute attr3 = new TitleAttribute(R.string.star, Color.GRAY, Color.WHITE, 7.0F);
			Element elem3 = new Element(QEventType.ClippingPathShapeStar,
					R.drawable.middleboxnormal_btn,
					R.drawable.middleboxnormal_btn_hilight,
					attr3);
			elemList.add(elem3);
			
			// heart 图形 flow
			TitleAttribute attr4 = new TitleAttribute(R.string.heart, Color.GRAY, Color.WHITE, 7.0F);
			Element elem4 = new Element(QEventType.ClippingPathShapeHeart,
					R.drawable.middleboxheart_btn,
					R.drawable.middleboxheart_btn_hilight,
					attr4);
			elemList.add(elem4);
			
		} else if (ParamDefineClass.MiddleBarMode.MiddleMoreMode == mode) {
			
			// clear all
			TitleAttribute attr = new TitleAttribute(R.string.clear_all, Color.GRAY, ParamDefineClass.NULLINT, 7.0F);
			// The more-mode buttons give NULLINT as the second TitleAttribute int and as the
			// highlight drawable, unlike trim mode, which supplies both.
			Element elem = new Element(QEventType.MoreClearAll,
					R.drawable.middleboxclearall_btn,
					ParamDefineClass.NULLINT,
					attr);
			elemList.add(elem);
			
			// draw
			TitleAttribute attr1 = new TitleAttribute(R.string.draw, Color.GRAY, ParamDefineClass.NULLINT, 7.0F);
			Element elem1 = new Element(QEventType.MoreDraw,
					R.drawable.middleboxdraw_btn,
					ParamDefineClass.NULLINT,
					attr1);
			elemList.add(elem1);
			
			// text
			TitleAttribute attr2 = new TitleAttribute(R.string.text, Color.GRAY, ParamDefineClass.NULLINT, 7.0F);
			Element elem2 = new Element(QEventType.MoreText,
					R.drawable.middleboxtext_btn,
					ParamDefineClass.NULLINT,
					attr2);
			elemList.add(elem2);
			
			// about
			TitleAttribute attr3 = new TitleAttribute(R.string.about, Color.GRAY, ParamDefineClass.NULLINT, 7.0F);
			Element elem3 = new Element(QEventType.MoreAbout,
					R.drawable.middleboxabout_btn,
					ParamDefineClass.NULLINT,
					attr3);
			elemList.add(elem3);
			
		} else if (ParamDefineClass.MiddleBarMode.MiddleEraserMode == mode) {
			
			// small
			TitleAttribute attr = new TitleAttribute(R.string.small, Color.GRAY, Color.WHITE);
			// All five eraser elements send QEventType.SetEraserPointSize, so the size is known
			// only from the element's position; the second and fourth get blank titles and blank
			// title ints.
			Element elem = new Element(QEventType.SetEraserPointSize,
					R.drawable.middleboxerasersize1,
					R.drawable.middleboxerasersize1_hilight,
					attr);
			elemList.add(elem);
			
			// blank
			TitleAttribute attr1 = new TitleAttribute(R.string.blank, ParamDefineClass.NULLINT, ParamDefineClass.NULLINT);
			Element elem1 = new Element(QEventType.SetEraserPointSize,
					R.drawable.middleboxerasersize2,
					R.drawable.middleboxerasersize2_hilight,
					attr1);
			elemList.add(elem1);
			
			// medium size
			TitleAttribute attr2 = new TitleAttribute(R.string.medium, Color.GRAY, Color.WHITE);
			Element elem2 = new Element(QEventType.SetEraserPointSize,
					R.drawable.middleboxerasersize3,
					R.drawable.middleboxerasersize3_hilight,
					attr2);
			elemList.add(elem2);
			
			// blank
			TitleAttribute attr3 = new TitleAttribute(R.string.blank, ParamDefineClass.NULLINT, ParamDefineClass.NULLINT);
			Element elem3 = new Element(QEventType.SetEraserPointSize,
					R.drawable.middleboxerasersize4,
					R.drawable.middleboxerasersize4_hilight,
					attr3);
			elemList.add(elem3);
			
			// large size
			TitleAttribute attr4 =new  TitleAttribute(R.string.large, Color.GRAY, Color.WHITE);
			Element elem4 = new Element(QEventType.SetEraserPointSize,
					R.drawable.middleboxerasersize5,
					R.drawable.middleboxerasersize5_hilight,
					attr4);
			elemList.add(elem4);
			
		} else if (ParamDefineClass.MiddleBarMode.MoreTextColor == mode || ParamDefineClass.MiddleBarMode.MoreDraw == mode) {

			// 7个颜色
			int[] imgList = {
					R.drawable.middleboxcolorpoint1,
					R.drawable.middleboxcolorpoint2,
					R.drawable.middleboxcolorpoint3,
					R.drawable.middleboxcolorpoint4,
					R.drawable.middleboxcolorpoint5,
					R.drawable.middleboxcolorpoint6,
					R.drawable.middleboxcolorpoint7};
			
			int[] imgHilightList = { // 颜色选择高亮状态
					R.drawable.middleboxcolorpoint1_hilight,
					R.drawable.middleboxcolorpoint2_hilight,
					R.drawable.middleboxcolorpoint3_hilight,
					R.drawable.middleboxcolorpoint4_hilight,
					R.drawable.middleboxcolorpoint5_hilight,
					R.drawable.middleboxcolorpoint6_hilight,
					R.drawable.middleboxcolorpoint7_hilight};
			
			// Index i pairs imgList[i] with imgHilightList[i], so the two arrays must stay the
			// same length; a shorter highlight array throws ArrayIndexOutOfBoundsException.
			// MoreTextColor and MoreDraw get the same seven SetColor elements, told apart only by
			// position.
			for (int i=0; i<imgList.length; i++) {
				// blank
				TitleAttribute attr = new TitleAttribute(R.string.blank, ParamDefineClass.NULLINT, ParamDefineClass.NULLINT);
				Element elem = new Element(QEventType.SetColor,
						imgList[i],
						imgHilightList[i],
						attr);
				elemList.add(elem);
			}
			
		} else if (ParamDefineClass.MiddleBarMode.MoreTextFont == mode) {
			
			// 字体选择：5个
			int[] imgList = {
					R.drawable.middleboxfont1,
					R.drawable.middleboxfont2,
					R.drawable.middleboxfont3,
					R.drawable.middleboxfont4,
					R.drawable.middleboxfont5};
			
			int[] imgHilightList = { // 代表字体图标的高亮状态
					R.drawable.middleboxfont1_hilight,
					R.drawable.middleboxfont2_hilight,
					R.drawable.middleboxfont3_hilight,
					R.drawable.middleboxfont4_hilight,
					R.drawable.middleboxfont5_hilight};
			
			// Five SetFont elements are built with the same index pairing as the colour loop; the
			// chosen font is known only from the element's position.
			for (int i=0; i<imgList.length; i++) {
				// blank
				TitleAttribute attr = new TitleAttribute(R.string.blank, ParamDefineClass.NULLINT, ParamDefineClass.NULLINT);
				Element elem = new Element(QEventType.SetFont,
						imgList[i],
						imgHilightList[i],
						attr);
				elemList.add(elem);
			}
			
		} else if (ParamDefineClass.MiddleBarMode.MiddleFilterMode == mode) {
			
			// The thumbnail count comes from CameraFilterList, and the loop below runs once per
			// thumbnail.
			ArrayList<Bitmap> thumbnailList = CameraFilterList.getCameraFilterList(c);
			
			int[] titleIDList = {R.string.normal, R.string.s70, R.string.brick, R.string.grey, R.string.iris,
					R.string.london, R.string.tiffany, R.string.tech, R.string.vetician, R.string.washed};
			
			// Each thumbnail index also picks a title, so CameraFilterList must return at most ten
			// bitmaps. For example, an eleventh bitmap reaches i=10, and titleIDList[10] throws
			// ArrayIndexOutOfBoundsException. With fewer bitmaps the remaining titles are unused.
			for (int i=0; i<thumbnailList.size(); i++) {
				TitleAttribute attr = new TitleAttribute(titleIDList[i], Color.GRAY, Color.WHITE);
				// The bitmap constructor is used here, so imageResourceID is NULLINT, and each
				// SetFilter element is told apart by its position in the list.
				Element elem = new Element(QEventType.SetFilter,
						thumbnailList.get(i),
						attr);
				elemList.add(elem);
			}
			
		} else if (ParamDefineClass.MiddleBarMode.MiddleRotateMode == mode) {

			// left
			TitleAttribute attr = new TitleAttribute(R.string.left, Color.GRAY, ParamDefineClass.NULLINT);
			// Rotate mode adds four elements (left, right, horizontal flip, vertical flip), each
			// with NULLINT as its second title int and highlight drawable.
			Element elem = new Element(QEventType.RotateLeft,
					R.drawable.middleboxleft_btn,
					ParamDefineClass.NULLINT,
					attr);
			elemList.add(elem);
			
			// right
			TitleAttribute attr1 = new TitleAttribute(R.string.right, Color.GRAY, ParamDefineClass.NULLINT);
			Element elem1 = new Element(QEventType.RotateRight,
					R.drawable.middleboxright_btn,
					ParamDefineClass.NULLINT,
					attr1);
			elemList.add(elem1);

			// horizontal
			TitleAttribute attr2 = new TitleAttribute(R.string.horizontal, Color.GRAY, ParamDefineClass.NULLINT);
			Element elem2 = new Element(QEventType.RotateHorizontalFlip,
					R.drawable.middleboxhorizontal_btn,
					ParamDefineClass.NULLINT,
					attr2);
			elemList.add(elem2);
			
			// vertical
			TitleAttribute attr3 = new TitleAttribute(R.string.vertical, Color.GRAY, ParamDefineClass.NULLINT);
			Element elem3 = new Element(QEventType.RotateVecticalFlip,
					R.drawable.middleboxvertical_btn,
					ParamDefineClass.NULLINT,
					attr3);
			elemList.add(elem3);
		
		} else if (ParamDefineClass.MiddleBarMode.MiddleLiveMode == mode) {
			
			// 克隆
			TitleAttribute attr = new TitleAttribute(R.string.clone, Color.GRAY, ParamDefineClass.NULLINT);
			// Live mode has one clone element, again with no highlight drawable.
			Element elem = new Element(QEventType.LiveClone,
					R.drawable.middleboxclone_btn,
					ParamDefineClass.NULLINT,
					attr);
			elemList.add(elem);
		
		} else if (ParamDefineClass.MiddleBarMode.Share == mode) {
			
			// share
			TitleAttribute attr = new TitleAttribute(R.string.Share, Color.GRAY, ParamDefineClass.NULLINT);
			// Share mode also yields one element; it uses R.string.Share, which is a different
			// resource from any lowercase share string.
			Element elem = new Element(QEventType.Share,
					R.drawable.middleboxshare_btn,
					ParamDefineClass.NULLINT,
					attr);
			elemList.add(elem);
		}
	}
	
	
	/**
	 * Naturalize MiddleBar Mode
	 * @param c
	 * @param mode
	 * @param bitmapList
	 */
	public FactoryAttrInitForButtonCustom(Context c, ParamDefineClass.MiddleBarMode mode, ArrayList<Bitmap> bitmapList) {
		// This overload stores neither context nor activityDelegate; it only turns caller-supplied
		// bitmaps into elements.
		elemList = new ArrayList<FactoryAttrInitForButtonCustom.Element>();
		
		// 都需要生成title
		int[] titleIDList = {R.string.original, R.string.luminosity, R.string.transparency, R.string.contour};
		// The check runs before the mode test, so an empty list throws the explicit
		// NullPointerException whatever the mode, and a null list throws NullPointerException from
		// isEmpty itself. A non-empty list with any mode other than MiddleNaturalizeMode leaves
		// elemList empty.
		if (bitmapList.isEmpty()) {
			throw new NullPointerException("factory: bitmapList null.");
		}
		
		if (ParamDefineClass.MiddleBarMode.MiddleNaturalizeMode == mode) {
			// Index i picks the title, so the list may hold at most four bitmaps. For example,
			// three bitmaps get original, luminosity and transparency, while a fifth would reach
			// titleIDList[4] and throw ArrayIndexOutOfBoundsException.
			for (int i=0; i<bitmapList.size(); i++) {
				TitleAttribute attr = new TitleAttribute(titleIDList[i], Color.GRAY, Color.WHITE);
				Element elem = new Element(QEventType.SetNaturalizeFilter,
						bitmapList.get(i),
						attr);
				elemList.add(elem);
			}
		}
	}
}
