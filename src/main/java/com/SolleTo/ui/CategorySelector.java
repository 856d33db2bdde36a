/*
 * Shows a sideways-scrolling row of category buttons, filled from a JSON list of categories
 * fetched over the network, and reports selections to a delegate. loadChannelButtons queues the
 * request and, on success, adds a blank first button, then one button per category in ascending
 * order_id. Each button's tag stores its category id, and tapping a non-blank button highlights
 * it, scrolls it into view and passes the id to delegate.showCategoryContent. The delegate must be
 * set before loading or tapping, because both call it without a null check.
 */
package com.SolleTo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.taltalia.app.android.NetworkUtils;
import com.taltalia.app.android.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CategorySelector extends HorizontalScrollView {
	    /**
	     * Orders categories by their integer order_id, for example 3 against 5 gives -2 so the
	     * first sorts earlier. A category missing order_id compares as equal to everything.
	     */
	    class JSONComparable implements Comparable<JSONComparable> {
	        public JSONObject json;
	        JSONComparable(JSONObject _json) {
	            this.json = _json;
	        }
	        @Override
	        public int compareTo(JSONComparable another) {
	            int result;
	            try {
	                result = this.json.getInt("order_id")-another.json.getInt("order_id");
	            } catch (JSONException e) {
	                e.printStackTrace();
	                result = 0;
	            }

	            return result;
	        }
	    }
	    private CategorySelector self;
	    private LinearLayout scrollContentView;
	    private ArrayList<Button> buttonArray;
	    private float density;
	    public Button defaultButton;
        public Button specialButton;
	    public CategorySelectorDelegate delegate;


	    public CategorySelector(Context context) {
	        super(context);
	        init(context);
	    }

	    public CategorySelector(Context context, AttributeSet attrs) {
	        this(context,attrs,0);
	    }

	    public CategorySelector(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);

	        init(context);
	    }

	    private void init(Context context){
	        self = this;

	        // Cached once so dp() can convert layout sizes without looking up display metrics
	        // again.
	        density = getResources().getDisplayMetrics().density;
	        buttonArray = new ArrayList<Button>();

	        // All buttons go into this one horizontal row, which is the scroll view's only child.
	        scrollContentView = new LinearLayout(context);
	        scrollContentView.setOrientation(LinearLayout.HORIZONTAL);
	        LinearLayout.LayoutParams content_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	        content_lp.height = dp(30);
	        scrollContentView.setLayoutParams(content_lp);
	        self.addView(scrollContentView);

	        self.setBackgroundColor(0x00FFFFFF);
	        self.setHorizontalScrollBarEnabled(false);
	    }

	    int dp(float value){
	        // Rounds to the nearest pixel, for example density 1.5 and 30 dp gives 45.5, truncated
	        // to 45.
	        return (int)(this.density * value + 0.5);
	    }


	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
	        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

	        // Centers the 30 dp row vertically, for example a 100 px tall view at density 2 gives
	        // (100 - 60) / 2 = 20.
	        scrollContentView.setY((parentHeight-dp(30))/2);
	    }

	    public void addChannelButton(String name, int id){

	        // Each button is a quarter of the screen width, for example 270 px on a 1080 px
	        // screen. This gives padding of 135 px on the left and 405 px on the right, so the
	        // last button can scroll toward the left side. The padding is set again on each call
	        // with the same values.
	        int button_width = ( getResources().getDisplayMetrics().widthPixels )/4;
	        scrollContentView.setPadding((int)(button_width * 0.5), 0,(int)(button_width * 1.5), 0);


	        Button button = new Button(getContext());
            // Keeps references to the buttons whose ids are 22 and -1 so callers can reach them
            // directly. Loading again replaces these references.
            if (id == 22) {
                defaultButton = button;
            } else if (id == -1) {
                specialButton = button;
            }



	        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(button_width,FrameLayout.LayoutParams.MATCH_PARENT);
	        button.setLayoutParams(lp);
	        button.setBackgroundResource(0);
	        button.setText(name);
	        button.setTextColor(0x80000000);
	        button.setBackgroundColor(0x00000000);
	        button.setPadding(0,0,0,0);
	        // The id is stored as an Integer tag and read back in the click handler to identify
	        // the category.
	        button.setTag(id);

	        buttonArray.add(button);

	        button.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View sender) {
	                // Buttons with empty text, such as the blank one added first by
	                // loadChannelButtons, ignore taps.
	                if (!((String) ((Button) sender).getText()).equals("")) {
	                    int id = (int) ((Button) sender).getTag();
	                    // Clears every button's highlight so that only the tapped one is
	                    // highlighted afterwards.
	                    resetAllButtonsToDefaultStyle();

	                    ((Button) sender).setTextColor(0xFFFFFFFF);
	                    ((Button) sender).setBackgroundResource(R.layout.category_selector_highlight);
	                    // Scrolls so the tapped button sits 1.5 button widths from the left edge,
	                    // for example left 675 and width 270 gives a scroll position of 270.
	                    self.smoothScrollTo((int) (sender.getLeft() - sender.getWidth() * 1.5), 0);
	                    delegate.showCategoryContent(id);
	                }
	            }
	        });
	        scrollContentView.addView(button);

	    }

	    /**
	     * Restores the transparent background and half-transparent black text that
	     * addChannelButton gives every new button.
	     */
	    public void resetAllButtonsToDefaultStyle() {
	        for (Button btn : buttonArray) {
	            btn.setBackgroundColor(0x00000000);
	            btn.setTextColor(0x80000000);
	        }
	    }

	    public void loadChannelButtons(){


	        RequestQueue queue = NetworkUtils.getRequestQueue(this.getContext());
	        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, "http://api.app.example/v2/genie/channels", null, new Response.Listener<JSONObject>() {
	            @Override
	            public void onResponse(JSONObject response) {
	                try {
                        // Added before parsing, so the blank button is always first and remains
                        // even if parsing later fails.
                        addChannelButton("", -1);
	                    JSONObject j = response.getJSONObject("data");
	                    JSONArray jArray = j.getJSONArray("categories");
                        ArrayList<JSONComparable> array = new ArrayList<JSONComparable>();
	                    int i;
	                    for (i = 0; i < jArray.length(); i++) {
	                        JSONObject obj = jArray.getJSONObject(i);
	                        JSONComparable _obj = new JSONComparable(obj);
                            array.add(_obj);
	                    }
                        // The sort is stable, so categories with equal order_id keep the server's
                        // order.
                        Collections.sort(array);
                        for (i = 0; i < array.size(); i++) {
                            addChannelButton(array.get(i).json.getString("category_name_eng"), array.get(i).json.getInt("category_id"));
                        }

                        // Runs only when every category was parsed. A JSONException skips it but
                        // keeps any buttons already added.
                        delegate.categoryDidLoaded();

	                } catch (JSONException e) {
	                    e.printStackTrace();
                    }
	            }
	        }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            }
	        });

	        // Each call adds more buttons after any loaded earlier, because neither buttonArray
	        // nor the row is cleared.
	        queue.add(jsObjRequest);

	    }






	    public interface CategorySelectorDelegate{
	        public void showCategoryContent(int categoryID);
	        public void categoryDidLoaded();
	    }

	}
