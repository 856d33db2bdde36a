/*
 * An Android activity that shows a live camera preview through GPUImage on a GL surface, stacks
 * toolbars, a drawer, a popup menu and a search UI over it, and turns captured or picked photos
 * into either a square background image or stickers appended to an ObjectModel. onCreate builds
 * the views and helpers, and then onResume and onPause open and release the camera through the
 * inner CameraLoader, which sizes the preview and hands the camera to GPUImage. A shot runs
 * cameraCapture, then takePicture, then onPictureTaken, which saves the JPEG, reads its EXIF
 * rotation, downsamples it and routes it by the editor mode. An optional countdown, driven by a
 * Handler, can delay the shot, and receiveEvent passes events to an EventProcessClass. Screen
 * size, density and the long-screen flag are published as static fields on ParamDefineClass.
 */
package com.SolleTo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.ShareActionProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.SolleTo.image.MBimageProcess;
import com.SolleTo.kernel.ParamDefineClass;
import com.SolleTo.kernel.QEvent;
import com.SolleTo.kernel.QEventType;
import com.SolleTo.sticker.ObjectModel;
import com.SolleTo.ui.BottomToolbar;
import com.SolleTo.ui.DrawerView;
import com.SolleTo.ui.EventProcessClass;
import com.SolleTo.ui.GestureLayout;
import com.SolleTo.ui.GoogleSearchUI;
import com.SolleTo.ui.GoogleWebView;
import com.SolleTo.ui.MiddleBar;
import com.SolleTo.ui.PopupMenuView;
import com.SolleTo.ui.RightToolbar;
import com.SolleTo.ui.TopToolbar;
import com.SolleTo.utils.CameraHelper;
import com.SolleTo.utils.GPUImageFilterTools;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.taltalia.app.android.TaltaLiaApplication;
import com.taltalia.app.android.NetworkUtils;
import com.taltalia.app.android.R;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.json.JSONArray;
import org.opencv.android.OpenCVLoader;

/**
 * Besides being the screen, the activity is the click listener for the filter-chooser button and
 * the seek bar listener whose progress tunes the current filter.
 */
@SuppressLint("CutPasteId")
public class ActivityCamera extends Activity implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	/**
	 * Replaced by a new GLSurfaceView each time initCameraView runs, which happens in onCreate and
	 * on every camera switch.
	 */
	private GLSurfaceView _cameraView = null;
	/**
	 * The current event of this processor decides whether a gallery or crop result becomes the
	 * background or a sticker, and it supplies the filter applied to captured backgrounds.
	 */
	private EventProcessClass machine;

	static {
		// Runs once, when the class is loaded, before any instance is created.
		OpenCVLoader.initDebug();
	}

	/**
	 * Owns the open Camera and the index of the camera in use. It relies on the outer
	 * mCameraHelper and mGPUImage, so it is created in onCreate after both exist. onResume and
	 * onPause must come in pairs, so that a camera is released before it is reopened.
	 */
	public class CameraLoader {

		/**
		 * Public so that cameraCapture and takePicture can reach it. It is null whenever no camera
		 * is open, including when opening failed.
		 */
		public Camera mCameraInstance;

		/**
		 * Camera index. setPreviewSize and deterRearCamPreviewSize treat 0 as the rear camera, and
		 * takePicture mirrors the result when it is 1.
		 */
		private int mCurrentCameraId = 0;

		public void onResume() {
			setUpCamera(mCurrentCameraId);
		}

		public void onPause() {
			releaseCamera();
		}

		/**
		 * Cycles through the cameras. With two cameras the index goes 0, 1, 0. A new GPUImage and
		 * GLSurfaceView are built and bound before the next camera opens, so setUpCamera hands the
		 * camera to the new GPUImage.
		 */
		public void switchCamera() {
			if (mCameraHelper.getNumberOfCameras() > 1) {
				releaseCamera();
				mCurrentCameraId = (mCurrentCameraId + 1)
						% mCameraHelper.getNumberOfCameras();
				initCameraView();
				setCameraView();
				setUpCamera(mCurrentCameraId);
			} else
				mCurrentCameraId = 0;
		}

		public int cameraDirection() {
			return mCurrentCameraId;
		}

		/**
		 * The steps run in this order: open the camera, choose the preview and picture size (which
		 * also resizes the gesture frame), enable continuous focus if offered, apply the
		 * parameters, and only then pass orientation and mirroring to GPUImage.
		 */
		private void setUpCamera(final int id) {

			mCameraInstance = getCameraInstance(id);
			// A camera in use elsewhere cannot be opened: the editor then runs without a preview.
			if (mCameraInstance == null)
				return;
			Camera.Parameters parameters = mCameraInstance.getParameters();
			// setPreviewSize reads this loader's camera index through mCamera.cameraDirection, so
			// the index must already be updated before this call.
			setPreviewSize(parameters);

			// cameraCapture checks for this focus mode later, so it can shoot at once instead of
			// calling autoFocus first.
			if (parameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			mCameraInstance.setParameters(parameters);

			int orientation = mCameraHelper.getCameraDisplayOrientation(
					ActivityCamera.this, mCurrentCameraId);
			CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
			mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
			// Only front-facing cameras are mirrored horizontally in the preview.
			boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
			mGPUImage.setUpCamera(mCameraInstance, orientation,
					flipHorizontal, false);

			// The camera view is added last in initCameraView, so the stickers and the URL label
			// are raised again to stay on top of it.
			m_objectModel.bringToFront();
			_urlTextView.bringToFront();
		}

		/** A safe way to get an instance of the Camera object. */
		private Camera getCameraInstance(final int id) {
			// Any exception from opening, for example a camera held by another app, ends in a null
			// return that the callers check.
			Camera c = null;
			try {
				c = mCameraHelper.openCamera(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return c;
		}

		/**
		 * Safe to call repeatedly because of the null check. It clears the preview callback before
		 * release and nulls the field, so cameraCapture can tell that no camera is open.
		 */
		private void releaseCamera() {
			if (mCameraInstance == null)
				return;
			mCameraInstance.setPreviewCallback(null);
			mCameraInstance.release();
			mCameraInstance = null;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		DisplayMetrics dm = new DisplayMetrics();
		// The fresh DisplayMetrics is replaced at once by the resources' own metrics. Its width
		// and height are in physical pixels.
		dm = getApplicationContext().getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;

		// Static copies, so other classes can read the screen geometry without a reference to this
		// activity.
		ParamDefineClass.screenHeight = screenHeight;
		ParamDefineClass.screenWidth = screenWidth;
		ParamDefineClass.density = density;

		// Converts dp to px with rounding: 60 dp at density 2.0 gives 120.5, which becomes 120,
		// and at density 1.5 gives 90.5, which becomes 90.
		bottomBarHeightInPx = (int) (bottomBarHeightInDp * density + 0.5f);
		middleGapThresholdInPx = (int) (middleGapThresholdInDp * density + 0.5f);

		gpuImageParentFrame = (GestureLayout) findViewById(R.id.gpuImageParentFrame);

		// url
		_urlTextView = new TextView(getApplicationContext());
		// A full-width strip starting at 15/16 of the screen width. On a 1080-px-wide screen this
		// is y = 1012 with a height of 67 px.
		_urlTextView
				.setLayoutParams(getLayoutParams(0, screenWidth * 15 / 16,
						screenWidth, screenWidth / 16));
		_urlTextView.setTextColor(Color.WHITE);
		gpuImageParentFrame.addView(_urlTextView);

		initCameraView();
		setCameraView();

		mCameraHelper = new CameraHelper(getApplicationContext());
		mCamera = new CameraLoader();

		frame = (FrameLayout) findViewById(R.id.cameraFrameLayout);
		moveView = (FrameLayout) findViewById(R.id.moveView);

		// Both models share the gesture frame, and the second one is handed to the first for
		// cloning.
		m_objectModel = new ObjectModel(this, gpuImageParentFrame);
		_objectModelForClone = new ObjectModel(this, gpuImageParentFrame);
		m_objectModel.setObjectModelForClone(_objectModelForClone);

		gpuImageParentFrame.setObjectModel(m_objectModel);

		movedown_mask = (FrameLayout) findViewById(R.id.movedown_mask);
		Button movedown_btn = (Button) findViewById(R.id.movedown_btn);
		ImageView movedown_pic = (ImageView) findViewById(R.id.movedown_pic);
		// A width:height ratio of 1:1 makes the mask a screen-width square, shifted down by 70 dp
		// on long screens, like the camera frame.
		movedown_mask.setLayoutParams(getCameraViewLayoutParams(1, 1));
		// Places the picture 100 px above the bottom edge of that square.
		movedown_pic.setY(screenWidth - 100);
		movedown_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View sender) {
				_googleSearchUI.middleBoxMoveDown();
			}
		});

		machine = new EventProcessClass(this);
		machine.setActivityDelegate(this);

		// This tests the screen's aspect ratio: 1920/1080 = 1.78 counts as long, while 1280/800 =
		// 1.6 does not.
		if ((float) screenHeight / screenWidth >= 1.75) {
			ParamDefineClass.isLongScreen = true;
		} else {
			ParamDefineClass.isLongScreen = false;
		}

		topBar = new TopToolbar(this,
				ParamDefineClass.TopToolbarMode.TopFlashlightMode, density,
				screenWidth, screenHeight);
		topBar.activityDelegate = this;
		moveView.addView(topBar);

		rightBar = new RightToolbar(this,
				ParamDefineClass.RightBarMode.RightEditMode, density,
				screenWidth, screenHeight);
		rightBar.delegate = this;
		moveView.addView(rightBar);
		// The right bar keeps its edit mode only in composite-image mode, and it starts hidden
		// until switchTopToolBar(false) or a selected item shows it.
		if (!getWhetherLoadRightToolbar())
			rightBar.setMode(ParamDefineClass.RightBarMode.RightBlankMode);
		rightBar.setVisibility(View.INVISIBLE);

		middleBar = new MiddleBar(this, density, screenWidth, screenHeight);
		middleBar.activityDelegate = this;
		middleBar
				.setMiddleBarMode(ParamDefineClass.MiddleBarMode.MiddleBlankMode);
		moveView.addView(middleBar);

		// The drawer, like the right bar, exists only in composite-image mode; otherwise the field
		// stays null.
		if (getWhetherLoadDrawer()) {
			drawer = new DrawerView(this, density, screenWidth, screenHeight);
			drawer.activityDelegate = this;
			frame.addView(drawer);
		} else {
			drawer = null;
		}

		bottomBar = new BottomToolbar(this, getBottomBarMode(), density,
				screenWidth, screenHeight);
		bottomBar.activityDelegate = this;
		// hiddenPanel is added before the bar, so the bar is drawn above it.
		frame.addView(bottomBar.hiddenPanel);
		frame.addView(bottomBar);

		popupMenuView = new PopupMenuView(this, density, screenWidth,
				screenHeight);
		frame.addView(popupMenuView);
		popupMenuView.setVisibility(View.GONE);

		// The countdown overlay copies the bottom bar's layout and covers it while a countdown
		// runs. Its transparent full-size button takes the touches meant for the bar below, and
		// the cancel button sits where the bar's imageSlot is.
		countDownOverLayout = new FrameLayout(this);
		countDownOverLayout.setBackgroundResource(R.drawable.bottombar_bg);
		countDownOverLayout.setLayoutParams(bottomBar.getLayoutParams());
		countDownOverLayout.setVisibility(View.GONE);
		frame.addView(countDownOverLayout);
		Button coverbtn = new Button(this);
		coverbtn.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		coverbtn.setBackgroundColor(Color.TRANSPARENT);
		countDownOverLayout.addView(coverbtn);

		cancelCaptureButton = new Button(this);
		cancelCaptureButton.setBackgroundResource(R.drawable.bottombar_capture_countdown);
		cancelCaptureButton.setLayoutParams(bottomBar.imageSlot
				.getLayoutParams());
		countDownOverLayout.addView(cancelCaptureButton);

		MBimageProcess.setContext(this);
		_bgImageBitmap = null;
		_backgroundImageView = (ImageView) findViewById(R.id.bgView);
		// The background image occupies a screen-width square at the top-left.
		_backgroundImageView.setLayoutParams(getLayoutParams(0, 0, screenWidth,
				screenWidth));

		// googleSearchUI
		_googleSearchUI = new GoogleSearchUI(this, new GoogleWebView(this));
		_googleSearchUI.screenHeight = screenHeight;
		_googleSearchUI.screenWidth = screenWidth;
		_googleSearchUI.moveView = moveView;
		_googleSearchUI.setDrawer(drawer);
		drawer.setWebView(_googleSearchUI._webView);

		// middleBox
		LinearLayout middleBox = (LinearLayout) findViewById(R.id.middleBox);
		// Copies the middle bar's position and width, then stretches the height to fill the
		// parent.
		FrameLayout.LayoutParams paramsNew = new FrameLayout.LayoutParams(
				(FrameLayout.LayoutParams) middleBar.getLayoutParams());
		middleBox.setLayoutParams(paramsNew);
		middleBox.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
		middleBox.bringToFront();

		// setPreviewSize compares this value in MB against 64, so it has to be set before the
		// first onResume.
		_maxMemory = checkMemory();

		// Sends a single request whose only effect is to show a message when it fails.
		checkNetwork();

		// Show a page on initial start
		showTutorialPage();

		// The crop round trip uses this one fixed temp file: external storage when mounted,
		// otherwise the app's private files directory.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(),
					TEMP_PHOTO_FILE_NAME);
		} else {
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}
	}

	/**
	 * Removes any previous camera view and builds a new GPUImage and surface. bgView is then
	 * raised within its parent, so a background image stays above the new preview.
	 */
	private void initCameraView() {
		if (_cameraView != null)
			gpuImageParentFrame.removeView(_cameraView);

		mGPUImage = new GPUImage(this);
		_cameraView = new GLSurfaceView(this);
		_cameraView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		gpuImageParentFrame.addView(_cameraView);

		findViewById(R.id.bgView).bringToFront();
	}

	/**
	 * Must follow initCameraView, because it binds the objects that method has just created.
	 */
	private void setCameraView() {
		mGPUImage.setGLSurfaceView(_cameraView);
	}

	/**
	 * The height is screenWidth multiplied by widthRatio/heightRatio. With (3, 4) on a 1080-px
	 * width the height is 1440, and with a 1280x720 preview, passed as (720, 1280), it is 1920.
	 * Long screens get a top margin of 70 dp, which is 210 px at density 3.
	 */
	private FrameLayout.LayoutParams getCameraViewLayoutParams(final int heightRatio,
			final int widthRatio) {
		float ratio = (float) widthRatio / (float) heightRatio;
		FrameLayout.LayoutParams result = null;
		if ((float) screenHeight / screenWidth >= 1.75) {
			result = getLayoutParams(0, (int) (70.0f * density + 0.5f),
					screenWidth, (int) (screenWidth * ratio));
		} else {
			result = getLayoutParams(0, 0, screenWidth,
					(int) (screenWidth * ratio));
		}
		return result;
	}

	public GLSurfaceView cameraView() {
		return _cameraView;
	}

	/**
	 * Reads the shown-tutorial flag from private preferences. If it is unset, one second later the
	 * tutorial activity is started on the UI thread.
	 */
	public void showTutorialPage() {
		boolean haveWeShownPreferences;
		final ActivityCamera activity = this;

		// Get values from the "store"
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"MyPreferences", Activity.MODE_PRIVATE);

		// Get the value for a key
		haveWeShownPreferences = mySharedPreferences.getBoolean("HaveShownPrefs", false);

		if (!haveWeShownPreferences) {
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Cancelling inside the task makes this timer fire only once and lets its
					// thread end.
					timer.cancel();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							startActivity(new Intent(activity, TutorialPage.class));
						}
					});
				}
			}, 1000);
		}
	}

	/**
	 * Copies in 1 KB chunks until read returns -1. It leaves both streams open, so the caller must
	 * close them.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Asks the crop activity for a scaled 1:1 crop of mFileTemp. The result comes back to
	 * onActivityResult under REQUEST_CODE_CROP_IMAGE.
	 */
	public void startCropImage() {

		Intent intent = new Intent(this, CropImage.class);

		intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
		intent.putExtra(CropImage.SCALE, true);
		intent.putExtra(CropImage.ASPECT_X, 1);
		intent.putExtra(CropImage.ASPECT_Y, 1);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * The success response is ignored. Each failed call adds one more "no network" label to the
	 * gesture frame.
	 */
	public void checkNetwork() {
		// Instantiate the RequestQueue.
		RequestQueue queue = NetworkUtils
				.getRequestQueue(getApplicationContext());
		String url = "http://suggestqueries.google.com/complete/search?client=firefox&q=a";

		// Request a JSON array response from the provided URL.
		JsonArrayRequest jsObjRequest = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Goes through runOnUiThread, so the new label is created and attached on
						// the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_noNetworkTextView = new TextView(ActivityCamera.this);
								_noNetworkTextView.setText("Network connection is not available");
								// The label spans the full width, starting at a quarter of the
								// width down, with a height of half the width.
								_noNetworkTextView.setLayoutParams(getLayoutParams(0, screenWidth / 4, screenWidth, screenWidth / 2));
								gpuImageParentFrame.addView(_noNetworkTextView);
							}
						});
					}
				});

		// Add the request to the RequestQueue.
		queue.add(jsObjRequest);
	}

	/**
	 * INVISIBLE, unlike GONE, keeps the box's layout space.
	 */
	public void showMiddleBox(final boolean show) {
		LinearLayout middleBox = (LinearLayout) findViewById(R.id.middleBox);
		if (show)
			middleBox.setVisibility(View.VISIBLE);
		else
			middleBox.setVisibility(View.INVISIBLE);
	}

	/**
	 * After the top bar restores its earlier state, a selected sticker overrides it: the top bar
	 * is hidden and the right edit bar is shown instead.
	 */
	public void return2previousToolBarState() {
		topBar.return2PreviousState();

		View selectedItem = m_objectModel.selectedItem();
		if (selectedItem != null) {
			topBar.setVisibility(View.INVISIBLE);
			rightBar.setVisibility(View.VISIBLE);
		}
	}

	public ActivityCamera returnThis() {
		return this;
	}

	/**
	 * The large-size path runs only with a heap of at least 64 MB, the rear camera and a screen
	 * wider than 640 px. The picture size then equals the chosen preview size, and the frame takes
	 * the preview's aspect ratio. Any other case falls back to 640x480 with a 4:3 frame.
	 */
	public void setPreviewSize(Camera.Parameters parameters) {
		if (_maxMemory >= 64 && mCamera.cameraDirection() == 0
				&& screenWidth > 640) {
			Camera.Size csize = deterRearCamPreviewSize(parameters);
			parameters.setPreviewSize(csize.width, csize.height);
			parameters.setPictureSize(csize.width, csize.height);
			gpuImageParentFrame.setLayoutParams(getCameraViewLayoutParams(
					csize.height, csize.width));
		} else {
			parameters.setPreviewSize(640, 480);
			parameters.setPictureSize(640, 480);
			gpuImageParentFrame.setLayoutParams(getCameraViewLayoutParams(3, 4));
		}
	}

	/**
	 * Returns the larger of the device memory class and the runtime's maximum heap in MB. For
	 * example, a class of 48 with a 256 MB heap gives 256.
	 */
	public int checkMemory() {
		ActivityManager activityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = activityManager.getMemoryClass();
		long maxMemory = Runtime.getRuntime().maxMemory();
		long maxHeapSize = maxMemory / 1024 / 1024;
		memoryClass = (memoryClass < maxHeapSize) ? (int) maxHeapSize
				: memoryClass;
		return memoryClass;
	}

	public ObjectModel objectModel() {
		return m_objectModel;
	}

	/**
	 * Shares the file as a stream URI. nameApp goes into the subject and imageExtension into the
	 * text extra.
	 */
	public void share(String nameApp, String imagePath, String imageExtension) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		shareIntent.setType("image/*");
		Uri uri = Uri.fromFile(new File(imagePath));
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, nameApp);
		shareIntent.putExtra(Intent.EXTRA_TEXT, imageExtension);
		startActivity(shareIntent);
	}

	/**
	 * Builds a send intent that carries only the image stream, with no subject or text.
	 */
	private Intent createShareIntent(String pathToImage) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		shareIntent.setType("image/*");
		Uri uri = Uri.fromFile(new File(pathToImage));
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		return shareIntent;
	}

	// Switch top toolBar between camera and edit
	public void switchTopToolBar(Boolean CaptureOrEdit) {
		// true shows the top bar and hides the right bar; false does the reverse.
		if (CaptureOrEdit == true) {
			topBar.setVisibility(View.VISIBLE);
			rightBar.setVisibility(View.INVISIBLE);
		} else {
			topBar.setVisibility(View.INVISIBLE);
			rightBar.setVisibility(View.VISIBLE);
		}
	}

	public GestureLayout gestureView() {
		return gpuImageParentFrame;
	}

	public void hideBottomBar() {
		bottomBar.setVisibility(View.GONE);
	}

	public void showBottomBar() {
		bottomBar.setVisibility(View.VISIBLE);
	}

	/**
	 * The bitmap is kept so backgroundImage() can return it, apart from what the view shows.
	 */
	public void setBackgroundImage(Bitmap image) {
		_bgImageBitmap = image;
		_backgroundImageView.setImageBitmap(image);
	}

	public Bitmap backgroundImage() {
		return _bgImageBitmap;
	}

	public void showURL(CharSequence url) {
		_urlTextView.setText(url);
	}

	/**
	 * Resolves the picked content URI to a file path through the media DATA column, then decodes
	 * it downsampled. It returns null when the intent carries no URI.
	 */
	public Bitmap imageBitmapFromIntent(final Intent data) {
		Bitmap bitmap = null;
		Uri selectedImage = data.getData();
		if (selectedImage != null) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			bitmap = scaleBitmapFileTo640(picturePath);
		}
		return bitmap;
	}

	/**
	 * Reads only the bounds first, then decodes with inSampleSize = ceil(longer side / 640). A
	 * 1280-px side gives 2 and so 640 px, and a 1000-px side gives ratio 1.56, also 2, and so 500
	 * px. Images of 640 px or less are decoded at full size.
	 */
	public Bitmap scaleBitmapFileTo640(final String pathName) {
		Bitmap bitmap = null;
		int ratioValue = 1;
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, option);
		// longer side of the image
		int width = option.outWidth >= option.outHeight ? option.outWidth
				: option.outHeight;
		float ratio = (float) width / 640.0f;
		if (ratio <= 1.0) {
			bitmap = BitmapFactory.decodeFile(pathName);
		} else {
			option = new BitmapFactory.Options();
			ratioValue = (int) Math.ceil(ratio);
			option.inSampleSize = ratioValue;
			bitmap = BitmapFactory.decodeFile(pathName, option);
		}
		return bitmap;
	}

	/**
	 * Handles three request codes: gallery picks, crop results and the search or explore screen.
	 * Any other code goes to the superclass.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		Bitmap bitmap = null;
		switch (requestCode) {
		case REQUEST_CODE_GALLERY:
			if (resultCode == RESULT_OK) {
				// When the current event is the background-roll tap, the picked image is copied to
				// mFileTemp and sent to cropping. Any other event turns it into a sticker at once.
				if (machine.currentEvent().type() == QEventType.RollPopupSelectorAsBkgTap) {
					try {
						// The copy is delayed by one second on a one-shot timer and then runs on
						// the UI thread.
						final Timer timer = new Timer();
						final ActivityCamera activity = this;
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								timer.cancel();
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										InputStream inputStream;
										// Cropping starts only if the whole copy succeeded. Both
										// streams are closed either way.
										boolean copied = true;
										try {
											inputStream = activity
													.getContentResolver()
													.openInputStream(
															data.getData());
											FileOutputStream fileOutputStream = new FileOutputStream(
													mFileTemp);
											try {
												copyStream(inputStream,
														fileOutputStream);
											} catch (IOException e) {
												e.printStackTrace();
												copied = false;
											}
											try {
												fileOutputStream.close();
											} catch (IOException e) {
												e.printStackTrace();
											}
											try {
												inputStream.close();
											} catch (IOException e) {
												e.printStackTrace();
											}
											if (copied)
												activity.startCropImage();
										} catch (FileNotFoundException e) {
											e.printStackTrace();
										}
									}
								});
							}
						}, 1000);
					} catch (Exception e) {
						Log.e("ActivityCamera",
								"Error while creating temp file", e);
					}
				} else {
					// The picked bitmap goes through MBimageProcess.squareImage with 320 and is
					// appended to the object model.
					bitmap = imageBitmapFromIntent(data);
					if (bitmap != null) {
						Bitmap intersectedImage = MBimageProcess.squareImage(
								bitmap, 320);
						m_objectModel.append(intersectedImage);
					}
				}
			}
			break;
		// The returned path is only tested for null; the background bitmap itself is decoded from
		// mFileTemp.
		case REQUEST_CODE_CROP_IMAGE:
			if (resultCode == RESULT_OK) {
				final String path = data.getStringExtra(CropImage.IMAGE_PATH);
				if (path != null) {
					if (machine.currentEvent().type() == QEventType.RollPopupSelectorAsBkgTap) {
						Bitmap croppedBGBitmap = BitmapFactory
								.decodeFile(mFileTemp.getPath());
						if (croppedBGBitmap != null) {
							ImageView bgImage = (ImageView) findViewById(R.id.bgView);
							bgImage.setImageBitmap(croppedBGBitmap);
							// Once a background is set, the bars switch to the same recapture,
							// next and filter modes that cameraCapture uses.
							topBar.setTopbarMode(ParamDefineClass.TopToolbarMode.TopRecaptureMode);
							bottomBar
									.setBottomBarMode(ParamDefineClass.BottomToolbarMode.BottomNextMode);
							middleBar
									.setMiddleBarMode(ParamDefineClass.MiddleBarMode.MiddleFilterMode);
						}
					} else {
						bitmap = imageBitmapFromIntent(data);
						if (bitmap != null) {
							Bitmap intersectedImage = MBimageProcess
									.squareImage(bitmap, 320);
							m_objectModel.append(intersectedImage);
						}
					}
				}
			}
			break;
		// Data carrying a keyword starts a search. Null data means a return from the explore page,
		// whose event waits on the application object and is cleared after delivery, so it is
		// handled only once.
		case REQUEST_SEARCH_KEYWORD:
			if (data != null) {
				String keyword = data.getStringExtra("keyword");
				_googleSearchUI.taltaliaSearch(keyword);
			} else {
				// Result from explore page
				TaltaLiaApplication globalVariable = (TaltaLiaApplication) getApplicationContext();
				QEvent eventFromExplore = globalVariable.eventFromExplore;
				if (null != eventFromExplore) {
					receiveEvent(eventFromExplore);
					globalVariable.eventFromExplore = null;
				}
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Adds a screen-width square EditText over the top of the frame with the bundled Impact font,
	 * then focuses it and asks for the soft keyboard.
	 */
	public void addTextViewOnToGPUImageParentFrame() {
		editText = new EditText(this);
		editText.setBackgroundColor(Color.TRANSPARENT);
		editText.setGravity(Gravity.CENTER_HORIZONTAL);
		editText.setTextSize(30.0f);
		editText.setTextColor(Color.WHITE);
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/impact.ttf");
		editText.setTypeface(typeFace);
		editText.setLayoutParams(getLayoutParams(0, 0,
				ParamDefineClass.screenWidth, ParamDefineClass.screenWidth));
		gpuImageParentFrame.addView(editText);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public EditText getEditText() {
		return editText;
	}

	public CameraLoader camera() {
		return mCamera;
	}

	public void showCountDownOverlayWithTime(final int time) {
	}
	
	/**
	 * A countdown of 0 shoots at once. Otherwise a tap starts the countdown, or cancels it when
	 * one is already running.
	 */
	public void onButtonCapture() {
		if (countDownTime == 0)
			cameraCapture();
		else {
			if (countDownTimerIsRunning) {
				resetCountDownTimer();
			} else {
				countDownAndCapture();
			}
		}
	}

	/**
	 * Drops pending ticks, re-enables the timer and edit buttons, rewinds the remaining count to
	 * the chosen setting, shows "off" or the setting, and hides the overlay.
	 */
	public void resetCountDownTimer() {
		if (countDownTimer != null)
			countDownTimer.removeCallbacksAndMessages(null);
		countDownTimer = null;
		countDownTimerIsRunning = false;
		topBar.setTimerButtonEnabled(true);
		rightBar.btnEdit.setEnabledWithTransparency(true);
		countDownCurrentTime = countDownTime;
		if (countDownTime == 0)
			topBar.setTimerText(getResources().getString(R.string.off));
		else
			topBar.setTimerText("" + countDownTime);
		countDownOverLayout.setVisibility(View.GONE);
	}

	/**
	 * In composite mode the bars and the capture state switch to recapture before the shot. With
	 * continuous focus the picture is taken at once; otherwise it is taken in the autoFocus
	 * callback, whether focusing succeeded or not. resetCountDownTimer runs immediately, before
	 * the picture callback arrives.
	 */
	public void cameraCapture() {
		// Without a camera (one in use elsewhere) there is nothing to shoot.
		if (mCamera.mCameraInstance == null) {
			resetCountDownTimer();
			return;
		}
		if (capturedImageAsBackground()) {
			topBar.setTopbarMode(ParamDefineClass.TopToolbarMode.TopRecaptureMode);
			bottomBar
					.setBottomBarMode(ParamDefineClass.BottomToolbarMode.BottomNextMode);
			middleBar
					.setMiddleBarMode(ParamDefineClass.MiddleBarMode.MiddleFilterMode);

			machine._captureState = QEventType.Recapture;
		}

		if (mCamera.mCameraInstance.getParameters().getFocusMode()
				.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
			takePicture();
		else {
			mCamera.mCameraInstance
					.autoFocus(new Camera.AutoFocusCallback() {

						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							takePicture();
						}
					});
		}
		resetCountDownTimer();
	}

	/**
	 * Returns null for any mode other than the two handled here.
	 */
	public ParamDefineClass.BottomToolbarMode getBottomBarMode() {
		if (_currentMode == ParamDefineClass.RealtimeEditorMode.CreateCompositeImage)
			return ParamDefineClass.BottomToolbarMode.BottomCameraMode;
		else if (_currentMode == ParamDefineClass.RealtimeEditorMode.CreateStickerByCapture)
			return ParamDefineClass.BottomToolbarMode.BottomCameraOnlyMode;
		return null;
	}

	/**
	 * Also decides whether the drawer is created, because getWhetherLoadDrawer returns this same
	 * answer.
	 */
	public Boolean getWhetherLoadRightToolbar() {
		if (_currentMode == ParamDefineClass.RealtimeEditorMode.CreateCompositeImage)
			return true;
		else
			return false;
	}

	/**
	 * True means a capture becomes the background, as in takePicture and cameraCapture; false
	 * means it becomes a sticker.
	 */
	public Boolean capturedImageAsBackground() {
		if (_currentMode == ParamDefineClass.RealtimeEditorMode.CreateCompositeImage)
			return true;
		else
			return false;
	}

	public Boolean getWhetherLoadDrawer() {
		return getWhetherLoadRightToolbar();
	}

	/**
	 * Reopens the camera with the index it had before the pause. A countdown held by onPause
	 * resumes from the remaining count.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mCamera.onResume();
		if (countDownTimerIsRunning)
			countDownAndCapture();
	}

	@Override
	protected void onPause() {
		// The camera is released before super.onPause. onResume reopens the same id. A running
		// countdown is held here and goes on from onResume.
		if (countDownTimer != null)
			countDownTimer.removeCallbacksAndMessages(null);
		mCamera.onPause();
		super.onPause();
	}

	/**
	 * Only the filter-chooser button is handled: the chosen filter goes to switchFilterTo.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_choose_filter:
			GPUImageFilterTools.showDialog(this,
					new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

						@Override
						public void onGpuImageFilterChosenListener(
								final GPUImageFilter filter) {
							switchFilterTo(filter);
						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * Any other EXIF value, including the flip orientations, maps to 0 degrees.
	 */
	private static int exifToDegrees(final int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}

	/**
	 * The rear camera prefers a supported size that is 1280 wide, then one that is 640 wide, then
	 * the first listed; other cameras skip the 1280 step. It returns null for an empty list.
	 * setPreviewSize calls this only for the rear camera.
	 */
	private Camera.Size deterRearCamPreviewSize(Camera.Parameters parameters) {
		Camera.Size previewSize = null;
		if (mCamera.cameraDirection() == 0) {
			for (Camera.Size size1 : parameters.getSupportedPreviewSizes()) {
				if (size1.width == 1280) {
					previewSize = size1;
					return previewSize;
				}
			}
			for (Camera.Size size2 : parameters.getSupportedPreviewSizes()) {
				if (size2.width == 640) {
					previewSize = size2;
					return previewSize;
				}
			}
			for (Camera.Size size3 : parameters.getSupportedPreviewSizes()) {
				previewSize = size3;
				return previewSize;
			}
		} else {
			for (Camera.Size size2 : parameters.getSupportedPreviewSizes()) {
				if (size2.width == 640) {
					previewSize = size2;
					return previewSize;
				}
			}
			for (Camera.Size size3 : parameters.getSupportedPreviewSizes()) {
				previewSize = size3;
				return previewSize;
			}
		}
		return null;
	}

	/*
	 * take picture
	 */
	public void takePicture() {
		// Requests a 90-degree rotation for the JPEG. The callback then reads back whatever EXIF
		// orientation the camera recorded and applies it to the decoded bitmap.
		Camera.Parameters params = mCamera.mCameraInstance.getParameters();
		params.setRotation(90);
		mCamera.mCameraInstance.setParameters(params);
		mCamera.mCameraInstance.takePicture(null, null,
				new Camera.PictureCallback() {
					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
						Bitmap sourceBitmap = null;
						int rotationDegrees = 0;
						// If no file can be made, or the write fails below, the shot produces no
						// image.
						File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
						if (pictureFile == null) {
							return;
						}

						try {
							FileOutputStream fos = new FileOutputStream(
									pictureFile);
							try {
								fos.write(data);
							} finally {
								fos.close();
							}
						} catch (IOException e) {
							// Without a saved picture, as without a file, no image is produced.
							e.printStackTrace();
							return;
						}

						ExifInterface exif;
						try {
							exif = new ExifInterface(pictureFile
									.getAbsolutePath());
							int orientation = exif.getAttributeInt(
									ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
							rotationDegrees = exifToDegrees(orientation);
						} catch (IOException e1) {
							e1.printStackTrace();
						}

						// Decoding from the saved file instead of the raw bytes lets the same
						// 640-px downsampling and the EXIF step work on it.
						sourceBitmap = scaleBitmapFileTo640(pictureFile
								.getAbsolutePath());

						if (rotationDegrees != 0)
							sourceBitmap = MBimageProcess.rotateImage(
									rotationDegrees, sourceBitmap);
						// Shots from camera 1 are mirrored with MBimageProcess.flip.
						if (mCamera.cameraDirection() == 1) {
							sourceBitmap = MBimageProcess.flip(1, sourceBitmap);
						}
						// In background mode the preview stops redrawing continuously and only
						// redraws on request. The square cut replaces the full bitmap, which is
						// recycled at once to free memory, and the filter from the processor's
						// current filter event is applied when there is one.
						if (capturedImageAsBackground()) {

							_cameraView
									.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

							Bitmap backgroundSmallSize = MBimageProcess
									.cutToSquareBitmap(sourceBitmap);
							sourceBitmap.recycle();
							sourceBitmap = null;
							System.gc();
							if (machine.currentFilterEvent() != null) {
								Bitmap backgroundSmallSizeAfterFilter = MBimageProcess
										.imageByFilteringImage(machine
												.currentFilterEvent()
												.createFilter(),
												backgroundSmallSize);
								backgroundSmallSize.recycle();
								backgroundSmallSize = null;

								System.gc();
								setBackgroundImage(backgroundSmallSizeAfterFilter);

							} else {
								setBackgroundImage(backgroundSmallSize);
							}
						} else {
							// In sticker mode the square cut is appended, index 0 is selected and
							// an EditStamp event starts editing it.
							Bitmap capturedBitmap = MBimageProcess
									.cutToSquareBitmap(sourceBitmap);
							objectModel().append(capturedBitmap);
							objectModel().setSelectedItem(0);
							receiveEvent(new QEvent(QEventType.EditStamp));
						}
					}
				});
	}

	/** Create a File for saving an image or video */
	private static File getOutputMediaFile(int type) {
		// Files go into a MyCameraApp directory, which is created on first use, and the method
		// returns null if it cannot be created. Names have one-second resolution, so two captures
		// in the same second map to the same file.
		File mediaStorageDir = new File(
				Environment.getExternalStorageDirectory(), "MyCameraApp");

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		File mediaFile;
		// Any type other than image or video returns null.
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VID_" + timeStamp + ".mp4");
		} else {
			return null;
		}

		return mediaFile;
	}

	/*
	 * switch filter
	 */
	public void switchFilterTo(final GPUImageFilter filter) {
		// The filter is replaced only when none is set yet, or when a non-null filter of a
		// different class arrives. A null filter, or one of the same class, leaves the current
		// filter and its adjuster as they are.
		if (mFilter == null
				|| (filter != null && !mFilter.getClass().equals(filter
						.getClass()))) {
			mFilter = filter;
			mGPUImage.setFilter(mFilter);
			mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
		}
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress,
			final boolean fromUser) {
		// Until a filter has been chosen, the seek bar has no effect.
		if (mFilterAdjuster != null) {
			mFilterAdjuster.adjust(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
	}

	/**
	 * Sets only the left and top margins, so the view is placed by its top-left corner within a
	 * FrameLayout.
	 */
	public FrameLayout.LayoutParams getLayoutParams(final int xOffsetInPx,
			final int yOffsetInPx, final int widthInPx, final int heightInPx) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				widthInPx, heightInPx);
		params.setMargins(xOffsetInPx, yOffsetInPx, 0, 0);
		return params;
	}

	/**
	 * Every event goes straight to the processor; the activity keeps no event state of its own.
	 */
	public void receiveEvent(final QEvent event) {
		machine.processEvent(event);
	}

	/**
	 * Cycles the setting 0, 5, 10, 15, 0: at 15 the sum is 20, which exceeds 15, so the setting
	 * resets to 0 and the text is overwritten with "off".
	 */
	public void shiftCoundDownTime() {
		countDownTime += 5;
		topBar.setTimerText("" + countDownTime);
		if (countDownTime > 15) {
			countDownTime = 0;
			topBar.setTimerText(getResources().getString(R.string.off));
		}
		countDownCurrentTime = countDownTime;
	}

	/**
	 * Does nothing when the remaining count is 0. The first tick runs at once, and each later one
	 * a second after the last. Starting from 5, the ticks run 4, 3, 2, 1 and the shot comes about
	 * 4 s after the start. Reaching the end also sets countDownTime to 0, so each delay setting
	 * applies to one shot only.
	 */
	public void countDownAndCapture() {
		if (countDownCurrentTime == 0)
			return;
		countDownTimerIsRunning = true;
		topBar.setTimerButtonEnabled(false);
		rightBar.btnEdit.setEnabledWithTransparency(false);
		countDownOverLayout.setVisibility(View.VISIBLE);
		_googleSearchUI.middleBoxMoveDown();
		drawer.closeDrawer();
		countDownTimer = new Handler();
		countDownTimer.postDelayed(new Runnable() {
			private long time = 0;

			@Override
			public void run() {
				if (countDownCurrentTime <= 1) {
					countDownTimerIsRunning = false;
					countDownCurrentTime = 0;
					countDownTime = 0;
					cameraCapture();
					topBar.setTimerText(getResources().getString(R.string.off));
					topBar.setTimerButtonEnabled(true);
				} else if (countDownTimer != null) {
					countDownCurrentTime -= 1;
					setBtnCameraText("" + countDownCurrentTime);
					topBar.setTimerText("" + countDownCurrentTime);
					countDownTimer.postDelayed(this, 1000);
				}
			}
		}, 0);
	}

	/**
	 * The text size is half the button's height in pixels. The click listener, set again on each
	 * tick, calls onButtonCapture, which cancels the running countdown.
	 */
	public void setBtnCameraText(String text) {
		cancelCaptureButton.setText(text);
		cancelCaptureButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (cancelCaptureButton.getLayoutParams().height * 0.5f));
		cancelCaptureButton.setTextColor(Color.WHITE);
		cancelCaptureButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View sender) {
				onButtonCapture();
			}
		});
	}

	/**
	 * REQUEST_PICK_IMAGE below has the same value, 1, so any result under it reaches the gallery
	 * case.
	 */
	public static final int REQUEST_CODE_GALLERY      = 0x1;
	public static final int REQUEST_CODE_CROP_IMAGE   = 0x3;

	/**
	 * The temp file that gallery picks are copied into and cropped in. It is set in onCreate.
	 */
	private File   mFileTemp;
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Type codes for getOutputMediaFile: 1 gives a .jpg and 2 gives a .mp4.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	private CameraHelper mCameraHelper;
	private static final int REQUEST_PICK_IMAGE = 1;
	private static final int REQUEST_SEARCH_KEYWORD = 2;
	private ObjectModel m_objectModel;
	private ObjectModel _objectModelForClone;
	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
	private ShareActionProvider mShareActionProvider;
	private GPUImage mGPUImage;
	private GPUImageFilter mFilter;
	private EditText editText;
	public TopToolbar topBar;
	public RightToolbar rightBar;
	public BottomToolbar bottomBar;
	public CameraLoader mCamera;
	public FrameLayout countDownOverLayout;
	/**
	 * Holds the pending countdown ticks. It is null when no countdown is scheduled.
	 */
	Handler countDownTimer;
	public Button cancelCaptureButton;
	public MiddleBar middleBar;
	public DrawerView drawer;
	public PopupMenuView popupMenuView;
	public FrameLayout frame;
	public FrameLayout moveView;
	public FrameLayout movedown_mask;
	public int screenWidth;
	public int screenHeight;
	public GestureLayout gpuImageParentFrame;

	private Bitmap _bgImageBitmap;
	private ImageView _backgroundImageView;

	/**
	 * Converted to pixels in onCreate, once the density is known.
	 */
	private int bottomBarHeightInDp = 60;
	private int bottomBarHeightInPx;

	private int middleGapThresholdInDp = 100;
	private int middleGapThresholdInPx;

	public GoogleSearchUI _googleSearchUI;
	private TextView _noNetworkTextView;
	private TextView _urlTextView;

	/**
	 * This mode drives the choices for bottom bar mode, right bar, drawer and where captures go.
	 */
	private ParamDefineClass.RealtimeEditorMode _currentMode = ParamDefineClass.RealtimeEditorMode.CreateCompositeImage;

	/**
	 * Heap size in MB from checkMemory. It is 0 until onCreate sets it.
	 */
	private int _maxMemory = 0;

	float density;

	/**
	 * countDownTime is the chosen delay in seconds (0, 5, 10 or 15), and countDownCurrentTime is
	 * the number of seconds left in a running countdown.
	 */
	public int countDownTime = 0;
	public int countDownCurrentTime = 0;
	boolean countDownTimerIsRunning = false;

}
