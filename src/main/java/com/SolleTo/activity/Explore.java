/*
 * Lets the user pick a category and returns a choice to the calling activity. A CategorySelector
 * calls back into this activity: categoryDidLoaded clicks its default button, and
 * showCategoryContent sends id -1 to the sticker view and any other id to a channel view. Each
 * view shows a loading ghost, recolors the title, cancels any pending request tagged with this
 * activity and queues a Volley JSON request. Its response fills the grid with keyword buttons or
 * sticker images, or clears the grid and shows a toast. A keyword tap returns RESULT_OK with a
 * "keyword" extra. A sticker tap leaves an event on the application object and returns RESULT_OK
 * with no intent, and the close button does the same without an event.
 */
package com.SolleTo.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.SolleTo.kernel.QEventType;
import com.SolleTo.kernel.QEventWithParameters;
import com.SolleTo.ui.CategorySelector;
import com.SolleTo.ui.LoadingGhost;
import com.SolleTo.ui.PocketButton;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.taltalia.app.android.TaltaLiaApplication;
import com.taltalia.app.android.NetworkUtils;
import com.taltalia.app.android.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Explore extends Activity implements CategorySelector.CategorySelectorDelegate {
	
	public ActivityCamera activityDelegate ; 
	/**
	 * Keeps a handle to the activity so anonymous listeners and adapters can pass it as Context
	 * and as the request tag.
	 */
	private Explore self;
	
	private float density;
	private int screenWidth, screenHeight;
	private RelativeLayout exploreContent;
	private LoadingGhost ghost;
	private CategorySelector selector; 
	private GridView gridView;
	/**
	 * Records which color scheme is on screen; ChannelDisplay recolors only when this is false, so
	 * moving from one channel to another does not repeat the fade.
	 */
	private boolean isChannelView = true;
	
	
	// ----------------- Activity Life Cycle ----------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // The width is later divided by three to size the square grid cells.
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;

		setContentView(R.layout.activity_explore);
		
        // Kept for dp(), which scales density-independent values to pixels.
        density = getResources().getDisplayMetrics().density;
		
		selector = (CategorySelector)findViewById(R.id.explore_selector);
		// The delegate is set before the buttons load so the selector's callbacks reach this
		// activity.
		selector.delegate = this;
		selector.loadChannelButtons();
		
		Button close_button = (Button)findViewById(R.id.explore_close);
		close_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View sender) {
				// Closing reports success with no data, just as a sticker pick does; only the
				// sticker path also leaves an event behind.
				Explore.this.setResult(RESULT_OK, null);
				Explore.this.finish();
			}
		});

		gridView = (GridView)findViewById(R.id.explore_gridview);
	}

    /**
     * Adds 0.5 before truncating, so the result is rounded to the nearest pixel for non-negative
     * input. For example, density 1.5 and value 5 gives 7.5 + 0.5, which becomes 8.
     */
    int dp(float value) {
        return (int)(density * value + 0.5);
    }
   
    /**
     * The ghost is built on first use; the flag is true for channel loads and false for sticker
     * loads.
     */
    private void showLoading(boolean yellow) {
        if (ghost == null) {
            initLoading();
        }
        ghost.setYellow(yellow);
        ghost.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.INVISIBLE);
    }

    /**
     * Assumes showLoading ran first, because the ghost is only created there.
     */
    private void hideLoading() {
    	ghost.setVisibility(View.GONE);
    	gridView.setVisibility(View.VISIBLE);
    }

    /**
     * A request that failed or gave no list leaves an empty grid and says so.
     */
    private void showLoadError() {
        // A null adapter removes the previous category's cells, so stale items are not left
        // showing.
        gridView.setAdapter(null);
        hideLoading();
        Toast.makeText(this, "Could not load this category", Toast.LENGTH_SHORT).show();
    }
    
    private void initLoading() {
        exploreContent = (RelativeLayout)findViewById(R.id.explore_content);
        ghost = new LoadingGhost(this, false);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        ghost.setLayoutParams(params);
        // Being added last, the ghost sits above explore_content's other children.
        exploreContent.addView(ghost);
    }

	@Override
	public void showCategoryContent(int id) {
        // The id -1 is reserved for the sticker category; every other id is treated as a channel
        // id.
        if (id == -1){
            // sticker
            StickerDisplay();
        }
        else {
            ChannelDisplay(id);
        }
	}

	@Override
	public void categoryDidLoaded() {
		// Clicking the default button selects the first category the same way a user tap would,
		// which goes through showCategoryContent.
		if (selector.defaultButton != null)
			selector.defaultButton.performClick();
        
        if (selector.specialButton != null) {
            selector.specialButton.setText("NEW");
        }
	}
	
    private void StickerDisplay(){
        showLoading(false);
        
        // ObjectAnimator needs API 11, but the test is strictly greater, so API 11 itself also
        // takes the plain color set in the else branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            // Fades the title from the channel color to the sticker color over 300 ms;
            // ChannelDisplay runs the reverse fade.
            ObjectAnimator colorFade = ObjectAnimator.ofObject((View) findViewById(R.id.explore_title), "backgroundColor", new ArgbEvaluator(), 0xFF51BEA1, 0xFFF7804D);
            colorFade.setDuration(300);
            colorFade.start();        
        }
        else {
            findViewById(R.id.explore_title).setBackgroundColor(0xFFF7804D);
        }
 
        selector.specialButton.setBackgroundResource(R.layout.category_selector_special_highlight);
        findViewById(R.id.explore_view).setBackgroundColor(0xFFFFFFFF);
        // Marks the sticker scheme as active so the next channel selection fades back.
        isChannelView = false;
        
        String url = "http://api.example/v2/genie/stats/new-stickers";

        RequestQueue queue = NetworkUtils.getRequestQueue(self);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Expects data.stickers; a missing key or a wrong type throws JSONException
                    // and goes to the error path.
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    JSONArray jArray = dataObject.getJSONArray("stickers");
                    
                    stickerAdapter adapter = new stickerAdapter(self);
                    adapter.stickerJSONList = jArray;
                    gridView.setAdapter(adapter);
                    
                    hideLoading();
                }
                catch (JSONException e) {
                    e.printStackTrace();                
                    showLoadError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showLoadError();
            }
        });
        // An earlier category's request is cancelled, so only the category picked last fills the
        // grid.
        queue.cancelAll(self);
        // Tagging with the activity lets the next cancelAll call, from either display method, drop
        // this request.
        jsObjRequest.setTag(self);
        queue.add(jsObjRequest);
    }
    
	private void ChannelDisplay(int id){
        showLoading(true);
        
        // Colors change only when coming from the sticker view.
        if (!isChannelView) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                ObjectAnimator colorFade = ObjectAnimator.ofObject((View) findViewById(R.id.explore_title), "backgroundColor", new ArgbEvaluator(), 0xFFF7804D, 0xFF51BEA1);
                colorFade.setDuration(300);
                colorFade.start();        
            }
            else {
                findViewById(R.id.explore_title).setBackgroundColor(0xFF51BEA1);
            }
            
            findViewById(R.id.explore_view).setBackgroundColor(0xFFF2EAD1);
        }
        isChannelView = true;
        
		// The channel id becomes the path segment after channels; for example, id 7 requests
		// channel 7's shortlist.
		String url = "http://api.example/v2/genie/channels/" + id + "/shortlist";
        
		RequestQueue queue = NetworkUtils.getRequestQueue(this);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>(){
			            @Override
			            public void onResponse(JSONObject jsonObject) {
                            try {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                // Expects data.shortlists; any parse failure clears the grid and
                                // shows the toast.
                                JSONArray jArray = dataObject.getJSONArray("shortlists");
                                
                                buttonAdapter adapter = new buttonAdapter(self);
                                adapter.buttonJSONList = jArray;
                                gridView.setAdapter(adapter);
                                
                                hideLoading();
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                                showLoadError();
                            }
			                
			            }
			        }, new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError volleyError) {
                  showLoadError();
              }
            });

		// Cancels every request tagged with this activity, including a pending sticker request, so
		// a late reply cannot overwrite the grid.
		queue.cancelAll(this);
		jsObjRequest.setTag(this);
		queue.add(jsObjRequest);
	}
	
	/**
	 * Serves one PocketButton per shortlist entry; buttonJSONList must be set before the adapter
	 * reaches the grid, because getCount reads it.
	 */
	public class buttonAdapter extends BaseAdapter {
        public JSONArray buttonJSONList;
		Activity activity;

		public buttonAdapter(Activity a) {
	        activity = a;
		}

		public int getCount() {
			return buttonJSONList.length();
		}

		/**
		 * Returns null when the entry at that position is not a JSON object.
		 */
		public Object getItem(int position) {
			JSONObject json = null;
			try {
				json = buttonJSONList.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			PocketButton button = (PocketButton)convertView;
			JSONObject json = (JSONObject)getItem(position);
			try {
                // A recycled view is reused only if its tag holds this same position; for example,
                // a view tagged 4 that is offered for position 2 is dropped and a new button is
                // built.
                if (button == null || (Integer)button.getTag() != position) {
                    String title = json.getString("tag_name");
                    String imgURL = json.getString("icon");
                    // Cells are square at a third of the screen width; a 1080-pixel screen gives
                    // 360-pixel cells.
                    int width = screenWidth / 3;
                    button = new PocketButton(self, title, imgURL, width);
                    
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, width);
                    button.setLayoutParams(lp);
                    button.setTag(position);
                    
                    // The listener sits on the button's mask, and the keyword sent back is
                    // whatever text that tapped mask shows.
                    button.buttonMask.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View sender) {
                            Button button = (Button)sender;

                            String _keyword = (String)button.getText();
                            
                            Intent intent = new Intent();
                            Bundle b = new Bundle();
                            b.putString("keyword", _keyword);
                            intent.putExtras(b);
                            
                            // The chosen keyword goes back in the result intent under "keyword".
                            Explore.this.setResult(RESULT_OK, intent);
                            Explore.this.finish();
                        }
                    });
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return button;
		}
	}

	/**
	 * Serves one network image per sticker entry; each view carries its position under BUTTON_ID
	 * and its JSON under BUTTON_ATTR for the click handler.
	 */
	public class stickerAdapter extends BaseAdapter {
        public JSONArray stickerJSONList;
		Activity activity;

		public stickerAdapter(Activity a) {
	        activity = a;
		}

		public int getCount() {
			return stickerJSONList.length();
		}

		public Object getItem(int position) {
			JSONObject json = null;
			try {
				json = stickerJSONList.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			NetworkImageView button = (NetworkImageView)convertView;
			JSONObject json = (JSONObject)getItem(position);
			try {
                // Uses the same reuse rule as buttonAdapter, but reads the position from the
                // BUTTON_ID tag key.
                if (button == null || (Integer)button.getTag(R.id.BUTTON_ID) != position) {
                    String imgURL = json.getString("icon");

                    // Images come through the app-wide ImageLoader from NetworkUtils.
                    ImageLoader imageLoader = NetworkUtils.getImageLoader(self);
                    
                    int width = screenWidth / 3;
                    
                    button = new NetworkImageView(self);
                    button.setImageUrl(imgURL, imageLoader);
                    button.setTag(R.id.BUTTON_ATTR, json);

                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, width);
                    button.setLayoutParams(lp);
                    button.setTag(R.id.BUTTON_ID, position);
                    
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View sender) {
                            NetworkImageView sticker = (NetworkImageView)sender;
                            // A tap before the image has arrived does nothing.
                            if (!(sticker.getDrawable() instanceof BitmapDrawable))
                                return;
                            JSONObject json = (JSONObject)sender.getTag(R.id.BUTTON_ATTR);
                            
                            QEventWithParameters event = new QEventWithParameters(self, QEventType.AddStampTap, json);
                            // The loaded bitmap is attached to the event along with the sticker's
                            // JSON.
                            event.setBitmap(((BitmapDrawable)sticker.getDrawable()).getBitmap());
                            
                            TaltaLiaApplication globalVariable = (TaltaLiaApplication)self.getApplicationContext();
                            // The result intent is null, so the event is left on the application
                            // object for whatever handles the result.
                            globalVariable.eventFromExplore = event;
                            
                            Explore.this.setResult(RESULT_OK, null);
                            Explore.this.finish();
                        }
                    });
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return button;
		}
	}
	
}
