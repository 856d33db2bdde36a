/*
 * Shows one sticker's image, author, message, relative creation time and counters, and lets a
 * logged-in user like or unlike it. The activity is its own loader callback: onCreate starts a
 * single GET on the sticker path, and onLoadFinished fills the views and stores a LikeButtonInfo
 * in the like button's tag. A like click reads that tag and sends POST or DELETE to the likes path
 * with an access key from AuthHelper. On success it edits the same tag in place and redraws the
 * button through updateLikeButton. The comment and remix buttons open StickerCommentsActivity and
 * StickerRemixesActivity with the same sticker ID.
 */
package com.taltalia.app.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.taltalia.app.android.auth.AuthHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class StickerInfoActivity extends ActionBarActivity implements LoaderManager.LoaderCallbacks<JSONObject> {

	/**
	 * Intent extra key for the sticker ID; it has the same value as StickerCommentsActivity's key
	 * and is also used when opening the remix list.
	 */
	public static final String EXTRA_STICKER_ID = "id";
	
	private View mProgressView;
	private View mContentView;
	private NetworkImageView mStickerView;
	private ProfileBadge mProfileBadgeView;
	private TextView mProfileNameView;
	private TextView mTimestampView;
	private TextView mMessageView;

	private Button mCommentButton;
	private Button mRemixButton;
	private Button mLikeButton;

	/**
	 * Used in every request URL and passed on by both the comment and remix intents.
	 */
	private long mStickerID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_sticker_info);
		
        mProgressView = findViewById(R.id.progress);
        mContentView = findViewById(R.id.content);

        mProfileBadgeView = (ProfileBadge)findViewById(R.id.profileBadge);
		mProfileNameView = (TextView)findViewById(R.id.profileName);
		mTimestampView = (TextView)findViewById(R.id.timestamp);
		mMessageView = (TextView)findViewById(R.id.message);
		
		mStickerView = (NetworkImageView)findViewById(R.id.sticker);

		mCommentButton = (Button)findViewById(R.id.commentButton);
		mCommentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StickerInfoActivity.this, StickerCommentsActivity.class);
				intent.putExtra(StickerCommentsActivity.EXTRA_STICKER_ID, mStickerID);
				startActivity(intent);
			}
		});
		
		mRemixButton = (Button)findViewById(R.id.usedButton);
		mRemixButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StickerInfoActivity.this, StickerRemixesActivity.class);
				intent.putExtra(EXTRA_STICKER_ID, mStickerID);
				startActivity(intent);
			}
		});

		mLikeButton = (Button)findViewById(R.id.likeButton);
		mLikeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLikeButtonClick();
			}
		});

        // Assigned before initLoader because onCreateLoader reads it to build the URL; a missing
        // extra gives 0.
        mStickerID = getIntent().getLongExtra(EXTRA_STICKER_ID, 0);
        getSupportLoaderManager().initLoader(0, getIntent().getExtras(), this);
	}
	
	/**
	 * The button is disabled while a request is in flight. For LIKE, isPost true sends POST to
	 * "likes" and false sends DELETE. The response callbacks, or a missing access key, enable the
	 * button again.
	 */
	private void onLikeButtonClick() {
		mLikeButton.setEnabled(false);
		LikeButtonInfo info = (LikeButtonInfo)mLikeButton.getTag();
		switch (info.action) {
		case LIKE:
			if (info.isPost) {
				AuthHelper ah = new AuthHelper(getApplicationContext());
				ah.getAccessKey(new AuthHelper.OnAccessKeyRetrievedListener() {
					@Override
					public void gotAccessKey(String accessKey) {
						if (accessKey != null) {
							String url = "sticker/" + Long.toString(mStickerID) + "/likes";
							Map<String, String> params = new HashMap<>();
							params.put("access-key", accessKey);

							NewApiRequest req = NewApiRequest.newRequest(Method.POST, url, params,
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										// Reads the tag again instead of using the captured info,
										// so it updates whatever state the button holds when the
										// response arrives. For example, count 12 becomes 13, and
										// isPost false switches the button to the "on" icon.
										LikeButtonInfo info = (LikeButtonInfo)mLikeButton.getTag();
										info.isPost = false;
										info.count++;
										updateLikeButton();
										mLikeButton.setEnabled(true);
									}
								},
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										mLikeButton.setEnabled(true);
									}
					        	}
					        );
							NetworkUtils.getRequestQueue(getApplicationContext()).add(req);
						} else {
							mLikeButton.setEnabled(true);
						}
					}
				});
			} else {
				AuthHelper ah = new AuthHelper(getApplicationContext());
				ah.getAccessKey(new AuthHelper.OnAccessKeyRetrievedListener() {
					@Override
					public void gotAccessKey(String accessKey) {
						if (accessKey != null) {
							String url = "sticker/" + Long.toString(mStickerID) + "/likes";
							Map<String, String> params = new HashMap<>();
							params.put("access-key", accessKey);

							NewApiRequest req = NewApiRequest.newRequest(Method.DELETE, url, params,
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										// Mirror of the POST response: a count of 13 drops back to
										// 12, and isPost true restores the plain icon.
										LikeButtonInfo info = (LikeButtonInfo)mLikeButton.getTag();
										info.isPost = true;
										info.count--;
										updateLikeButton();
										mLikeButton.setEnabled(true);
									}
								},
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										mLikeButton.setEnabled(true);
									}
					        	}
					        );
							NetworkUtils.getRequestQueue(getApplicationContext()).add(req);
						} else {
							mLikeButton.setEnabled(true);
						}
					}
				});
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle bundle) {
        // The content stays hidden until the single load finishes.
        mProgressView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);
        String url = "sticker/" + Long.toString(mStickerID);
		return new NewApiLoader(this, Method.GET, url, null, true);		
	}

	@Override
	public void onLoadFinished(Loader<JSONObject> jsonObjectLoader, JSONObject jsonObject) {
        mProgressView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
		try {
			JSONObject data = jsonObject.getJSONObject("data");
	        ImageLoader imageLoader = NetworkUtils.getImageLoader(this);
			// NetworkImageView fetches the picture asynchronously through the shared ImageLoader,
			// so the view may stay empty briefly after this call.
			mStickerView.setImageUrl(data.getString("source"), imageLoader);

			JSONObject fromInfo = data.getJSONObject("from"); 
			mProfileNameView.setText(fromInfo.getString("name"));

			mProfileBadgeView.setImageUrl(fromInfo.getString("picture"), imageLoader);
			
			mMessageView.setText(data.getString("message"));
			// Runs after setText so that links are added to the final message text.
			TagsLinkify.addLinks(mMessageView);
			
			
		    // create_time is parsed as UTC with a root locale and then shown relative to now; an
		    // unparsable value ends the try and takes the error path below.
		    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
		    df.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date timestamp = df.parse(data.getString("create_time"));
			mTimestampView.setText(DateUtils.getRelativeTimeSpanString(timestamp.getTime()));

			mCommentButton.setText(Long.toString(data.getLong("comment_count")));
			mRemixButton.setText(Long.toString(data.getLong("used_count")));
			
			// The presence of "liked" is treated as the login state; when it is absent, the
			// comment, remix and like buttons are disabled and isPost is forced true.
			boolean isLoggedIn = data.has("liked");
			mLikeButton.setEnabled(isLoggedIn);
			mRemixButton.setEnabled(isLoggedIn);
			mCommentButton.setEnabled(isLoggedIn);

			LikeButtonInfo likeButtonInfo = new LikeButtonInfo();
			String action = data.getString("action");
	        // Any action other than "LIKE" is treated as a vote, so vote_count and voted are read
	        // instead.
	        if ("LIKE".equals(action)) {
	        	likeButtonInfo.count = data.getLong("like_count");
	        	likeButtonInfo.action = LikeButtonInfo.Action.LIKE;
	            likeButtonInfo.isPost = !isLoggedIn || !data.getBoolean("liked");
	        } else {
	        	likeButtonInfo.count = data.getLong("vote_count");
	        	likeButtonInfo.action = LikeButtonInfo.Action.VOTE;
	            likeButtonInfo.isPost = !isLoggedIn || !data.getBoolean("voted");
	        }
			// The tag must be set before updateLikeButton runs and before any click, since both
			// read it.
			mLikeButton.setTag(likeButtonInfo);
			updateLikeButton();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed load or a missing field hides the half-filled content.
			mContentView.setVisibility(View.GONE);
			Toast.makeText(this, "Could not load sticker", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> objectLoader) {
	}

	/**
	 * Labels the button with the count and picks the icon from action and isPost: true gives the
	 * plain icon and false the "on" icon. For example, VOTE with count 3 and isPost true gives "3"
	 * with ic_vote.
	 */
	private void updateLikeButton() {
		LikeButtonInfo info = (LikeButtonInfo)mLikeButton.getTag();
		mLikeButton.setText(Long.toString(info.count));
		
		int likeButtonIcon;
		if (info.action == LikeButtonInfo.Action.LIKE) {
			if (info.isPost)
				likeButtonIcon = R.drawable.ic_like;
			else
				likeButtonIcon = R.drawable.ic_like_on;
		} else {
			if (info.isPost)
				likeButtonIcon = R.drawable.ic_vote;
			else
				likeButtonIcon = R.drawable.ic_vote_on;
		}
		mLikeButton.setCompoundDrawablesWithIntrinsicBounds(likeButtonIcon, 0, 0, 0);
	}

	/**
	 * Mutable like-button state kept in the button's tag; the like callbacks change count and
	 * isPost in place.
	 */
	private static class LikeButtonInfo {
		public enum Action {
			LIKE,
			VOTE
		}
				
		Action action;
		long count;
		boolean isPost;
	}
}
