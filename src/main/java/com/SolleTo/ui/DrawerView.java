/*
 * A bottom drawer that slides vertically between three snap positions (down, middle, up), all
 * worked out in pixels from the screen size, and shows a grid of sticker thumbnails. Dragging
 * moves the view directly with layout(). A release or a pullbar tap runs startTransAnimation,
 * whose listener then commits the final top margin. Sticker pages arrive through the two finishing
 * callbacks, which append to two parallel lists and clear waitForWebViewFinished, so that
 * scrolling near the end of the grid can request the next page. buttonUpCallBack turns a pressed
 * sticker into an event, closes the drawer and hands the event to activityDelegate.
 */
package com.SolleTo.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;

import com.SolleTo.activity.ActivityCamera;
import com.SolleTo.kernel.ParamDefineClass;
import com.SolleTo.kernel.QEvent;
import com.SolleTo.kernel.QEventType;
import com.SolleTo.kernel.QEventWithParameters;
import com.SolleTo.utils.JSONClass;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.taltalia.app.android.NetworkUtils;
import com.taltalia.app.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawerView extends FrameLayout {
	
	////pixel values
	private float x;
	private float y;	
	
	private int middleGapThresholdInPx;
	
	private int bottomBarHeightInPx;
	
	private int topBarHeightInPx;
	
	private int drawerHeightInPx;
	
	private int gridViewOffsetInPx;
	
	
	/**
	 * Captured on ACTION_DOWN so that each ACTION_MOVE offset is measured from where the drag
	 * started, not from the previous move.
	 */
	private int originalTop;
	private int originalBottom;
	/**
	 * Top-edge positions in parent pixels for the three states; the snap and clamp logic assumes
	 * upInPx < middleInPx < downInPx.
	 */
	private int downInPx;
	private int upInPx;
	private int middleInPx;
	private float density;
	
	private FrameLayout.LayoutParams params;
	
	public ActivityCamera activityDelegate;
	
	/**
	 * Lets the anonymous pullbar listener call this view's methods.
	 */
	DrawerView self = this;
	
	private enum DrawerState {
		UP, MIDDLE, DOWN;
	}
	
    private RequestQueue requestQueue;

	public JSONClass json;

	private ArrayList<JSONObject> stickersArray;
	
	private List<GridInfo> listGridInfo;
	private GridAdapter adapter;
	private GridView gridView;
	
	private Context context;

	private ImageLoader imageLoader;
	
	//dp values
	private int drawerHeightInDp = 447;
	private int gridViewOffsetInDp = 50;
	
	/**
	 * Number of stickers loaded so far, compared against the last visible grid position to decide
	 * when to page.
	 */
	private int numOfStickers = 0;
	private GoogleWebView _webView = null;
	/**
	 * Set while a page request is outstanding, so scroll-state changes do not send another request
	 * until a finishing callback clears it.
	 */
	private boolean waitForWebViewFinished = false;
	private LoadingGhost ghost;
	
	public DrawerView(Context context, AttributeSet attrs) {
    	super(context,attrs);
    	requestQueue = NetworkUtils.getRequestQueue(context);
    	this.context = context;
    }
	
	public DrawerView(Context context, float density, int width, int height) {
		this(context, null);
		this.density = density;
		// Converts dp to px with rounding; at density 2, 100 dp gives (int)(200.5) = 200 px.
		this.middleGapThresholdInPx = (int)(100.0f * density + 0.5f);
		this.bottomBarHeightInPx = (int)(60.0f * density + 0.5f);
		this.topBarHeightInPx = (int)(70.0f * density + 0.5f);		
		this.drawerHeightInPx = (int)(drawerHeightInDp * density + 0.5f);
		this.gridViewOffsetInPx = (int)(gridViewOffsetInDp * density + 0.5f);
		float ratio = (float)height/width;
		// Leaves the bottom bar plus 50 dp of the drawer showing; at density 2 and height 1920
		// this is 1920 - 120 - 100 = 1700.
		this.downInPx = height - bottomBarHeightInPx - (int)(50.0f * density + 0.5f);
		// Shows the whole drawer; at density 2, 447 dp is 894 px, so the top is at 1920 - 894 =
		// 1026.
		this.upInPx = height - drawerHeightInPx;
		int middleBarHeightInPx;
		// On tall screens (for example 1920/1080 ≈ 1.78) the top bar is also subtracted, leaving
		// the space below a width-sized square between the bars.
		if (ratio >= 1.75)
			middleBarHeightInPx = height - topBarHeightInPx - width - bottomBarHeightInPx;
		else { 
			middleBarHeightInPx = height - width - bottomBarHeightInPx;
		}
		// Example at 1080x1920, density 2: middle bar = 1920 - 140 - 1080 - 120 = 580, so middle =
		// 1700 - 580 + 60 = 1180.
		this.middleInPx = this.downInPx - middleBarHeightInPx + (int)(30.0f * density + 0.5f);
		
	    LayoutInflater inflater =
	        (LayoutInflater)context.getSystemService(android.app.Activity.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.drawer, this, true);
	    stickersArray = new ArrayList<JSONObject>();
	    listGridInfo = new ArrayList<GridInfo>();
	    adapter = new GridAdapter(context);
	    adapter.setList(listGridInfo);
	    gridView = (GridView) findViewById(R.id.drawer_gridview);
	    // Sizes columns for six across the screen width.
	    gridView.setColumnWidth(width / 6);
	    gridView.setAdapter(adapter);	    
	    gridView.setVerticalScrollBarEnabled(false);
	    
	    // Load the next page when the grid is scrolled close to its end
	    gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Requests the next page once the last visible item is within 6 of the loaded
				// count. setWebView must have been called first. Either finishing callback clears
				// the flag; after the last page of both it stays set until the next search.
				if ((waitForWebViewFinished == false) && (numOfStickers - view.getLastVisiblePosition() <= 6)) {
					waitForWebViewFinished = true;
					if (_webView.getNextPage() != null)
						_webView.loadNextPage();
					if (json != null)
						json.updatePageStampObjects();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	    // Starts in the down position, with the grid inset by gridViewOffsetInPx at both top and
	    // bottom.
	    setLayoutParams(getLayoutParams(0, downInPx, width, drawerHeightInPx));
	    gridView.setLayoutParams(getLayoutParams(0, gridViewOffsetInPx, width, drawerHeightInPx - gridViewOffsetInPx * 2));

	    ImageButton pullbar = (ImageButton)findViewById(R.id.stickerpanelpullbar);
	    pullbar.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Only a top exactly at upInPx counts as open, so a tap from the middle position
				// opens the drawer fully.
				if (self.getTop() == upInPx)
					self.closeDrawer();				
				else self.openDrawer();
					
			}
		});
	    
	    // Creates the loading overlay once and hides it, so the grid is visible at start.
	    initLoading();
	    hideLoading();
	}
	
	public void showLoading(boolean yellow) {
		if (ghost == null)
			initLoading();
		ghost.setYellow(yellow);
		ghost.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the grid's layout space while the overlay shows.
		gridView.setVisibility(View.INVISIBLE);
	}
	
	public void hideLoading() {
		ghost.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
	}
	
	private void initLoading() {
		ghost = new LoadingGhost(getContext(), false);
		ghost.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				 FrameLayout.LayoutParams.MATCH_PARENT));
	    addView(ghost);    
	}
	
	/**
	 * Clears both lists and the count together, which keeps stickersArray positions aligned with
	 * adapter positions.
	 */
	public void reset() {
		stickersArray.clear();
		listGridInfo.clear();
		numOfStickers = 0;		
	}
	
	public void setWebView(GoogleWebView webView) {
		_webView = webView;
	}
	
	/**
	 * The sticker view's drawable must be a BitmapDrawable when an attribute object is present, or
	 * the cast throws.
	 */
	public void buttonUpCallBack(ButtonCustom button) {
		QEvent event;
		if (button.getAttrObject() != null) {			
			event = new QEventWithParameters(context, button.getEvent(), button.getAttrObject());
			QEventWithParameters eventPar = (QEventWithParameters) event;
			eventPar.setBitmap(((BitmapDrawable)button.getSticker().getDrawable()).getBitmap());
		} else { 
			event = new QEvent(button.getEvent()); 
		}
		// Closes the drawer before forwarding the event.
		startTransAnimation(getTop(), DrawerState.DOWN);
		activityDelegate.receiveEvent(event);
	}
	
	/**
	 * Counts each item as it is added, so a JSONException partway leaves the count equal to the
	 * list size.
	 */
	public void jsonFinishLoadingCallBack(JSONArray jsonArray) {
		try {
			for (int i = 0; i < jsonArray.length(); i++)
			{
				listGridInfo.add(new GridInfo (jsonArray.getJSONObject(i).getString("icon")));
				stickersArray.add(jsonArray.getJSONObject(i));			
				numOfStickers++;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Cleared even after a parse error, so paging can resume.
		waitForWebViewFinished = false;
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Posts the list changes, the adapter refresh and the flag reset to the UI thread, so this may
	 * be called from another thread. The count grows only after every item has parsed.
	 */
	public void webViewFinishLoadingCallBack(final JSONArray jsonArray) {
		activityDelegate.runOnUiThread(new Runnable() {
			public void run() {
				try {
					for (int i = 0; i < jsonArray.length(); i++)
					{
						listGridInfo.add(new GridInfo (jsonArray.getJSONObject(i).getString("thumb-URL")));
						stickersArray.add(jsonArray.getJSONObject(i));					
					}
					numOfStickers += jsonArray.length();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				waitForWebViewFinished = false;
				adapter.notifyDataSetChanged();
			}
		});
	}
	
    /**
     * FrameLayout children are positioned by their margins, so the top margin is how a final
     * drawer position is committed.
     */
    private FrameLayout.LayoutParams getLayoutParams(int left, int top,
            int width, int height) {
    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.setMargins(left, top, 0, 0);
        return params;

    }	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
        int action = event.getAction();
        
        switch (action) {
        
        case MotionEvent.ACTION_DOWN:
        	originalTop = getTop();
        	originalBottom = getBottom();
        	// Adding getTop() turns the touch into parent coordinates, which stay stable while the
        	// view itself moves.
        	y = event.getY() + getTop();
        	params = (FrameLayout.LayoutParams) getLayoutParams();
			break;
        
        case MotionEvent.ACTION_MOVE:
        	float moveY = event.getY() + getTop();
        	float offsetY = moveY - y;
        	
        	// Keep the drawer between the up and down positions
        	if (moveY <= y + (upInPx - originalTop))
        		offsetY = upInPx - originalTop;
        	else if(moveY >= y + (downInPx - originalTop))
        		offsetY = downInPx - originalTop;
             	
            // layout() moves the view without touching its LayoutParams; the next layout pass can
            // reset it until a snap animation commits a margin.
            layout(getLeft(), (int)(originalTop + offsetY), getRight(), (int)(originalBottom + offsetY));
            break;

        case MotionEvent.ACTION_UP:        	
        case MotionEvent.ACTION_CANCEL:
        	// Snap to the nearest of the three positions
        	if(getTop() >= upInPx && getTop() < (middleInPx - upInPx)/2 + upInPx)
        	{	
        		startTransAnimation(getTop(), DrawerState.UP);
        	}
        	else if (getTop() >= (middleInPx - upInPx)/2 + upInPx && getTop() < middleInPx + (downInPx - middleInPx)/2)
        	{	
        		startTransAnimation(getTop(), DrawerState.MIDDLE);
        	}
        	else 
        	{
        		startTransAnimation(getTop(), DrawerState.DOWN);
        	}
        }
		
		// Consuming every event, including ACTION_DOWN, keeps the later MOVE and UP events coming
		// to this view.
		return true;
	}

	/**
	 * setList must be called before getView, since it also obtains the inflater.
	 */
	private class GridAdapter extends BaseAdapter {

		private List<GridInfo> list;
		private Context context;
		private LayoutInflater mInflater;

		public GridAdapter(Context c) {
			context = c;
		}
		
		public void setList(List<GridInfo> list) {
			this.list = list;
			
			mInflater = (LayoutInflater)context.getSystemService(android.app.Activity.LAYOUT_INFLATER_SERVICE);
			
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int index) {
			return list.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			GridHolder holder;
			
			imageLoader = NetworkUtils.getImageLoader(context);
			
			// Recycled cells reuse their stored holder and skip the inflate and lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.grid_item, null);
				
				ButtonCustom buttonItem = (ButtonCustom)convertView.findViewById(R.id.buttonItem);
				NetworkImageView stickerItem = (NetworkImageView)convertView.findViewById(R.id.stickerItem);
				
				holder = new GridHolder();
				holder.buttonItem = buttonItem;
				holder.stickerItem = stickerItem;
				convertView.setTag(holder);
			} else {
				holder = (GridHolder)convertView.getTag();
			}

			holder.buttonItem.setParentPanel(ParamDefineClass.Panel.DrawerView);
			// Requires the adapter's context to be an ActivityCamera, or the cast throws.
			holder.buttonItem.delegate = ((ActivityCamera)context).drawer;
			holder.buttonItem.setBackgroundColor(Color.TRANSPARENT);
			holder.buttonItem.setGravity(Gravity.CENTER);
			holder.buttonItem.setEvent(QEventType.AddStampTap);	
			// Indexes stickersArray by the adapter position, which relies on both lists being
			// appended in step.
			holder.buttonItem.setAttrObject(stickersArray.get(position));
			holder.buttonItem.setSticker(holder.stickerItem);
			
			holder.stickerItem.setImageUrl(list.get(position).getImageURL(), imageLoader);
			return convertView;
		}
		
	    public FrameLayout.LayoutParams getLayoutParams(int left, int top,
	            int width, int height) {
	    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
	        params.setMargins(left, top, 0, 0);
	        return params;

	    }		
		
		private class GridHolder{
			ButtonCustom buttonItem;
			NetworkImageView stickerItem;
		}
	}
	
	public void closeDrawer() {
		if (getTop() != downInPx)
			startTransAnimation(getTop(), DrawerState.DOWN);
	}
	
	public void openDrawer() {
		if (getTop() != upInPx)
			startTransAnimation(getTop(), DrawerState.UP);
	}
	
	public void centerDrawer() {
		if (getTop() != middleInPx)
			startTransAnimation(getTop(), DrawerState.MIDDLE);		
	}
	
	/**
	 * Computes the target top for the state and animates by the difference; for example, from 1200
	 * to MIDDLE at 1180 the view moves by -20 px.
	 */
	private void startTransAnimation(float fromYPosition, DrawerState toState){
		float toXPosition;
		float toYPosition;
		if (toState == DrawerState.UP){
				toXPosition = 0;				
				toYPosition = upInPx;
		}
		else if (toState == DrawerState.MIDDLE) {
			toXPosition = 0;
			toYPosition = middleInPx;
		}
		else if (toState == DrawerState.DOWN){
				toXPosition = 0;				
				toYPosition = downInPx;
		}
		else throw new IllegalArgumentException("Incorrect DrawerState toState!");
		
		TranslateAnimation trans = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, toXPosition, 
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, (toYPosition - fromYPosition));
				
		// The listener gets the target top so it can commit it as a margin once the animation
		// ends.
		TranslationAnimationListener translationAnimationListener = new TranslationAnimationListener(this,(int)toYPosition);
		trans.setAnimationListener(translationAnimationListener);
	
		trans.setDuration(200);
		
		this.startAnimation(trans);
		
	}
	
	  /**
	   * Hides the view while it slides. At the end it clears the animation and then sets the top
	   * margin to endPosition, so the view stays where the animation finished.
	   */
	  private class TranslationAnimationListener implements Animation.AnimationListener {
	    	View view;
	    	int endPosition;
	    	
	    	public TranslationAnimationListener (View view, int endPosition){
	    		this.view = view;
	    		this.endPosition = endPosition;
	    	}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (view != null){
					view.clearAnimation();
					// Writes the outer class's params field as well as reading the margins.
					params = (FrameLayout.LayoutParams)view.getLayoutParams();
					view.setLayoutParams(getLayoutParams(params.leftMargin, endPosition, params.width, params.height));
					view.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.GONE);
			}
	    	
	    }	
	
}
