package com.SolleTo.utils;

import com.SolleTo.activity.ActivityCamera;
import com.SolleTo.kernel.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;

/**
 * One keyword search, run as it is made: the editor's drawer is emptied and pulled to the middle,
 * then fills with the TaltaLia sticker search (through JSONClass, which the drawer keeps for the
 * next pages) and, when Config.enableGoogleSearch is set, the web image search (through the
 * editor's GoogleWebView).
 */
public class TaltaLiaSearch {

	public TaltaLiaSearch(ActivityCamera activity, String keyword) {
		activity.drawer.reset();
		// An empty page tells the grid that the drawer is empty now.
		activity.drawer.jsonFinishLoadingCallBack(new JSONArray());
		activity.drawer.centerDrawer();
		try {
			// The keyword is in the path, because JSONClass appends ?paging= for the next pages.
			activity.drawer.json = new JSONClass(activity, "http://api.stickers.example/v2/genie/search/"
					+ URLEncoder.encode(keyword, "UTF-8").replace("+", "%20"));
			activity.drawer.json.jsonRequest();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (Config.enableGoogleSearch)
			activity._googleSearchUI._webView.searchKeyWord(keyword);
	}
}
