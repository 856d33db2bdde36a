/*
 * A SeekBar that, when the user lets go of the thumb, sends its configured event type with the
 * last progress as a float to the ActivityCamera that hosts it.
 */
package com.SolleTo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.SolleTo.activity.ActivityCamera;
import com.SolleTo.kernel.QEvent;
import com.SolleTo.kernel.QEventType;
import com.SolleTo.kernel.QEventWithParameters;

public class SeekBarCustom extends SeekBar {
	public ActivityCamera activityDelegate;

	private QEventType event;
	private Context context;

	public SeekBarCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cast requires this view to be inflated with an ActivityCamera as its context.
		this.activityDelegate = (ActivityCamera)context;
		// A SeekBar holds a single change listener, so a later setOnSeekBarChangeListener call
		// replaces this one and stops the events.
		super.setOnSeekBarChangeListener(new SeekBarListener());
		this.context = context;
	}

	public void setEvent(QEventType e) {
		this.event = e;
	}

	public QEventType getEvent() {
		return this.event;
	}

	private class SeekBarListener implements OnSeekBarChangeListener {
		int value;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			this.value = progress; 

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			this.value = seekBar.getProgress();
		}

		/**
		 * value holds the progress at the touch, then the last reported one. Set the event with
		 * setEvent before the first release.
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			SeekBarCustom scb = (SeekBarCustom) seekBar;
			// Progress is converted to a float and sent along with the stored context.
			QEvent newEvent = new QEventWithParameters(context, scb.getEvent(), (float) value);
			scb.activityDelegate.receiveEvent(newEvent);
		}

	}
}
