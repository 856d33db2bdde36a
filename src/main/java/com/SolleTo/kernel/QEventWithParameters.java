package com.SolleTo.kernel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.SolleTo.utils.GPUImageFilterTools;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Event with an index, object or float payload. Which getters are meaningful depends on the
 * constructor used and the event type.
 */
public class QEventWithParameters extends QEvent {

	/**
	 * Indexed by indexInGroup in createFilter, so valid indexes are 0 to 9.
	 */
	private static final GPUImageFilterTools.FilterType[] filterType = {
			GPUImageFilterTools.FilterType.NORMAL,
            GPUImageFilterTools.FilterType.S70,
			GPUImageFilterTools.FilterType.BRICK,
			GPUImageFilterTools.FilterType.GREY,
			GPUImageFilterTools.FilterType.IRIS,
			GPUImageFilterTools.FilterType.LONDON,
            GPUImageFilterTools.FilterType.TIFFANY,
            GPUImageFilterTools.FilterType.TECH,
            GPUImageFilterTools.FilterType.VETICIAN,
            GPUImageFilterTools.FilterType.WASH
	};

	/**
	 * Converts dp to pixels, with +0.5 for rounding. The values are computed once at class load.
	 * For example, density 2 gives 24.5, 36.5, 48.5, 56.5 and 64.5.
	 */
	private static final float[] eraserPointSize = {
			12 * ParamDefineClass.density + 0.5f,
			18 * ParamDefineClass.density + 0.5f,
            24 * ParamDefineClass.density + 0.5f,
			28 * ParamDefineClass.density + 0.5f,
            32 * ParamDefineClass.density + 0.5f
	};

	/**
	 * The CONTOUR entry at index 3 has no GPU filter, so createFilterForNaturalize returns null
	 * for it.
	 */
	private static final GPUImageFilterTools.FilterType[] naturalizeFilterType = {
			GPUImageFilterTools.FilterType.NORMAL,
            GPUImageFilterTools.FilterType.BRIGHTNESS,
            GPUImageFilterTools.FilterType.OPACITY,
            GPUImageFilterTools.FilterType.CONTOUR
	};

	/**
	 * Packed ARGB ints for SetColor, with indexes 0 to 6. -1 is 0xFFFFFFFF, opaque white.
	 */
	private static final int[] color = {
			-1951929,
			-2701264,
			-12684544,
			-14138972,
			-13069597,
			-13750738,
			-1
	};

	/**
	 * Asset paths for SetFont, with indexes 0 to 4.
	 */
	private static final String[] moreTextFont = {
            "fonts/impact.ttf",
            "fonts/impact.ttf",
            "fonts/impact.ttf",
            "fonts/impact.ttf",
            "fonts/KeepCalm-Medium.ttf"
	};

	/**
	 * Kept apart from QEvent.m_type, so a later setEvent does not change which parameters
	 * setParams loaded.
	 */
	private QEventType eventType;
	private int indexInGroup;
	private float floatValue;
	private int intValue;
	private Object firstObject;
	private Object secondObject;

	protected Context m_context;

	/***********************************************************************
	 * function: QEventWithParameters
	 *		Constructor to create an object using QEventType and an integer index
	 *
	 * param:   type - the enum-type of QEventEype
	 * 			which index of filter/naturalize options in the group
	 *
	 *****************************************************/
	public QEventWithParameters(Context context, QEventType eventType, int which) {
		super(eventType);

		m_context = context;
		this.eventType = eventType;

		indexInGroup = which;

		// Must follow the indexInGroup assignment, because setParams reads it.
		setParams();
	}

	/***********************************************************************
	 * function: QEventWithParameters
	 *		Constructor to create an object using QEventType and an Object
	 *
	 * param:   type - the enum-type of QEventEype
	 * 			the object instance
	 *
	 *****************************************************/
	public QEventWithParameters(Context context, QEventType eventType, Object object_) {
		super(eventType);
		m_context = context;
		this.eventType = eventType;
		// indexInGroup stays 0 here, so setParams uses preset 0. For SetFont it also replaces the
		// passed object with the loaded typeface.
		firstObject = object_;
		setParams();
	}

	/***********************************************************************
	 * function: QEventWithParameters
	 *		Constructor to create an object using QEventType and an float
	 *
	 * param:   type - the enum-type of QEventEype
	 * 			the float value
	 *
	 *****************************************************/
	public QEventWithParameters(Context context, QEventType eventType, float value) {
		// setParams is not called, so the float is kept exactly as given.
		super(eventType);
		m_context = context;
		this.eventType = eventType;
		floatValue = value;
	}


	public int getIndexInGroup() {
		return indexInGroup;
	}

	public Object getFirstObject() {return firstObject;}

	/***********************************************************************
	 * function: setParams
	 *		with the eventtype (eraser point size, setcolor, setfont) get its custom parameters
	 */
	private void setParams() {

		if (QEventType.SetEraserPointSize == eventType) {
			floatValue = eraserPointSize[indexInGroup];
		} else if (QEventType.SetColor == eventType) {
			intValue = color[indexInGroup];
		} else if (QEventType.SetFont == eventType) {
			// Creates a new Typeface from assets on every SetFont event.
			firstObject = Typeface.createFromAsset(m_context.getAssets(), moreTextFont[indexInGroup]);
		}

	}

	/***********************************************************************
	 * function: createFilter
	 *		Returns the GPUImage filter
	 *
	 *****************************************************/
	public GPUImageFilter createFilter() {
        // Only meaningful for events built with an index. Other constructors leave the index at 0,
        // which is NORMAL.
        return GPUImageFilterTools.createFilterForType(m_context, filterType[indexInGroup]);
	}

	/***********************************************************************
	 * function: createFilterForNaturalize
	 *		Returns the GPUImage filter for Naturalize View,
	 *		or null for the Contour option.
	 *
	 *****************************************************/
	public GPUImageFilter createFilterForNaturalize() {
		// Callers must handle null, which is returned for the contour option.
		return naturalizeFilterType[indexInGroup] != GPUImageFilterTools.FilterType.CONTOUR
				? GPUImageFilterTools.createFilterForType(m_context, naturalizeFilterType[indexInGroup])
				: null;
	}

	/***********************************************************************
	 * function: getFloatValue
	 *		Returns the float value of a specific parameter
	 *
	 *****************************************************/
	public float getFloatValue() {
		return floatValue;
	}

	/***********************************************************************
	 * function: getIntValue
	 *		Returns the integer value of a specific parameter
	 *
	 *****************************************************/
	public int getIntValue() {
		return intValue;
	}

	/***********************************************************************
	 * function: setBitmap
	 *		set a bitmap to the second object
	 *
	 *****************************************************/
	public void setBitmap(Bitmap bitmap) {
		secondObject = bitmap;
	}

	/***********************************************************************
	 * function: bitmap
	 *		return the object as a Bitmap
	 *
	 *****************************************************/
	public Bitmap bitmap() {
		// secondObject is only set by setBitmap, so the cast cannot fail. It returns null if
		// setBitmap was never called.
		return (Bitmap)secondObject;
	}
}
