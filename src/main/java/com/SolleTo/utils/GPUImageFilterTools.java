package com.SolleTo.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.taltalia.app.android.R;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.DesertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultipleInputFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.GdgateFilter;
import jp.co.cyberagent.android.gpuimage.GreyFilter;
import jp.co.cyberagent.android.gpuimage.IrisFilter;
import jp.co.cyberagent.android.gpuimage.MistryFilter;
import jp.co.cyberagent.android.gpuimage.NormalFilter;
import jp.co.cyberagent.android.gpuimage.RainyFilter;
import jp.co.cyberagent.android.gpuimage.RoseFilter;

/**
 * Builds the editor's filters by type. The filter bar's types use the app's own filters with their
 * curve maps (res/drawable-nodpi/filter_*); the naturalize types use brightness and opacity at the
 * strength of the naturalize previews. CONTOUR is drawn by MBimageProcess, not by a filter.
 */
public class GPUImageFilterTools {

	public enum FilterType {
		NORMAL, S70, BRICK, GREY, IRIS, LONDON, TECH, TIFFANY, VETICIAN, WASH, BRIGHTNESS, OPACITY, CONTOUR
	}

	public interface OnGpuImageFilterChosenListener {
		void onGpuImageFilterChosenListener(GPUImageFilter filter);
	}

	/** Lists every filter type (all but CONTOUR) and hands the chosen one's filter to the listener. */
	public static void showDialog(final Context context, final OnGpuImageFilterChosenListener listener) {
		final FilterType[] types = Arrays.copyOf(FilterType.values(), FilterType.CONTOUR.ordinal());
		String[] names = new String[types.length];
		for (int i = 0; i < types.length; i++)
			names[i] = types[i].name();
		new AlertDialog.Builder(context).setTitle("Choose a filter")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						listener.onGpuImageFilterChosenListener(createFilterForType(context, types[item]));
					}
				}).show();
	}

	public static GPUImageFilter createFilterForType(Context context, FilterType type) {
		switch (type) {
		case NORMAL:
			return new NormalFilter();
		case S70:
			return withInputs(context, new DesertFilter(), R.drawable.filter_blowout, R.drawable.filter_map_s70);
		case BRICK:
			return withInputs(context, new RoseFilter(), R.drawable.filter_edgeburn, R.drawable.filter_map_brick);
		case GREY:
			return new GreyFilter();
		case IRIS:
			return withInputs(context, new IrisFilter(), R.drawable.filter_map_iris, 0);
		case LONDON:
			return withInputs(context, new RainyFilter(), R.drawable.filter_blowout, R.drawable.filter_map_london);
		case TECH:
			return withInputs(context, new GdgateFilter(), R.drawable.filter_edgeburn, R.drawable.filter_map_tech);
		case TIFFANY: // a class of its own, so that ActivityCamera.switchFilterTo takes it after IRIS
			return withInputs(context, new IrisFilter() {}, R.drawable.filter_map_tiffany, 0);
		case VETICIAN: // a class of its own, so that ActivityCamera.switchFilterTo takes it after BRICK
			return withInputs(context, new RoseFilter() {}, R.drawable.filter_edgeburn, R.drawable.filter_map_vetician);
		case WASH:
			return withInputs(context, new MistryFilter(), R.drawable.filter_blowout, R.drawable.filter_map_wash);
		case BRIGHTNESS:
			return new GPUImageBrightnessFilter(0.5f);
		case OPACITY:
			return new GPUImageOpacityFilter(0.5f);
		default:
			throw new IllegalArgumentException("No filter of type " + type);
		}
	}

	/** Gives the filter its extra inputs 2 and (unless 0) 3, the bitmaps its shader samples. */
	private static GPUImageFilter withInputs(Context context, GPUImageMultipleInputFilter filter, int input2, int input3) {
		Resources res = context.getResources();
		filter.setBitmap(BitmapFactory.decodeResource(res, input2));
		if (input3 != 0)
			filter.setBitmap3(BitmapFactory.decodeResource(res, input3));
		return filter;
	}

	/** Moves an adjustable filter (brightness, opacity) along its range; any other is left alone. */
	public static class FilterAdjuster {
		private final GPUImageFilter filter;

		public FilterAdjuster(GPUImageFilter filter) {
			this.filter = filter;
		}

		public void adjust(int percent) {
			if (filter instanceof GPUImageBrightnessFilter)
				((GPUImageBrightnessFilter) filter).setBrightness(percent / 50.0f - 1.0f);
			else if (filter instanceof GPUImageOpacityFilter)
				((GPUImageOpacityFilter) filter).setOpacity(percent / 100.0f);
		}
	}
}
