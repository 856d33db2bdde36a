/*
 * Web view that loads Google image search results for a keyword. After every page load it injects
 * the parse.js asset and calls that script's getImages(), whose output returns to Java through the
 * contentOutput interface. processContent parses that output, keeps the next-page URL for
 * loadNextPage, and hands the image array to the activity's drawer. Only the single-argument
 * constructor wires up the client, JavaScript, the interface and the user agent; the other
 * constructors leave _webView and _context null.
 */
package com.SolleTo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.SolleTo.activity.ActivityCamera;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleWebView extends WebView {
	
	WebView _webView = null;
	String _nextURL = null;
	DrawerView _drawer = null;
	
	
	String urlWithKeyword = "https://www.google.com/search?tbm=isch&safe=active&tbs=ic:trans,ift:png&q=";

	Context _context;
	
	public GoogleWebView(Context context) {
		super(context);
		this._webView = this;
		_context = context;
		
		this.setWebViewClient(mWebViewClient);
		
		this.getSettings().setJavaScriptEnabled(true);
		this.addJavascriptInterface(new MyJavaScriptInterface(), "contentOutput");
		
		// Reports itself to sites as a mobile browser.
		this.getSettings().setUserAgentString("Mozilla/5.0 (iPhone; U; CPU iPhone OS 4_3 like Mac OS X; de-de) AppleWebKit/533.17.9 (KHTML, like Gecko) Mobile/8F190");
	}
	
	public GoogleWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GoogleWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setDrawerView(DrawerView drawer){
		_drawer = drawer;
	};
	
	public void searchKeyWord(String keyword){
		
		// matches tests the whole string, so only "" and a single space are skipped; two spaces
		// are still searched.
		if(keyword.matches("") || keyword.matches(" ")){
			// do nothing
		}else{
			try {
				this.loadUrl(urlWithKeyword + URLEncoder.encode(keyword, "UTF-8") );
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public void loadNextPage(){
		String nextURL = _nextURL;
		if(nextURL != null && nextURL.regionMatches(true, 0, "http://", 0, 7)){
			nextURL = "https://" + nextURL.substring(7);
		}
		this.loadUrl(nextURL);
	}
	
	public String getNextPage(){
		return _nextURL;
	}
	
	class MyJavaScriptInterface {
		@JavascriptInterface
		public void processContent(String content) throws JSONException{
			try {		
				JSONObject _json = new JSONObject(content);
				
				// fetch data and next url
				JSONArray imageJSONArray = _json.getJSONArray("data");
				_nextURL = _json.getString("nexturl");
				
				
				for(int i=0;i<imageJSONArray.length();i++){
					JSONObject imageObject = imageJSONArray.getJSONObject(i);
				}

				((ActivityCamera)_context).drawer.webViewFinishLoadingCallBack(imageJSONArray);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	WebViewClient mWebViewClient = new WebViewClient() {
		
		@Override
		public void onPageFinished(WebView view, String url){
			// The script is defined first so that getImages exists when the next call runs it.
			_webView.loadUrl("javascript:" + jsString());
			
			
			_webView.loadUrl("javascript:window.contentOutput.processContent(getImages());");
		}
	};
	
	private String jsString(){
		String string = "";
		try {
			InputStream input = _context.getAssets().open("parse.js");
			// The buffer is sized by available() and filled with one read. On IOException an empty
			// string is returned.
			int size = input.available();
			byte[] buffer = new byte[size];
			input.read(buffer);
			input.close();
			
			string = new String(buffer);
			
			// Line breaks become spaces so the source fits on one javascript: URL. "\r\n" is
			// replaced first, so it yields one space, not two.
			string = string.replaceAll("\r\n", " ");
			string = string.replaceAll("\n", " ");
			string = string.replaceAll("\r", " ");
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return string;
	}
}
