/*
 * Drives the camera editor's screen as a state machine over QEvent values. processEvent first
 * offers each event to reactTargetlessEvent, which handles one-shot actions and edits inside a
 * mode. Only when that declines does it run onExit, to close the current editing sub-mode, and
 * then onEntry, to open a new one. The sub-mode is kept in _subState, and handlers change bars,
 * overlays and stickers on the ActivityCamera given to setActivityDelegate, which must be set
 * before any event is processed. Handlers may post follow-up events to _eventQueue, which
 * processEvent drains one at a time after the current event, so a mode change can be finished by
 * replaying the event that caused it.
 */
package com.SolleTo.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.SolleTo.activity.ActivityCamera;
import com.SolleTo.activity.Explore;
import com.SolleTo.activity.TutorialPage;
import com.SolleTo.image.MBimageProcess;
import com.SolleTo.kernel.ParamDefineClass;
import com.SolleTo.kernel.QEvent;
import com.SolleTo.kernel.QEventType;
import com.SolleTo.kernel.QEventWithParameters;
import com.SolleTo.sticker.AttritubeInterface;
import com.SolleTo.sticker.FingerDrawView;
import com.SolleTo.sticker.StickerImageView;
import com.SolleTo.sticker.StickerNetworkImageView;
import com.SolleTo.sticker.StickerType;
import com.SolleTo.utils.JSONClass;
import com.taltalia.app.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EventProcessClass {
	
	/**
	 * Set by setActivityDelegate; every handler reads and changes the screen through it, and
	 * processEvent throws while it is null.
	 */
	private ActivityCamera activityDelegate;
	
	/**
	 * The event most recently passed to processEvent, recorded before the null-type check, so it
	 * may be an event that was then ignored; queued follow-ups overwrite it as they run.
	 */
	QEvent _currentEvent;

	
	public QEvent currentEvent(){
		return _currentEvent;
	}
	
	/**
	 * Starts with no sub-mode, the live-capture state and an empty queue; the activity is attached
	 * later through setActivityDelegate.
	 */
	public EventProcessClass(Context ctx) {
		context = ctx;
		_topToolBarMode = ParamDefineClass.TopToolbarMode.TopFlashlightMode;
		_subState = QEventType.None;
		_captureState = QEventType.Capture;
		_eventQueue = new ArrayList<QEvent>();
	}

	/**
	 * Must run before processEvent; it also looks up the background image view once and clears it,
	 * and Recapture and SetFilter later reuse that cached view.
	 */
	public void setActivityDelegate(ActivityCamera act){
		activityDelegate=act;
		_bgView = (ImageView) activityDelegate
				.findViewById(R.id.bgView);
		_bgView.setImageDrawable(null);
	}
	
	/**
	 * Records the top bar's mode when Recapture resets it and when stamp editing begins.
	 */
	ParamDefineClass.TopToolbarMode _topToolBarMode;
	/**
	 * Current editing sub-mode, None when no sub-mode is open. onEntry sets it, while onExit and
	 * the Undo handlers of the free-cut and erase modes reset it to None. While it is not None,
	 * reactTargetlessEvent handles only in-mode edits, and other events go to onExit.
	 */
	QEventType _subState;
	/**
	 * Capture while the live camera preview is shown, set here and on Recapture; for any other
	 * value SetFilter filters the background image instead of switching the camera filter.
	 */
	public QEventType _captureState;
	/**
	 * First-in, first-out list of follow-up events, filled by postEvent during handling and
	 * drained by processEvent after the current event's handlers return.
	 */
	ArrayList<QEvent> _eventQueue;
	ImageView _bgView;

	/**
	 * Only queues the event; it runs after the current event completes, so the handler that posts
	 * it does not yet see its effect.
	 */
	private void postEvent(QEvent e)
	{
		_eventQueue.add(e);
	}

	/**
	 * Last SetFilter event applied to the live camera; null until the first such event arrives
	 * while capturing.
	 */
	private QEventWithParameters _currentFilterEvent = null;
	public QEventWithParameters currentFilterEvent()
	{
		return _currentFilterEvent;
	}
	
	/**
	 * Closes the open sub-mode in reaction to e. Ok or Cancel finish the mode; other mode-leaving
	 * events remove the overlay and are reposted, so they take effect once _subState is None. For
	 * the clipping and clone modes e is then cleared to None, so onEntry, which runs next, ignores
	 * it. In the text and draw modes e is left unchanged and reaches onEntry too.
	 */
	void onExit(QEvent e) {
		if (_subState != QEventType.None) {
			if (_subState == QEventType.MoreText) {
				// Cancel discards the text: the keyboard is hidden, the edit field is removed from
				// the parent view and the toolbars are restored.
				if (e.type() == QEventType.Cancel) {
					_subState = QEventType.None;
					activityDelegate.rightBar
							.setMode(ParamDefineClass.RightBarMode.RightEditMode);
					activityDelegate.middleBar
							.setMiddleBarMode(ParamDefineClass.MiddleBarMode.MiddleMoreMode);
					EditText editText = activityDelegate.getEditText();
					InputMethodManager imm = (InputMethodManager) activityDelegate
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					activityDelegate.objectModel().parentView()
							.removeView(editText);
					activityDelegate.return2previousToolBarState();
					return;
				} else if (e.type() == QEventType.MoreTextConfirm
						|| e.type() == QEventType.Ok) {
					// Confirm or Ok turns the typed text into an image sticker, and falls back to
					// a Cancel when there is no text.
					_subState = QEventType.None;
					activityDelegate.rightBar
							.setMode(ParamDefineClass.RightBarMode.RightEditMode);
					activityDelegate.middleBar
							.setMiddleBarMode(ParamDefineClass.MiddleBarMode.MiddleMoreMode);
					EditText editText = activityDelegate.getEditText();
					// Empty text makes no sticker: the else branch posts Cancel, which arrives
					// after _subState is already None, so onExit skips it and onEntry restores the
					// top bar.
					if (editText.length() > 0) {
						// measure(0, 0) passes UNSPECIFIED specs, so the field reports its natural
						// size for the text it holds, and the bitmap is made exactly that size.
						editText.measure(0, 0);
						Bitmap textBitmap = Bitmap.createBitmap(
								editText.getMeasuredWidth(),
								editText.getMeasuredHeight(),
								Bitmap.Config.ARGB_8888);
						Canvas c = new Canvas(textBitmap);
						// Only MoreTextConfirm hides the keyboard here; Ok leaves it as it is.
						if (e.type() == QEventType.MoreTextConfirm) {
							InputMethodManager imm = (InputMethodManager) activityDelegate
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									editText.getWindowToken(), 0);
						}
						// The field is disabled before drawing, so the bitmap captures it as it
						// looks when disabled.
						editText.setEnabled(false);
						editText.draw(c);

						StickerImageView textSticker = new StickerImageView(context,activityDelegate);
						textSticker.setLayoutParams(getLayoutParams(0, 0, editText.getMeasuredWidth(), editText.getMeasuredHeight()));
						// Centres the sticker horizontally: with screenWidth 1080 and a
						// 400-pixel-wide field, x = 540 - 200 = 340, while the layout margins keep
						// it at the top.
						textSticker.setX(ParamDefineClass.screenWidth / 2
								- editText.getMeasuredWidth() / 2);
						textSticker.setImageBitmap(textBitmap);
						textSticker.setType(StickerType.Text);
						activityDelegate.objectModel().append(
								textSticker);
						activityDelegate.return2previousToolBarState();
						activityDelegate.gpuImageParentFrame.removeView(editText);
					} else {
						postEvent(new QEvent(QEventType.Cancel));
						activityDelegate.objectModel().parentView()
								.removeView(editText);
						activityDelegate.drawer.setVisibility(View.VISIBLE);
					}
					return;
				} else if (QEventType.More == e.type()
						|| QEventType.Filter == e.type()
						|| QEventType.Roll == e.type()
						|| QEventType.Capture == e.type()
						|| QEventType.Close == e.type()) {
					// Events that open another part of the screen leave text mode without making a
					// sticker; the event is reposted so it is handled normally once _subState is
					// None.
					_subState = QEventType.None;
					activityDelegate.rightBar.setVisibility(View.VISIBLE);
					activityDelegate.middleBar
							.setMiddleBarMode(ParamDefineClass.MiddleBarMode.MiddleBlankMode);
					EditText editText = activityDelegate.getEditText();
					InputMethodManager imm = (InputMethodManager) activityDelegate
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					activityDelegate.objectModel().parentView()
							.removeView(editText);
					activityDelegate.drawer.setVisibility(View.VISIBLE);
					activityDelegate.return2previousToolBarState();
					postEvent(new QEvent(e.type()));
					return;
				}
			}

			if (_subState == QEventType.MoreDraw) {
				// Ok keeps the drawing: the FingerDrawView, which draw mode keeps as the last
				// object, is removed and, only if strokes were made, replaced by a full-screen
				// bitmap of it.
				if (e.type() == QEventType.Ok) {
					_subState = QEventType.None;
					activityDelegate.middleBar
							.setMiddleBarMode(ParamDefineClass.MiddleBarMode.MiddleMoreMode);
					FingerDrawView _drawView = (FingerDrawView) activityDelegate
							.objectModel().lastObject();
					activityDelegate.objectModel().removeLastObject();
					if (_drawView.isDirty()) {
						activityDelegate.objectModel()
								.appendWithFullScreen(
										_drawView.convertToBitmap());
					}
					activityDelegate.drawer.setVisibility(View.VISIBLE);
					activityDelegate.objectModel().setViewsVisibility(
							View.VISIBLE);
					activityDelegate.return2previousToolBarState();
					activityDelegate.showMiddleBox(true);
					return;
				} else if (e.type() == QEventType.Cancel) {
					// Cancel drops the drawing view and restores the views that were hidden when
					// draw mode opened.
					_subState = QEventType.None;
					activityDelegate.middleBar
							.setMiddleBarMode(ParamDefineClass.MiddleBarMode.MiddleMoreMode);
					activityDelegate.objectModel().removeLastObject();
					activityDelegate.drawer.setVisibility(View.VISIBLE);
					activityDelegate.objectModel().setViewsVisibility(
							View.VISIBLE);
					activityDelegate.return2previousToolBarState();
					activityDelegate.showMiddleBox(true);
					return;
				} else if (QEventType.More == e.type()
						|| QEventType.Filter == e.type()
						|| QEventType.Roll == e.type()
						|| QEventType.Capture == e.type()
						|| QEventType.Close == e.type()
						|| QEventType.Explore == e.type()) {
					// Leaving draw mode through another action discards the drawing, hides the
					// middle bar and reposts the event.
					_subState = QEventType.None;
					activityDelegate.return2previousToolBarState();
					activityDelegate.objectModel().removeLastObject();
					activityDelegate.drawer.setVisibility(View.VISIBLE);
					activityDelegate.objectModel().setViewsVisibility(
							View.VISIBLE);
					activityDelegate.middleBar.setVisibility(View.INVISIBLE);
					activityDelegate.showMiddleBox(true);

					postEvent(new QEvent(e.type()));
					return;
				}
			}

			// _subState is reset before the event is inspected, so any event reaching here closes
			// the star or heart mask mode; Undo never reaches here because reactTargetlessEvent
			// consumes it.
			if (QEventType.ClippingPathShapeStar == _subState
					|| QEventType.ClippingPathShapeHeart == _subState) {
				_subState = QEventType.None;
				activityDelegate.topBar
						.setTopbarMode(ParamDefineClass.TopToolbarMode.TopOKOnlyMode);
				if (e.type() == QEventType.Ok || e.type() == QEventType.Cancel) {
					if (e.type() == QEventType.Ok) {
						// Ok copies the masked bitmap into the selected sticker; this requires the
						// mask view to be the last object and the selected item to implement
						// AttritubeInterface.
						MaskImage maskView = (MaskImage) activityDelegate
								.objectModel().lastObject();
						AttritubeInterface curItem = (AttritubeInterface) activityDelegate
								.objectModel().selectedItem();
						curItem.setOriginalImage(((BitmapDrawable) maskView
								.getDrawable()).getBitmap());
					}

					activityDelegate.objectModel().removeLastObject();
					activityDelegate.objectModel()
							.setViewsVisibility(View.VISIBLE);
					// Clearing e makes onEntry skip it; an event other than Ok or Cancel is
					// reposted in the else branch and runs after this one.
					e.setEvent(QEventType.None);

				} else {
					activityDelegate.objectModel().removeLastObject();
					activityDelegate.objectModel()
							.setViewsVisibility(View.VISIBLE);

					postEvent(new QEvent(e.type()));
					e.setEvent(QEventType.None);
				}
				activityDelegate.objectModel().setViewsVisibility(
						View.VISIBLE);
			}

			// Free-cut mode closes like the mask mode, but the sticker changes only when the view
			// reports a cut, and the middle bar returns to trim mode.
			if (QEventType.ClippingPathFreeCutTap == _subState) {
				_subState = QEventType.None;
				activityDelegate.topBar
						.setTopbarMode(ParamDefineClass.TopToolbarMode.TopOKOnlyMode);
				activityDelegate.middleBar
						.setMiddleBarMode(ParamDefineClass.MiddleBarMode.MiddleTrimMode);
				if (e.type() == QEventType.Ok || e.type() == QEventType.Cancel) {
					if (e.type() == QEventType.Ok) {
						FreeClippingView maskView = (FreeClippingView) activityDelegate
								.objectModel().lastObject();
						if (maskView.isDirty()) {
							Bitmap result = maskView.freeClippedBitmap();
							AttritubeInterface curItem = (AttritubeInterface) activityDelegate
									.objectModel().selectedItem();
							curItem.setOriginalImage(result);
						}
					}
					activityDelegate.objectModel().removeLastObject();
					activityDelegate.objectModel()
							.setViewsVisibility(View.VISIBLE);
					e.setEvent(QEventType.None);

				} else {
					activityDelegate.objectModel().removeLastObject();
					activityDelegate.objectModel()
							.setViewsVisibility(View.VISIBLE);

					postEvent(new QEvent(e.type()));
					e.setEvent(QEventType.None);
					return;
				}
			}
			// Erase mode closes the same way, and erasedBitmap is taken only when the view reports
			// changes.
			if (QEventType.ClippingPathEraseTap == _subState) {
				_subState = QEventType.None;
				activityDelegate.topBar
						.setTopbarMode(ParamDefineClass.TopToolbarMode.TopOKOnlyMode);
				activityDelegate.middleBar
						.setMiddleBarMode(ParamDefineClass.MiddleBarMode.MiddleTrimMode);
				if (e.type() == QEventType.Ok || e.type() == QEventType.Cancel) {
					if (e.type() == QEventType.Ok) {
						ErasableView eView = (ErasableView) activityDelegate
								.objectModel().lastObject();
						if (eView.isDirty()) {
							Bitmap result = eView.erasedBitmap();
							AttritubeInterface curItem = (AttritubeInterface) activityDelegate
									.objectModel().selectedItem();
							curItem.setOriginalImage(result);
						}
					}
					activityDelegate.objectModel().removeLastObject();
					activityDelegate.objectModel()
							.setViewsVisibility(View.VISIBLE);
					e.setEvent(QEventType.None);

				} else {
					activityDelegate.objectModel().removeLastObject();
					activityDelegate.objectModel()
							.setViewsVisibility(View.VISIBLE);

					postEvent(new QEvent(e.type()));
					e.setEvent(QEventType.None);
					return;
				}
			}

			// Ok keeps the clone made in this mode and any other event discards it; either way
			// clone gestures are switched off afterwards.
			if (QEventType.LiveClone == _subState) {
				_subState = QEventType.None;
				activityDelegate.topBar
						.setTopbarMode(ParamDefineClass.TopToolbarMode.TopOKOnlyMode);
				activityDelegate.middleBar
						.setMiddleBarMode(ParamDefineClass.MiddleBarMode.MiddleLiveMode);
				if (e.type() == QEventType.Ok || e.type() == QEventType.Cancel) {
					if (e.type() == QEventType.Ok) {
						activityDelegate.objectModel().transferClonedObject();
					} else {
						activityDelegate.objectModel().removeClonedObject();
					}
					e.setEvent(QEventType.None);
				} else {
					activityDelegate.objectModel().removeClonedObject();

					postEvent(new QEvent(e.type()));
					e.setEvent(QEventType.None);
				}
				activityDelegate.gestureView().setCloneEnabled(false);

			}

			// Magic-wand Ok takes whatever bitmap the wand view currently shows, with no dirty
			// check.
			if (QEventType.ClippingPathMagicWandTap == _subState) {
				_subState = QEventType.None;
				activityDelegate.topBar
						.setTopbarMode(ParamDefineClass.TopToolbarMode.TopOKOnlyMode);
				activityDelegate.middleBar
						.setMiddleBarMode(ParamDefineClass.MiddleBarMode.MiddleTrimMode);
				if (e.type() == QEventType.Ok || e.type() == QEventType.Cancel) {
					if (e.type() == QEventType.Ok) {
						MagicWandView mwView = (MagicWandView) activityDelegate
								.objectModel().lastObject();
						Bitmap result = ((BitmapDrawable) mwView.getDrawable())
								.getBitmap();
						AttritubeInterface curItem = (AttritubeInterface) activityDelegate
								.objectModel().selectedItem();
						curItem.setOriginalImage(result);
					}

					activityDelegate.objectModel().removeLastObject();
					activityDelegate.objectModel()
							.setViewsVisibility(View.VISIBLE);
					e.setEvent(QEventType.None);

				} else {
					activityDelegate.objectModel().removeLastObject();
					activityDelegate.objectModel()
							.setViewsVisibility(View.VISIBLE);

					postEvent(new QEvent(e.type()));
					e.setEvent(QEventType.None);
					return;
				}
			}

		}
	}

	/**
	 * Handles events that act at once. With no sub-mode open these are toolbar, camera, filter,
	 * sticker and share actions; inside a sub-mode they are only edits such as Undo, colour or
	 * size. Returns true when it consumed the event, and false makes processEvent run onExit and
	 * onEntry.
	 */
	Boolean reactTargetlessEvent(QEvent e) {
		if (_subState == QEventType.None) {
			// Moves the selected sticker to the end of the object model by removing and appending
			// it, then selects it again.
			if (QEventType.TopStamp == e.type()) {
				View curItem = activityDelegate.objectModel().selectedItem();
				if (curItem != null) {
					activityDelegate.objectModel().remove(curItem);
					activityDelegate.objectModel().append(curItem);
					activityDelegate.objectModel().setSelectedItem(curItem);
				}
				return true;
			} else if (QEventType.Recapture == e.type()) {
				activityDelegate.topBar
						.setTopbarMode(ParamDefineClass.TopToolbarMode.TopFlashlightMode);
				_topToolBarMode = activityDelegate.topBar.currentMode();
				activityDelegate.bottomBar
						.setBottomBarMode(ParamDefineClass.BottomToolbarMode.BottomCameraMode);
				_bgView.setImageDrawable(null);
				_captureState = QEventType.Capture;
				
				activityDelegate.drawer.setVisibility(View.VISIBLE);
                activityDelegate.middleBar.setVisibility(View.INVISIBLE);
                activityDelegate.showMiddleBox(true);
                GLSurfaceView view = activityDelegate.cameraView();
                view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
               	if (activityDelegate.camera().mCameraInstance != null) // null: the camera is in use elsewhere
               		activityDelegate.camera().mCameraInstance.startPreview();
				return true;
			} else if (QEventType.FlashLight == e.type() && activityDelegate.mCamera.cameraDirection() == Camera.CameraInfo.CAMERA_FACING_BACK && activityDelegate.mCamera.mCameraInstance != null) {
				Camera.Parameters params = activityDelegate.mCamera.mCameraInstance.getParameters();
		        if (Camera.Parameters.FLASH_MODE_ON.equals(params.getFlashMode())) {
		            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); 
		            activityDelegate.topBar.setFlashLightIconOn(false);
		    	} else if (params.getFlashMode() != null) { // null: this camera has no flash
		            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
		            activityDelegate.topBar.setFlashLightIconOn(true);
		        }
		        // Camera.getParameters returns a copy, so the new flash mode takes effect only
		        // when written back here.
		        activityDelegate.mCamera.mCameraInstance.setParameters(params);
			}
			// More and Filter close the drawer and bring the middle bar to the front in the
			// matching mode.
			if (QEventType.More == e.type()) {
				activityDelegate.drawer.closeDrawer();
				activityDelegate.middleBar
						.setMiddleBarMode(ParamDefineClass.MiddleBarMode.MiddleMoreMode);
				activityDelegate.middleBar.bringToFront();
				activityDelegate.bottomBar.hideHiddenPanel();
				return true;
			} else if (QEventType.TrimTap == e.type()) {
				activityDelegate.middleBar
						.setMiddleBarMode(ParamDefineClass.MiddleBarMode.MiddleTrimMode);
				return true;
			} else if (QEventType.Filter == e.type() ){
				activityDelegate.drawer.closeDrawer();
				activityDelegate.middleBar
						.setMiddleBarMode(ParamDefineClass.MiddleBarMode.MiddleFilterMode);
				activityDelegate.middleBar.bringToFront();
				activityDelegate.bottomBar.hideHiddenPanel();
				return true;
			} else if (QEventType.Explore == e.type()) {
				// Opens the explore screen for a result with code REQUEST_SEARCH_KEYWORD, passing
				// the fixed channel name below.
				Intent intent = new Intent(activityDelegate, Explore.class);

				// passing channel name to explore screen
				Bundle bundle = new Bundle();
				String channelName = "name";
				bundle.putString("channelName", channelName);
				intent.putExtras(bundle);

				activityDelegate.startActivityForResult(
						intent, REQUEST_SEARCH_KEYWORD);
				return true;
			} else if (QEventType.Capture == e.type() ) {
				activityDelegate.onButtonCapture();
				return true;
			} else if (QEventType.Share == e.type() ) {
				// Shares the file saved by the last Next; the path stays null until Next has saved
				// an image.
				activityDelegate.share("Wikimagic", _compositeImageFilePath, "created by Wikimagic");
				return true;
			} else if (QEventType.Next == e.type()) {
				// Next composes the final picture. Borders are turned off and a watermark is added
				// to the frame. On a 10 ms timer, the frame is drawn into a square bitmap, saved
				// and shown as the background, while all stickers are removed.
				AttritubeInterface curSticker = (AttritubeInterface) activityDelegate
						.objectModel().selectedItem();
				if (curSticker != null)
					curSticker.showBorder(false);

				final FrameLayout gpulayout = ((FrameLayout) activityDelegate
						.findViewById(R.id.gpuImageParentFrame));
				
				// Square bitmap of screenWidth by screenWidth; the frame is drawn into it from its
				// top-left, so only that square of the frame is kept.
				_compositeImageBitmap = Bitmap.createBitmap(activityDelegate.screenWidth, activityDelegate.screenWidth,
						Bitmap.Config.ARGB_8888);

				final ImageView watermark = new ImageView(
						context);
				watermark.setImageBitmap(BitmapFactory
						.decodeResource(context.getResources(), R.drawable.watermark));

				// Watermark size and bottom-right placement: for screenWidth 1080, ww = (int)(1080
				// / 4.27) = 252 and wh = (int)(1080 / 21.33) = 50, placed at (828, 1030) so its
				// corner meets the square's.
				int ww=(int)((double)activityDelegate.screenWidth/4.27);
				int wh=(int)((double)activityDelegate.screenWidth/21.33);
				
				watermark.setLayoutParams(getLayoutParams(activityDelegate.screenWidth-ww, activityDelegate.screenWidth-wh, ww, wh));

				gpulayout.addView(watermark);

				// Timer runs its task on its own thread; the task cancels the timer so that thread
				// ends, then posts the drawing to the UI thread, where view drawing and removal
				// must happen.
				final Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					public void run() {
						timer.cancel();
						activityDelegate.runOnUiThread(new Runnable() {
							public void run() {
								Canvas c = new Canvas(_compositeImageBitmap);
								gpulayout.draw(c);
								// The watermark is removed right after drawing, so it appears only
								// in the saved bitmap.
								gpulayout.removeView(watermark);

								// Saving happens on the UI thread, and a failed save leaves the
								// path null for Share.
								_compositeImageFilePath = saveBitmapToDisk(_compositeImageBitmap);
								activityDelegate.objectModel().setSelectedItem(null);
                                activityDelegate.switchTopToolBar(true);
                                activityDelegate.setBackgroundImage(_compositeImageBitmap);
								activityDelegate.objectModel().removeAll();
								activityDelegate.bottomBar
										.setBottomBarMode(ParamDefineClass.BottomToolbarMode.BottomRecaptureMode);
								activityDelegate.middleBar
										.setMiddleBarMode(ParamDefineClass.MiddleBarMode.Share);
								activityDelegate.showMiddleBox(false);
								activityDelegate.drawer.setVisibility(View.INVISIBLE);
							}
						});
					}
				};
				timer.schedule(task, 10);

				return true;
			} else if (QEventType.NaturalizeTap == e.type()) {
				// Builds four previews from curSticker.image(120) for the naturalize bar, in this
				// order: the plain image, brightness 0.5, opacity 0.5 and a contour drawing. A
				// selected sticker is required.
				AttritubeInterface curSticker = (AttritubeInterface) activityDelegate
						.objectModel().selectedItem();

				Bitmap smallImage = curSticker.image(120);
				ArrayList<Bitmap> BmpList = new ArrayList<Bitmap>();
				BmpList.add(smallImage);
				BmpList.add(MBimageProcess.setBrightness(smallImage,
						(float) 0.5));

				BmpList.add(MBimageProcess.setOpacity(smallImage,
						(float) 0.5));
				BmpList.add(MBimageProcess.drawContour(smallImage));

				activityDelegate.middleBar
						.setMiddleBarMode(ParamDefineClass.MiddleBarMode.MiddleNaturalizeMode,
								BmpList);

				return true;
			} else if (QEventType.Roll == e.type()) {
				activityDelegate.popupMenuView.setVisibility(View.VISIBLE);
				return true;
			}else if (QEventType.RollPopupSelectorAsBkgTap == e.type()
					|| QEventType.RollPopupSelectorAsStickerTap == e.type()){
				// Either choice opens the system image picker for any image type with request code
				// REQUEST_PICK_IMAGE.
				if(QEventType.RollPopupSelectorAsBkgTap == e.type()){
		            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		            photoPickerIntent.setType("image/*");
		            activityDelegate.startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
				}else{
					 Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			            photoPickerIntent.setType("image/*");
			            activityDelegate.startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
				}
				return true;
			} else if (QEventType.LiveTap == e.type()) {
				activityDelegate.middleBar
						.setMiddleBarMode(ParamDefineClass.MiddleBarMode.MiddleLiveMode);
				return true;
			} else if (QEventType.SetFilter == e.type()) {
				QEventWithParameters eventWithParam = (QEventWithParameters) e;

				// While capturing, the filter goes to the live camera and is remembered. Otherwise
				// a temporary sticker filters the background image and the result is shown in
				// _bgView. Both paths then filter every object in the model too.
				if(_captureState == QEventType.Capture){
					_currentFilterEvent = eventWithParam;
					activityDelegate.switchFilterTo(eventWithParam.createFilter());
				}
				else
				{
					 StickerImageView sticker = new StickerImageView(context,activityDelegate);
					 sticker.setImageBitmap(activityDelegate.backgroundImage());
					 sticker.imageByFilteringImage(eventWithParam.createFilter());
					 _bgView.setImageDrawable(sticker.getDrawable());
				}
				activityDelegate.objectModel().imageByFilteringImage(eventWithParam.createFilter());
				
				
				return true;
			} else if (QEventType.SetNaturalizeFilter == e.type()) {
				QEventWithParameters eventWithParam = (QEventWithParameters) e;
				AttritubeInterface curSticker = (AttritubeInterface) activityDelegate
						.objectModel().selectedItem();

				// With no naturalize filter, the selected item instead shows
				// MBimageProcess.drawContour of its original image.
				if (eventWithParam.createFilterForNaturalize() != null)
					curSticker.imageByFilteringImage(eventWithParam
							.createFilterForNaturalize());
				else {
					Bitmap srcB = curSticker
							.originalImage();
					AttritubeInterface curItem = (AttritubeInterface) activityDelegate
							.objectModel().selectedItem();
					ImageView iv = (ImageView) curItem;
					iv.setImageBitmap(MBimageProcess.drawContour(srcB));
				}

				return true;
			} else if (QEventType.RotationTap == e.type()) {
				activityDelegate.middleBar
						.setMiddleBarMode(ParamDefineClass.MiddleBarMode.MiddleRotateMode);
				return true;
			} else if (QEventType.RotateHorizontalFlip == e.type()
					|| QEventType.RotateVecticalFlip == e.type()
					|| QEventType.RotateLeft == e.type()
					|| QEventType.RotateRight == e.type()) {
				
				// Flips act on the selected sticker; RotateLeft turns it by -90 and RotateRight by
				// 90.
				AttritubeInterface curView = (AttritubeInterface) activityDelegate
						.objectModel().selectedItem();

				if (QEventType.RotateHorizontalFlip == e.type()) 
				curView.flipHorizontal();
				else if (QEventType.RotateVecticalFlip == e.type()) 
				curView.flipVertical();
				else if (QEventType.RotateLeft == e.type()) 
				curView.rotateImage(-90);
				else curView.rotateImage(90);
				
				return true;
			} else if (QEventType.AddStampTap == e.type()) {
				QEventWithParameters eventPar = (QEventWithParameters) e;
				// New stamps are a square half the screen width across, offset by a quarter: 540
				// by 540 at (270, 270) for width 1080, which centres them in the top square.
				StickerNetworkImageView _rootView = new StickerNetworkImageView(
						context, eventPar.bitmap(),
						(JSONObject) eventPar.getFirstObject());
				_rootView.setLayoutParams(getLayoutParams(0, 0,
						activityDelegate.screenWidth / 2, activityDelegate.screenWidth / 2));
				_rootView.setX(activityDelegate.screenWidth / 4);
				_rootView.setY(activityDelegate.screenWidth / 4);
				activityDelegate.objectModel().append(_rootView);
				JSONObject stickerInfo = (JSONObject) eventPar
						.getFirstObject();
				// Stickers whose JSON has an id are reported as used; others are reported as user
				// selections and their orig-URL is shown, with a missing key only logging a
				// JSONException.
				if (stickerInfo.has("id"))
					JSONClass.submitUsedSticker(activityDelegate, stickerInfo);
				else {
					JSONClass.submitUserSelectdResult(activityDelegate,
							stickerInfo, activityDelegate.screenWidth, activityDelegate.screenHeight);
					try {
						activityDelegate.showURL(stickerInfo.getString("orig-URL"));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			
				return true;
			} else if (QEventType.SetBrightness == e.type()) {
				return true;
			} else if (QEventType.SetOpacity == e.type()) {
				return true;
			} else if (QEventType.NaturalizeOriginal == e.type()) {
				return true;
			} else if (QEventType.DeleteStamp == e.type()) {
				// Removes the selected sticker if there is one; the event is consumed either way.
				View curItem = activityDelegate.objectModel().selectedItem();
				if (curItem != null) {
					activityDelegate.objectModel().remove(curItem);
                    activityDelegate.switchTopToolBar(true);
				}
				return true;
			} 
			else if (QEventType.Close == e.type()) {
				// Close hides the middle bar, closes the drawer, moves the search box up and
				// forces the soft keyboard open on its search field.
				activityDelegate.middleBar.setVisibility(View.INVISIBLE) ;
				activityDelegate.middleBar.bringToFront();
				activityDelegate.drawer.closeDrawer();
				activityDelegate._googleSearchUI.middleBoxMoveUp();
				activityDelegate._googleSearchUI.searchField.requestFocus();
				InputMethodManager imm = (InputMethodManager) activityDelegate.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
				
				return true;
			} else if (QEventType.CameraSwitch == e.type()) {
				activityDelegate.camera().switchCamera();
				return true;
			} else if (QEventType.Timer == e.type()) {
				activityDelegate.shiftCoundDownTime();
				return true;
			} else if (QEventType.MoreClearAll == e.type()) {
				activityDelegate.objectModel().removeAll();
                activityDelegate.switchTopToolBar(true);
				return true;
			} else if (QEventType.EditStamp == e.type()) {
				// Only an editable image sticker can be edited; for anything else, or with no
				// selection, the event is consumed with no change.
				AttritubeInterface curSticker = (AttritubeInterface) activityDelegate
						.objectModel().selectedItem();
				if (curSticker != null && curSticker.type() == StickerType.Image
						&& curSticker.isEditable()) {
					curSticker.setOriginalImage();
					// Saved before the top bar is switched below.
					_topToolBarMode = activityDelegate.topBar.currentMode();
					activityDelegate.bottomBar
							.setBottomBarMode(ParamDefineClass.BottomToolbarMode.BottomStampEditMode);
					activityDelegate.middleBar.bringToFront();
					activityDelegate.objectModel()
							.setUnselectedStickersEnabled(false);

					// With a drawer, the editor opens on the naturalize tools (second bottom
					// button), and otherwise on trim (first button); the posted tap opens that
					// tool after this event finishes.
					if (activityDelegate.drawer != null) {
						activityDelegate.topBar
								.setTopbarMode(ParamDefineClass.TopToolbarMode.TopOKOnlyMode);
						activityDelegate.drawer
								.setVisibility(View.INVISIBLE);
						activityDelegate.bottomBar
								.highlightEffectOfBottomToolbar(activityDelegate.bottomBar
										.getButtonList().get(1));
						postEvent(new QEvent(QEventType.NaturalizeTap));
					} else {
						activityDelegate.topBar
								.setTopbarMode(ParamDefineClass.TopToolbarMode.TopCancelNextMode);
						activityDelegate.bottomBar
								.highlightEffectOfBottomToolbar(activityDelegate.bottomBar
										.getButtonList().get(0));
						postEvent(new QEvent(QEventType.TrimTap));
					}
					activityDelegate.switchTopToolBar(true);

				}
				return true;
			}

		} else {
			// Inside a sub-mode only the edits below are handled here; everything else returns
			// false and goes to onExit.
			if (QEventType.MoreText == _subState) {
				if (QEventType.Undo == e.type()) {
					EditText editText = activityDelegate.getEditText();
					// Undo clears the whole text, not just the last change.
					editText.setText("");
					return true;
				} else if (QEventType.SetColor == e.type()) {
					EditText editText = activityDelegate.getEditText();
					editText.setTextColor(((QEventWithParameters) e)
							.getIntValue());
					return true;
				} else if (QEventType.SetFont == e.type()) {
					Typeface tf = (Typeface) ((QEventWithParameters) e)
							.getFirstObject();
					EditText editText = activityDelegate.getEditText();
					editText.setTypeface(tf);
					return true;
				} else if (QEventType.MoreTextCustomize == e.type()) {
					// Customize locks the field. With text it switches to the text styling bars;
					// with none it posts Cancel, which onExit then handles while still in text
					// mode, leaving it.
					EditText editText = activityDelegate.getEditText();
					editText.setEnabled(false);

					if (editText.length() > 0) {
						activityDelegate.middleBar
								.setMiddleBarMode(ParamDefineClass.MiddleBarMode.MiddleMoreTextMode);
						activityDelegate.rightBar
								.setMode(ParamDefineClass.RightBarMode.RightBlankMode);
						activityDelegate.topBar
								.setTopbarMode(ParamDefineClass.TopToolbarMode.TopOKOnlyMode);
					} else {
						activityDelegate.middleBar
								.setMiddleBarMode(ParamDefineClass.MiddleBarMode.MiddleMoreMode);
						postEvent(new QEvent(QEventType.Cancel));

					}
					return true;
				}

			}
			if (QEventType.MoreDraw == _subState) {
				// Undo clears every stroke: the drawing view is replaced by a fresh one that keeps
				// the old point size and colour.
				if (QEventType.Undo == e.type()) {
					FingerDrawView oldDrawView = (FingerDrawView) activityDelegate
							.objectModel().lastObject();

					activityDelegate.objectModel().removeLastObject();
					FingerDrawView drawView = new FingerDrawView(context);

					drawView.setPointSize(oldDrawView.getPointSize());
					drawView.setColor(oldDrawView.getColor());

					activityDelegate.objectModel().appendFullCameraView(
							drawView);

					return true;
				} else if (QEventType.SetSliderDrawSize == e.type()) {
					FingerDrawView drawView = (FingerDrawView) activityDelegate
							.objectModel().lastObject();
					// The slider value is doubled, so 5 gives a point size of 10.
					drawView.setPointSize(2 * ((QEventWithParameters) e)
							.getFloatValue());
					return true;
				} else if (QEventType.SetColor == e.type()) {
					FingerDrawView drawView = (FingerDrawView) activityDelegate
							.objectModel().lastObject();
					drawView.setColor(((QEventWithParameters) e).getIntValue());
					return true;
				}
			}
			// Undo in the shape modes is consumed with no change, so it does not close the mode in
			// onExit.
			if (QEventType.ClippingPathShapeStar == _subState) {
				if (QEventType.Undo == e.type()) {
					return true;
				}
			}
			// Undo restarts free-cut: the overlay is dropped and _subState reset, and the posted
			// tap makes onEntry build a fresh overlay from the selected sticker.
			if (QEventType.ClippingPathFreeCutTap == _subState) {
				if (QEventType.Undo == e.type()) {
					activityDelegate.objectModel().removeLastObject();
					_subState = QEventType.None;
					postEvent(new QEvent(QEventType.ClippingPathFreeCutTap));

					return true;
				}
			}
			if (QEventType.ClippingPathEraseTap == _subState) {
				if (QEventType.Undo == e.type()) {
					activityDelegate.objectModel().removeLastObject();
					_subState = QEventType.None;
					postEvent(new QEvent(QEventType.ClippingPathEraseTap));
					return true;
				} else if (QEventType.SetEraserPointSize == e.type()) {
					ErasableView erasableView = (ErasableView) activityDelegate
							.objectModel().lastObject();
					erasableView.setPointSize(((QEventWithParameters) e)
							.getFloatValue());
					return true;
				}
			}
			if (QEventType.LiveClone == _subState) {
				if (QEventType.Undo == e.type()) {
					activityDelegate.objectModel().removeClonedObject();
					return true;
				}
			}
			if (QEventType.ClippingPathShapeStar == _subState
					|| QEventType.ClippingPathShapeHeart == _subState) {
				if (QEventType.Undo == e.type()) {
					return true;
				}
			}
			// Undo restores the wand view's original image instead of leaving the mode.
			if (QEventType.ClippingPathMagicWandTap == _subState) {
				if (QEventType.Undo == e.type()) {
					((MagicWandView) activityDelegate.objectModel()
							.lastObject()).showOriginalImage();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Opens a sub-mode or finishes a toolbar action for e. It runs after onExit and does nothing
	 * while a sub-mode is still open or when e was cleared to None.
	 */
	public void onEntry(QEvent e) {
		if (_subState == QEventType.None && QEventType.None != e.type()) {
			// Cancel and Ok arrive here after onExit has closed any mode; Ok also restores the
			// bars, re-enables all stickers and clears the selection.
			if (QEventType.Cancel == e.type()) {
				activityDelegate.topBar.return2PreviousState();

			} else if (QEventType.Ok == e.type()) {
				activityDelegate.topBar.return2PreviousState();
				activityDelegate.bottomBar.return2PreviousState();
				activityDelegate.rightBar.setVisibility(View.VISIBLE);
				activityDelegate.middleBar
						.setMiddleBarMode(ParamDefineClass.MiddleBarMode.MiddleBlankMode);
				activityDelegate.objectModel()
						.setUnselectedStickersEnabled(true);
				activityDelegate.drawer.setVisibility(View.VISIBLE);
				activityDelegate.objectModel().setSelectedItem(null);
                activityDelegate.switchTopToolBar(true);

			} else if (QEventType.MoreText == e.type()) {
				activityDelegate.topBar
						.setTopbarMode(ParamDefineClass.TopToolbarMode.TopFontEditMode);
				activityDelegate.middleBar
						.setMiddleBarMode(ParamDefineClass.MiddleBarMode.MiddleBlankMode);
				activityDelegate.drawer.setVisibility(View.INVISIBLE);
				activityDelegate.addTextViewOnToGPUImageParentFrame();
				_subState = QEventType.MoreText;
			}else if(QEventType.MoreAbout == e.type()){
				Intent intent = new Intent(activityDelegate, TutorialPage.class);
				activityDelegate.startActivity(intent);
			}
			// Draw mode hides the stickers and lays a full-size FingerDrawView over the camera
			// view; it stays the last object until onExit removes it.
			if (QEventType.MoreDraw == e.type()) {
				activityDelegate.objectModel().setViewsVisibility(View.INVISIBLE);
				activityDelegate.topBar.setVisibility(View.VISIBLE);
				activityDelegate.topBar
						.setTopbarMode(ParamDefineClass.TopToolbarMode.TopOKMode);
				activityDelegate.rightBar.setVisibility(View.INVISIBLE);
				activityDelegate.middleBar
						.setMiddleBarMode(ParamDefineClass.MiddleBarMode.MiddleMoreDrawMode);
				FingerDrawView drawView = new FingerDrawView(context);
				activityDelegate.objectModel().appendFullCameraView(
						drawView);
				_subState = QEventType.MoreDraw;
				activityDelegate.drawer.setVisibility(View.INVISIBLE);
				activityDelegate.showMiddleBox(false);
			}
			else if (QEventType.ClippingPathShapeStar == e.type()) {
				// Star and heart masks scale the shape bitmap by screenWidth with
				// MBimageProcess.image and show the selected sticker's bitmap through it in a full
				// camera-size MaskImage. They require a selected ImageView holding a
				// BitmapDrawable.
				_subState = QEventType.ClippingPathShapeStar;
				activityDelegate.objectModel().setViewsVisibility(
						View.INVISIBLE);
				ImageView curSticker = (ImageView) activityDelegate
						.objectModel().selectedItem();
				MaskImage maskView = new MaskImage(context);

				Bitmap star = MBimageProcess.image(BitmapFactory
						.decodeResource(activityDelegate.getResources(),
								R.drawable.star), activityDelegate.screenWidth);
				maskView.setMaskImage(star);
				maskView.setImageBitmap(((BitmapDrawable) curSticker
						.getDrawable()).getBitmap());

				activityDelegate.objectModel().appendFullCameraView(maskView);
				activityDelegate.topBar
						.setTopbarMode(ParamDefineClass.TopToolbarMode.TopOKMode);
			} else if (QEventType.ClippingPathShapeHeart == e.type()) {
				_subState = QEventType.ClippingPathShapeHeart;
				activityDelegate.objectModel().setViewsVisibility(
						View.INVISIBLE);
				ImageView curSticker = (ImageView) activityDelegate
						.objectModel().selectedItem();
				MaskImage maskView = new MaskImage(context);

				Bitmap heart = MBimageProcess.image(BitmapFactory
						.decodeResource(activityDelegate.getResources(),
								R.drawable.heart), activityDelegate.screenWidth);
				maskView.setMaskImage(heart);
				maskView.setImageBitmap(((BitmapDrawable) curSticker
						.getDrawable()).getBitmap());

				activityDelegate.objectModel().appendFullCameraView(maskView);
				activityDelegate.topBar
						.setTopbarMode(ParamDefineClass.TopToolbarMode.TopOKMode);
			} else if (QEventType.ClippingPathFreeCutTap == e.type()) {
				// Free-cut and erase work on the selected sticker's bitmap scaled by screenWidth,
				// in a screenWidth-square view appended as the last object, where onExit expects
				// to find it.
				_subState = QEventType.ClippingPathFreeCutTap;
				activityDelegate.objectModel().setViewsVisibility(
						View.INVISIBLE);
				ImageView sticker = (ImageView) activityDelegate
						.objectModel().selectedItem();
				Bitmap fullScreenBitmap = MBimageProcess.image(
						((BitmapDrawable) sticker.getDrawable()).getBitmap(),
						activityDelegate.screenWidth);
				FreeClippingView eview = new FreeClippingView(context,fullScreenBitmap);
				eview.setLayoutParams(getLayoutParams(0, 0, activityDelegate.screenWidth, activityDelegate.screenWidth));
				activityDelegate.objectModel().append(eview);
				activityDelegate.topBar
						.setTopbarMode(ParamDefineClass.TopToolbarMode.TopOKMode);
			} else if (QEventType.ClippingPathEraseTap == e.type()) {
				_subState = QEventType.ClippingPathEraseTap;
				activityDelegate.objectModel().setViewsVisibility(
						View.INVISIBLE);
				activityDelegate.middleBar
						.setMiddleBarMode(ParamDefineClass.MiddleBarMode.MiddleEraserMode);
				ImageView sticker = (ImageView) activityDelegate
						.objectModel().selectedItem();
				Bitmap fullScreenBitmap = MBimageProcess.image(
						((BitmapDrawable) sticker.getDrawable()).getBitmap(),
						activityDelegate.screenWidth);
				ErasableView eview = new ErasableView(context,fullScreenBitmap);
				eview.setLayoutParams(getLayoutParams(0, 0, activityDelegate.screenWidth, activityDelegate.screenWidth));
				activityDelegate.objectModel().append(eview);
				activityDelegate.topBar
						.setTopbarMode(ParamDefineClass.TopToolbarMode.TopOKMode);
				// Queued, so it runs after this entry, when _subState is already
				// ClippingPathEraseTap and reactTargetlessEvent sets the eraser to size 2.
				postEvent(new QEventWithParameters(
						context,QEventType.SetEraserPointSize,2));
			} else if (QEventType.LiveClone == e.type()) {
				_subState = QEventType.LiveClone;

				activityDelegate.middleBar
						.setMiddleBarMode(ParamDefineClass.MiddleBarMode.MiddleLiveCloneMode);
				activityDelegate.topBar
						.setTopbarMode(ParamDefineClass.TopToolbarMode.TopOKMode);

				// Clone mode adds no overlay; it only turns on cloning in the gesture view, and
				// onExit turns it off again.
				activityDelegate.gestureView().setCloneEnabled(true);

			} else if (QEventType.ClippingPathMagicWandTap == e.type()) {
				_subState = QEventType.ClippingPathMagicWandTap;
				activityDelegate.objectModel().setViewsVisibility(
						View.INVISIBLE);
				ImageView curSticker = (ImageView) activityDelegate
						.objectModel().selectedItem();
				// The wand view gets the sticker's bitmap unscaled, unlike the free-cut and erase
				// views.
				MagicWandView mwview = new MagicWandView(context, ((BitmapDrawable)curSticker.getDrawable()).getBitmap());
				mwview.setLayoutParams(getLayoutParams(0, 0, activityDelegate.screenWidth, activityDelegate.screenWidth));
				activityDelegate.objectModel().append(mwview);
				activityDelegate.topBar
						.setTopbarMode(ParamDefineClass.TopToolbarMode.TopOKMode);
				activityDelegate.middleBar
						.setMiddleBarMode(ParamDefineClass.MiddleBarMode.MiddleMagicWand);
			}
		}
	}

	/**
	 * Entry point for every event: it records the event, skips one with a null type, and tries the
	 * immediate handlers first, then the exit and entry pair.
	 */
	public void processEvent(QEvent e) {
		// Throwing here signals that setActivityDelegate was not called.
		if (activityDelegate == null) {
			throw new NullPointerException("machine activityDelegate null.");
		}
		_currentEvent = e;
		
		if(e.type() == null) return;

		if (!reactTargetlessEvent(e)) {
			onExit(e);
			onEntry(e);
		}

		// Events posted while handling this one are processed afterwards
		if (_eventQueue.size() > 0) {
			// Only the head is taken here, and the recursive call takes the next, so the queue
			// empties in posting order with one level of recursion per queued event. An event with
			// a null type returns before this point, leaving any queued events until the next
			// call.
			QEvent event = _eventQueue.get(0);
			_eventQueue.remove(0);
			processEvent(event);
		}
	}

	/**
	 * Shares the value 1 with REQUEST_PICK_IMAGE.
	 */
	public static final int REQUEST_CODE_GALLERY = 1;
	/**
	 * Request codes for startActivityForResult; the activity receives them back with the picker or
	 * explore-screen result.
	 */
	private static final int REQUEST_PICK_IMAGE = 1;
	private static final int REQUEST_SEARCH_KEYWORD = 2;
	private Context context;

	
	/**
	 * Path of the JPEG saved by the last Next, or null when none was saved.
	 */
	private String _compositeImageFilePath;
	
	private Bitmap _compositeImageBitmap;
	
	/**
	 * Writes bitmap as a JPEG at quality 90 into a folder under the public DCIM directory and
	 * returns its absolute path. Returns null for a null or recycled bitmap, when the folder
	 * cannot be created, or when writing fails.
	 */
	public String saveBitmapToDisk(Bitmap bitmap) {
		if(bitmap == null || bitmap.isRecycled())
			return null;
		
		String fullPath = null;
		// Appending the folder name to the DCIM path string, with an empty child name, yields the
		// folder itself.
		File storagePath = new File(
	            Environment.getExternalStoragePublicDirectory(
	                    Environment.DIRECTORY_DCIM
	                    ) + "/Wikimagic/",
	            			"");
	 
	    // Create the storage directory if it does not exist
	    if (!storagePath.exists() && !storagePath.mkdirs()) {
	    	return null;
	    }
	 
	    // Create a media file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    File mediaFile = new File(storagePath, "IMG_"+ timeStamp + ".jpg");
	    	
		FileOutputStream out = null;
        try {
               out = new FileOutputStream(mediaFile);
               bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
               out.close();
        } catch (Exception e) {
               return null;
        }
	        
		// Asks the media scanner to index the new file so gallery apps can list it; the scan runs
		// asynchronously with no callback.
		MediaScannerConnection.scanFile(context,
				new String[] { mediaFile.toString() }, null, null);

		fullPath = mediaFile.getAbsolutePath();
		return fullPath;
	}

	/**
	 * Builds FrameLayout params of size w by h placed at (x, y) through the left and top margins,
	 * e.g. (828, 1030, 252, 50) for the watermark.
	 */
	private FrameLayout.LayoutParams getLayoutParams(int x, int y, int w, int h){		
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(w, h);
		p.setMargins(x, y, 0, 0);
		return p;
	}
}
