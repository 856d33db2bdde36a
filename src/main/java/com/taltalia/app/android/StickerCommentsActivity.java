/*
 * Shows a sticker's like or vote count and its comment list, and lets a logged-in user post a
 * comment. onCreate starts two independent loaders on the same sticker ID. StickerInfoLoader fills
 * the counter buttons and stores a LikeButtonInfo in the like button's tag, which updateLikeButton
 * renders. StickerCommentsLoader parses the comments into a CommentsListAdapter and swaps the
 * progress view for the content. Sending goes from onSendButtonClick through a login check to
 * postComment, whose success callback fetches the user's profile and appends a local CommentEntry
 * to the adapter instead of reloading the list.
 */
package com.taltalia.app.android;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerCommentsActivity extends ActionBarActivity {

	/**
	 * Intent extra key for the sticker ID, read as a long; StickerInfoActivity puts its ID under
	 * this key.
	 */
	public static final String EXTRA_STICKER_ID = "id";

	/**
	 * Distinct loader IDs let both loaders share the activity's LoaderManager; initLoader with an
	 * ID that already has a loader reuses it rather than calling onCreateLoader again.
	 */
	private static final int LOADER_STICKER_INFO = 0;
	private static final int LOADER_STICKER_COMMENTS = 1;

	private View mProgressView;
	private View mContentView;

	private Button mCommentButton;
	private Button mRemixButton;
	private Button mLikeButton;
	private TextView mLikeMessageView;
	private ListView mCommentList;

	/**
	 * Read once in onCreate and used to build every request URL in this activity.
	 */
	private long mStickerID;
	
	private TextView mCommentField;
	private Button mSendButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker_comments);
		setupActionBar();

        mProgressView = findViewById(R.id.progress);
        mContentView = findViewById(R.id.content);

        mCommentButton = (Button)findViewById(R.id.commentButton);
        mRemixButton = (Button)findViewById(R.id.usedButton);
        mLikeButton = (Button)findViewById(R.id.likeButton);
        mLikeMessageView = (TextView)findViewById(R.id.like_count);
        mCommentList = (ListView)findViewById(R.id.comment_list);

        mStickerID = getIntent().getLongExtra(EXTRA_STICKER_ID, 0);
		
		mCommentField = (TextView)findViewById(R.id.comment_field);
		mSendButton = (Button)findViewById(R.id.send_button);
		
		// Sending stays off until the login check below reports a logged-in user, so a visitor who
		// is not logged in can read comments but not post.
		mSendButton.setEnabled(false);
		mSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSendButtonClick();
			}
		});
		TaltaliaUser.currentUser(this).getLoginStatus(new TaltaliaUser.OnLoginStatusListener() {
			@Override
			public void onNotLoggedIn() {
				// do nothing
			}
			@Override
			public void onLoggedIn(String accessKey) {
				mSendButton.setEnabled(true);
			}
		});
		
        // Both loaders build their URLs from mStickerID, so it must be assigned before these
        // calls; a missing extra gives 0.
        getSupportLoaderManager().initLoader(LOADER_STICKER_INFO, getIntent().getExtras(), new StickerInfoLoader());
        getSupportLoaderManager().initLoader(LOADER_STICKER_COMMENTS, getIntent().getExtras(), new StickerCommentsLoader());
	}

	/**
	 * Set up the action bar.
	 */
	private void setupActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sticker_comments, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Goes to this activity's declared parent activity rather than just finishing.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Renders the LikeButtonInfo stored in the like button's tag, so it must run only after
	 * StickerInfoLoader has set that tag. isPost true means the user has not yet liked or voted,
	 * which shows the plain icon; false shows the "on" icon. For example, action LIKE, count 12
	 * and isPost false give the label "12", icon ic_like_on and the message "12 people liked
	 * this".
	 */
	private void updateLikeButton() {
		LikeButtonInfo info = (LikeButtonInfo)mLikeButton.getTag();
		mLikeButton.setText(Long.toString(info.count));
		
		int likeButtonIcon;
		String tmpl;
		if (info.action == LikeButtonInfo.Action.LIKE) {
			if (info.isPost)
				likeButtonIcon = R.drawable.ic_like;
			else
				likeButtonIcon = R.drawable.ic_like_on;
			tmpl = "%d people liked this";
		} else {
			if (info.isPost)
				likeButtonIcon = R.drawable.ic_vote;
			else
				likeButtonIcon = R.drawable.ic_vote_on;
			tmpl = "%d people voted this";
		}
		mLikeButton.setCompoundDrawablesWithIntrinsicBounds(likeButtonIcon, 0, 0, 0);
		mLikeMessageView.setText(String.format(tmpl, info.count));
	}
	
	/**
	 * An empty field does nothing. Otherwise the button and field are locked while the post runs,
	 * and each outcome (not logged in, server success, server error) unlocks them again.
	 */
	private void onSendButtonClick() {
		final String comment = mCommentField.getText().toString();
		if (!TextUtils.isEmpty(comment)) {
			mSendButton.setEnabled(false);
			mCommentField.setEnabled(false);
			
			TaltaliaUser user = TaltaliaUser.currentUser(this);
			user.getLoginStatus(new TaltaliaUser.OnLoginStatusListener() {
				@Override
				public void onNotLoggedIn() {
					mSendButton.setEnabled(true);
					mCommentField.setEnabled(true);
					Toast.makeText(StickerCommentsActivity.this, "Could not post comment: not logged in", Toast.LENGTH_LONG).show();
				}
				@Override
				public void onLoggedIn(String accessKey) {
					postComment(accessKey, comment);
				}
			});
		}
	}
	
	/**
	 * POSTs the access key and message to the sticker's comments path and queues the request on
	 * the shared Volley queue; the outcome arrives later through the two listeners.
	 */
	private void postComment(String accessKey, final String comment) {
		String url = "sticker/" + Long.toString(mStickerID) + "/comments";
		Map<String, String> params = new HashMap<>(1);
		params.put("access-key", accessKey);
		params.put("message", comment);

        NewApiRequest req = NewApiRequest.newRequest(Method.POST, url, params,
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					mSendButton.setEnabled(true);
					mCommentField.setEnabled(true);
					// Only a successful post clears the field; on error the text stays so the user
					// can send it again.
					mCommentField.setText("");
					TaltaliaUser user = TaltaliaUser.currentUser(StickerCommentsActivity.this);
					// The new comment is shown by building an entry from the current user's
					// profile rather than reloading the list; if the profile is null or lacks id,
					// name or picture, the comment is posted but not shown until the list loads
					// again.
					user.getInfo(new TaltaliaUser.OnInfoReceivedListener() {
						@Override
						public void onInfoReceived(JSONObject info) {
			                if (info != null) {
			    				try {
			    					CommentEntry newEntry = new CommentEntry();
			    					newEntry.authorId = info.getLong("id");
			    					newEntry.authorName = info.getString("name");
			    					newEntry.authorPictureURL = info.getString("picture");
			    					newEntry.message = comment;
			    					// Uses the device's current time, while loaded entries use the
			    					// server's create_time.
			    					newEntry.timestamp = new Date();

			    					// Appends to the adapter that StickerCommentsLoader installs.
			    					// The adapter is backed by that loader's list, so add() grows
			    					// it. When the list did not load, the comment starts a list.
			    					CommentsListAdapter cla = (CommentsListAdapter)mCommentList.getAdapter();
			    					if (cla == null)
			    						mCommentList.setAdapter(cla = new CommentsListAdapter(StickerCommentsActivity.this, new ArrayList<CommentEntry>()));
			    					cla.add(newEntry);
			    					cla.notifyDataSetChanged();
			    				} catch (JSONException e) {
			    					e.printStackTrace();
			    				}
			                }
						}
					});
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mSendButton.setEnabled(true);
					mCommentField.setEnabled(true);
					Toast.makeText(StickerCommentsActivity.this, "Could not post comment: " + error.getMessage(), Toast.LENGTH_LONG).show();
				}
        	}
        );
        NetworkUtils.getRequestQueue(StickerCommentsActivity.this).add(req);
	}

	/**
	 * One comment row's data; id is filled only for entries parsed from the server, so locally
	 * appended comments keep 0.
	 */
	private static class CommentEntry {
		long id;
		long authorId;
		String authorName;
		String authorPictureURL;
		Date timestamp;
		String message;
	}
	
	/**
	 * Passes 0 as the layout resource because getView inflates comment_item itself.
	 */
	private static class CommentsListAdapter extends ArrayAdapter<CommentEntry> {

		/**
		 * View holder kept in each row's tag so that recycled rows skip the findViewById lookups.
		 */
		private static class Tag {
			ProfileBadge profileImageView; 
			TextView usernameView;
			TextView timestampView;
			TextView messageView;
		}
		
		private final LayoutInflater mInflater;
		
		public CommentsListAdapter(Context context, List<CommentEntry> entries) {
			super(context, 0, entries);
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			Tag tag;
			
			// A null convertView means no row is free for reuse, so one is inflated with
			// attachToRoot false and the ListView attaches it itself.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.comment_item, parent, false);
				tag = new Tag();
				view.setTag(tag);
				
				tag.profileImageView = (ProfileBadge)view.findViewById(R.id.profile_image);
				tag.usernameView = (TextView)view.findViewById(R.id.username);
				tag.timestampView = (TextView)view.findViewById(R.id.timestamp);
				tag.messageView = (TextView)view.findViewById(R.id.message);
			} else {
				view = convertView;
				tag = (Tag)convertView.getTag();
			}
			
			CommentEntry entry = getItem(position);
			
			tag.usernameView.setText(entry.authorName);
			// The relative text, such as "5 minutes ago", is computed when the row is bound and is
			// not refreshed while the row stays on screen.
			tag.timestampView.setText(DateUtils.getRelativeTimeSpanString(entry.timestamp.getTime()));
			tag.messageView.setText(entry.message);
			
			// find user #tags and make them clickable
			TagsLinkify.addLinks(tag.messageView);
			
			ImageLoader imageLoader = NetworkUtils.getImageLoader(getContext());
			tag.profileImageView.setImageUrl(entry.authorPictureURL, imageLoader);
			
			return view;
		}
	}

	/**
	 * Like-button state passed from StickerInfoLoader to updateLikeButton through the button's
	 * tag: the sticker's action, its count, and whether the user has not yet acted (isPost).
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
	
	private class StickerInfoLoader implements LoaderManager.LoaderCallbacks<JSONObject> {
		@Override
		public Loader<JSONObject> onCreateLoader(int id, Bundle bundle) {
			// Placeholder shown until the info response is parsed.
			mLikeMessageView.setText("...");
	        String url = "sticker/" + Long.toString(mStickerID);
			return new NewApiLoader(StickerCommentsActivity.this, Method.GET, url, null, true);		
		}
	
		@Override
		public void onLoadFinished(Loader<JSONObject> jsonObjectLoader, JSONObject jsonObject) {
			try {
				JSONObject data = jsonObject.getJSONObject("data");

				mCommentButton.setText(Long.toString(data.getLong("comment_count")));
				mRemixButton.setText(Long.toString(data.getLong("used_count")));
				
				// The presence of "liked" is taken as the login state; when it is absent, the
				// three buttons are disabled and isPost is forced true without reading liked or
				// voted.
				boolean isLoggedIn = data.has("liked");
				mLikeButton.setEnabled(isLoggedIn);
				mRemixButton.setEnabled(isLoggedIn);
				mCommentButton.setEnabled(isLoggedIn);

				LikeButtonInfo likeButtonInfo = new LikeButtonInfo();
				String action = data.getString("action");
		        // Any action value other than "LIKE" is treated as a vote, so vote_count and voted
		        // are read instead.
		        if ("LIKE".equals(action)) {
		        	likeButtonInfo.count = data.getLong("like_count");
		        	likeButtonInfo.action = LikeButtonInfo.Action.LIKE;
		            likeButtonInfo.isPost = !isLoggedIn || !data.getBoolean("liked");
		        } else {
		        	likeButtonInfo.count = data.getLong("vote_count");
		        	likeButtonInfo.action = LikeButtonInfo.Action.VOTE;
		            likeButtonInfo.isPost = !isLoggedIn || !data.getBoolean("voted");
		        }
				mLikeButton.setTag(likeButtonInfo);
				updateLikeButton();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLoaderReset(Loader<JSONObject> objectLoader) {
		}
	}

	private class StickerCommentsLoader implements LoaderManager.LoaderCallbacks<JSONObject> {
		@Override
		public Loader<JSONObject> onCreateLoader(int id, Bundle bundle) {
	        // Only the comments load controls the progress view; the info load may finish before
	        // or after it.
	        mProgressView.setVisibility(View.VISIBLE);
	        mContentView.setVisibility(View.GONE);
	        String url = "sticker/" + Long.toString(mStickerID) + "/comments";
			return new NewApiLoader(StickerCommentsActivity.this, Method.GET, url, null, true);		
		}
	
		@Override
		public void onLoadFinished(Loader<JSONObject> jsonObjectLoader, JSONObject jsonObject) {
	        // The content is shown even if parsing below fails, which leaves the list empty.
	        mProgressView.setVisibility(View.GONE);
	        mContentView.setVisibility(View.VISIBLE);
	        
			try {
				JSONArray data = jsonObject.getJSONArray("data");
				int n = data.length();
				
				ArrayList<CommentEntry> comments = new ArrayList<CommentEntry>(n);
				
				// A missing field or an unparsable date in any one comment jumps to the catch
				// below, so none of the comments are shown.
				for (int i = 0; i < n; i++) {
					JSONObject commentInfo = data.getJSONObject(i);
					
					JSONObject fromInfo = commentInfo.getJSONObject("from");
					
					CommentEntry entry = new CommentEntry();
					entry.authorId = fromInfo.getLong("id");
					entry.authorName = fromInfo.getString("name");
					entry.authorPictureURL = fromInfo.getString("picture");
				    // Parsed as UTC with a root locale so the yyyy-MM-dd'T'HH:mm:ss form does not
				    // depend on the device's zone or language.
				    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
				    df.setTimeZone(TimeZone.getTimeZone("UTC"));
					entry.timestamp = df.parse(commentInfo.getString("create_time"));
					entry.id = commentInfo.getLong("id");
					entry.message = commentInfo.getString("message");
					
					comments.add(entry);
				}

				// Replaces any adapter, including one that postComment created before the list had
				// loaded.
				mCommentList.setAdapter(new CommentsListAdapter(StickerCommentsActivity.this, comments));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLoaderReset(Loader<JSONObject> objectLoader) {
		}
	}
}
