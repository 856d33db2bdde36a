/*
 * Builds the search panel of the camera activity: a category selector and tag cloud filled from a
 * channel shortlist service, and a search field whose text drives either default keyword
 * suggestions or Google autocomplete lookups. The constructor reads screenWidth, then runs
 * displayStaticUI, initAndReadSearchHistory and initSearchField in that order, because the field's
 * text listener uses array, which initAndReadSearchHistory creates. When the search field gains
 * focus, moveView slides up and the bottom bar hides; when it loses focus this reverses, the
 * drawer closes and the keyboard hides. Network work runs in AsyncTask subclasses or a Volley
 * queue, and their results come back on the main thread to update the shared array and
 * defaultSuggestions fields.
 */
package com.SolleTo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.SolleTo.activity.ActivityCamera;
import com.SolleTo.kernel.ParamDefineClass;
import com.SolleTo.utils.TaltaLiaSearch;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.taltalia.app.android.NetworkUtils;
import com.taltalia.app.android.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GoogleSearchUI extends View implements CategorySelector.CategorySelectorDelegate, TagCloudView.TagCloudViewDelegate{
	
	GoogleSearchUI self = this;
	ActivityCamera _activity = null;
	public GoogleWebView _webView = null;
	
	SharedPreferences searchHistory = null;
	public EditText searchField = null;
	Set<String> keywordSet = null;
	String historyKeywords = null;
	searchHistoryArray array = null; // data structure of search keyword list
	/**
	 * Cached copy of the server's default keywords. It stays null until
	 * loadDefaultSearchSuggestionsTask succeeds, and after that, empty-field refreshes reuse it
	 * instead of downloading again.
	 */
	ArrayList<String> defaultSuggestions = null;
	
	ListView searchHistoryListView = null;
	LinearLayout searchPanel = null;
	
	/**
	 * Replaced on each search, so only the latest TaltaLiaSearch instance stays referenced here.
	 */
	private TaltaLiaSearch camerSearch;
	
	public GoogleSearchUI(ActivityCamera activity, GoogleWebView webView) {
		super(activity);
		_activity = activity;
		_webView = webView;
		
		 // screen size
	    screenWidth = this.getResources().getDisplayMetrics().widthPixels;
	    
	   
		// screenWidth is read first because middleBoxMoveUp uses it as the slide distance.
		displayStaticUI();
		
		initAndReadSearchHistory();
		initSearchField();
		
	}
	
	
	
	public CategorySelector selector;
	public TagCloudView cloud;

	/**
	 * The owner must assign this before the search field gains or loses focus, because
	 * middleBoxMoveUp and middleBoxMoveDown read its layout params.
	 */
	public FrameLayout moveView = null;
	public int screenHeight = 0;
	public int screenWidth = 0;
	
	public void displayStaticUI(){
		FrameLayout topLayout = (FrameLayout)_activity.findViewById(R.id.searchSuggestionTopLayout);
		RelativeLayout bottomLayout = (RelativeLayout)_activity.findViewById(R.id.searchSuggestionBottomLayout);
		
		selector = new CategorySelector(this.getContext());
		selector.delegate = this;
		selector.loadChannelButtons();
		FrameLayout.LayoutParams selector_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		selector.setLayoutParams(selector_lp);
		topLayout.addView(selector);
		
		cloud = new TagCloudView(this.getContext());
		cloud.delegate = self;
		RelativeLayout.LayoutParams cloud_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottomLayout.addView(cloud);
	}
	
	@Override
	public void taltaliaSearch(String keyword){
		camerSearch = new TaltaLiaSearch(_activity, keyword);
		searchField.setText(keyword);
	}
	
	public void setDrawer(DrawerView drawer){
		this._webView.setDrawerView(drawer);
	}
	
	void initAndReadSearchHistory(){
		// Mode 0 is Context.MODE_PRIVATE.
		searchHistory = _activity.getSharedPreferences("search.history", 0);
		// The saved newline-joined string is kept only in historyKeywords; the list built below
		// starts from the default suggestions instead.
		historyKeywords = searchHistory.getString("historyKeywords", "");
		
		// initialize the searchHistoryArray
		array = new searchHistoryArray();
		
		// The first call starts a download and fills the list later in onPostExecute, so array is
		// empty until that finishes.
		array.loadDefaultSearchSuggestionsAndUpdateUI();
		updateSearchHistoryListView();
	}
	
	void saveSearchHistory(String keyword){
		// get the array object
		array.addKeyword(keyword);
		updateSearchHistoryListView();
		
		// store in searchHistory
		searchHistory = _activity.getSharedPreferences("search.history", 0);
		// The remove and the put are committed separately, so the key is briefly absent. The
		// stored value is array.getString(), e.g. "cat\ndog\n" for [cat, dog].
		searchHistory.edit().remove("historyKeywords").commit();
		searchHistory.edit().putString("historyKeywords", array.getString()).commit();
	}
	
	void updateSearchHistoryListView(){
	
	}
	
	public void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
		// Moving focus to the activity's moveView takes it off the search field.
		_activity.moveView.requestFocus();
	}
	
	public void hideBottomBar(){
		_activity.hideBottomBar();
	}
	
	public void showBottomBar(){
		_activity.showBottomBar();
	}
	
	void showSearchSuggestions(String keyword){
		String stringURL = "http://google.com/complete/search?output=toolbar&q=";
		
		try {
			// Spaces become '+', so "red car" yields ...&q=red+car. UTF-8 is a charset every Java
			// platform must support, so this catch is not reached in practice.
			stringURL = stringURL + URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		RetreiveXMLContentTask asyncTask = new RetreiveXMLContentTask();
		asyncTask.setMainActivity(_activity);
		// Each keystroke starts a new task, so several may be in flight at once and finish in any
		// order.
		asyncTask.execute(stringURL);
	}
	
	class RetreiveXMLContentTask extends AsyncTask<String, Void, Document>{
		
		private Activity _activity;
		
		public void setMainActivity(Activity activity){
			_activity = activity;
		}
		
		/**
		 * Runs off the main thread. It downloads the URL and parses it as XML, returning null on
		 * any failure, network or parse alike.
		 */
		protected Document doInBackground(String... stringURL) {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// refuse DTDs and entity expansion in the downloaded XML
			builderFactory.setExpandEntityReferences(false);
			try {
				builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			Document document = null;
			try {
				URL url = new URL(stringURL[0]);
		        InputStream inputStream = url.openStream();
		        DocumentBuilder builder = builderFactory.newDocumentBuilder();
                document = builder.parse(inputStream);
                inputStream.close();
			} catch (Exception e) {
			}
			return document;
		}
		
		/**
		 * Runs on the main thread. A null document makes getElementsByTagName throw, which the
		 * catch swallows. Each suggestion element's first attribute value is taken as its text, so
		 * <suggestion data="red car"/> gives "red car".
		 */
		public void onPostExecute(Document dom){
			try {
				NodeList nodeList = dom.getElementsByTagName("suggestion");
				String[] suggestionList = new String[nodeList.getLength()];
				
				for(int i=0;i<nodeList.getLength();i++){
					Node node = nodeList.item(i);
					Node attr = node.getAttributes().item(0);
					String suggestion = attr.getNodeValue();
					suggestionList[i] = suggestion;
				}
			} catch (Exception e) {
			}
		}
	}
	
	void initSearchField(){
		searchField = (EditText)_activity.findViewById(R.id.searchField);
		// Read as an ARGB colour, Integer.MIN_VALUE is 0x80000000: half-transparent black hint
		// text.
		searchField.setHintTextColor(Integer.MIN_VALUE);
	
		searchField.setOnFocusChangeListener(new OnFocusChangeListener(){

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus hides the soft keyboard here as well as inside middleBoxMoveDown
				// through hideKeyboard.
				if(hasFocus){
					middleBoxMoveUp();
				}else{
					middleBoxMoveDown();
					InputMethodManager imm = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
				}
			}
		});
	
		searchField.setOnKeyListener(new OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter with non-empty text is handled, and returning true
				// consumes it. Empty text or any other key returns false, so the field handles it
				// normally.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
					String keyword = searchField.getText().toString();
					if(!keyword.equals("")){
						
						camerSearch = new TaltaLiaSearch(_activity, keyword);
						
						// Clearing focus fires the focus listener above, which slides the panel
						// down and hides the keyboard.
						v.clearFocus();
						return true;
					}
				}
				return false;
			}
		});
	
		
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// matches("") is true only for the empty string, so whitespace-only text still
				// goes to the autocomplete request.
				if(searchField.getText().toString().matches("")){
					// empty field: show the default suggestions
					array.loadDefaultSearchSuggestionsAndUpdateUI();
				}else{
					showSearchSuggestions(searchField.getText().toString());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	
	public void middleBoxMoveUp(){
	
		_activity.movedown_mask.setVisibility(View.VISIBLE);
		
		FrameLayout.LayoutParams lp= (FrameLayout.LayoutParams)moveView.getLayoutParams();
		// A negative top margin of one screen width lifts moveView. For example, a 1080 px wide
		// screen gives -1080, or -980 when isLongScreen is false.
		lp.topMargin = -screenWidth;
		
		
		if (!ParamDefineClass.isLongScreen) {
			lp.topMargin += 100;
		}

		moveView.setLayoutParams(lp);
    	
		hideBottomBar();
		
	}
	
	public void middleBoxMoveDown(){
		
		_activity.movedown_mask.setVisibility(View.GONE);
		
		FrameLayout.LayoutParams lp= (FrameLayout.LayoutParams)moveView.getLayoutParams();
		// A margin of 0 returns moveView to the position it had before middleBoxMoveUp.
		lp.topMargin = 0;
		
		moveView.setLayoutParams(lp);
		
		showBottomBar();
		
		_activity.drawer.closeDrawer();
		hideKeyboard();
	}
	
	@Override
	public void showCategoryContent(int id) {
		
		// The cloud is emptied before the request. If the request fails it stays empty, since the
		// error listener does nothing.
		cloud.clear();
		
    	String url = "http://api.photo-editor.example/v2/genie/channels/" + id + "/shortlist"; 
    	
    	RequestQueue queue = NetworkUtils.getRequestQueue(_activity);
    	
    	// Expects {"data":{"shortlists":[{"tag_name":...},...]}} and keeps the tags in server
    	// order. Any missing key throws JSONException, which is logged and leaves the cloud empty.
    	JsonObjectRequest jsObjRequest = new JsonObjectRequest
				(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
				
				@Override
				public void onResponse(JSONObject response) {
					
					try {
						
						JSONObject data = response.getJSONObject("data");
						
						JSONArray jArray = data.getJSONArray("shortlists");
						
						ArrayList<String> list = new ArrayList<String>();
						for (int i=0; i <jArray.length(); i++){
						    JSONObject item = jArray.getJSONObject(i);
						    list.add(item.getString("tag_name"));
						}
						cloud.loadTagsToUIWithArrayList(list);
					} catch (JSONException e) {
						e.printStackTrace();
					}
	
				}}, new Response.ErrorListener(){

				@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
				
			// Volley delivers both listeners on the main thread, so the cloud is updated on the UI
			// thread.
			queue.add(jsObjRequest);
		
	}
	
	/**
	 * Bounded keyword list: addKeyword moves a repeated keyword to the end, and once 20 entries
	 * are reached it drops the oldest, at index 0, for each new one.
	 */
	class searchHistoryArray {
		
		/**
		 * Set to array.size() only in addKeyword's else branch; arrayWithArray does not change it.
		 */
		private int length = 0;
		private int max_length = 20;
		
		private ArrayList<String> array = null;
		
		SharedPreferences searchHistory = null;
		
		public searchHistoryArray(){
			array = new ArrayList<String>();
		}
		
		public void initWithString(String _string){
			// The loop stops one short of the split result, so "a\nb\nc" adds only a and b.
			String _array[] = _string.split("\n");
			for(int i=0;i<_array.length - 1;i++){
				array.add(_array[i]);
			}
			
		}
		
		public void arrayWithArray(ArrayList<String> _array){
			// Replaces the contents with a copy, so later changes to array leave the caller's
			// list, such as defaultSuggestions, untouched.
			array = new ArrayList<String>(_array);
		}
	
		
		public void addKeyword(String keyword){
			// check the keyword in the array
			for(int i=0;i<array.size();i++){
				// array element remove
				if(array.get(i).equals(keyword)){
					array.remove(i);
				}
			}
			
			// At the cap the oldest entry goes first: with 20 entries, adding a new keyword x
			// removes index 0 and appends x.
			if(length == max_length){
				array.remove(0);
				array.add(keyword);

			}else{
				array.add(keyword);
				length = array.size();
			}

		}
		
		// return a ArrayList
		public ArrayList<String> getStringArray(){
			// Returns the list newest first with six empty strings at the end. The padding is put
			// in front and the list is then reversed, so [a, b] becomes [b, a, "", "", "", "", "",
			// ""].
			ArrayList<String> reversedArray = new ArrayList<String>(array);
			
			reversedArray.add(0, "");
			reversedArray.add(0, "");
			reversedArray.add(0, "");
			reversedArray.add(0, "");
			reversedArray.add(0, "");
			reversedArray.add(0, "");
			
			
			Collections.reverse(reversedArray);
			
			return reversedArray;
		}
		
		// return a string combined with arraylist's data
		public String getString(){
			// Each keyword is followed by a newline, so [a, b] gives "a\nb\n" and an empty list
			// gives an empty string.
			String _string = "";
			
			for(int i=0;i<array.size();i++){
				_string += array.get(i) + "\n";
			}
			
			return _string;
		}

		public void loadDefaultSearchSuggestionsAndUpdateUI(){
			// first try to load the suggestion from the server
			if(defaultSuggestions == null){
				// defaultSuggestions belongs to the outer class, so the cache is shared. Once it
				// is set, each refresh replaces this list's contents with the defaults.
				loadDefaultSearchSuggestionsTask http = new loadDefaultSearchSuggestionsTask();
				http.execute();
			}else{
				// update the information using the data stored in defaultSuggestions
				this.arrayWithArray(defaultSuggestions);
				updateSearchHistoryListView();
			}
		}
		
	}
	
	// this task is to load the default search suggestions from the server.
	
	class loadDefaultSearchSuggestionsTask extends AsyncTask<Void, Void, JSONObject>{

		@Override
		protected JSONObject doInBackground(Void... urls) {
		    
			// Reads the whole body as UTF-8 and parses it as JSON. Network, URL or JSON errors are
			// logged and yield null.
			try {
		        URL url = new URL("http://api.photo-editor.example/v2/hksi/stats/pre-define-keywords");
		        InputStream inputStream = url.openStream();
		        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
		        
		        String jsonText = readAll(rd);
		        rd.close();
		        JSONObject json = new JSONObject(jsonText);
		        
				
		        return json;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			return null;
		}
		
		public void onPostExecute(JSONObject json){
			
			try {
				// A null result leaves defaultSuggestions null, so the next empty-field refresh
				// downloads again.
				if(json != null){
				   JSONArray jArray = json.getJSONArray("data");
					
				   defaultSuggestions = new ArrayList<String>();
				   for (int i=0; i<jArray.length(); i++){
					   // Inserting at index 0 reverses the server order: data [a, b, c] gives [c,
					   // b, a].
					   defaultSuggestions.add(0, jArray.getString(i));
				   }
					
				   array.arrayWithArray(defaultSuggestions);
				   updateSearchHistoryListView();
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		private String readAll(Reader rd) throws IOException {
		    StringBuilder sb = new StringBuilder();
		    int cp;
		    // Reads one char at a time until read() returns -1 at end of stream.
		    while ((cp = rd.read()) != -1) {
		      sb.append((char) cp);
		    }
		    return sb.toString();
		  }
		
	}

	@Override
	public void categoryDidLoaded() {
		// Once categories have loaded, a simulated tap on the selector's defaultButton runs that
		// button's click handler.
		selector.defaultButton.performClick();
	}

	

}
