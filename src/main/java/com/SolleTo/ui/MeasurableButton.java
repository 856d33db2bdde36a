package com.SolleTo.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * A tag button carrying its keyword. Its delegate is told once, when the button has first been
 * laid out, so the tags can be arranged in rows by their measured sizes.
 */
public class MeasurableButton extends Button {

	public interface MeasurableButtonDelegate {
		void ButtonHadBeenMeasured(View v);
	}

	public String keyword;
	public MeasurableButtonDelegate delegate;
	private boolean measured = false;

	public MeasurableButton(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!measured && delegate != null) {
			measured = true;
			delegate.ButtonHadBeenMeasured(this);
		}
	}
}
