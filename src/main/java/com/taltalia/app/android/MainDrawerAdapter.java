/*
 * Builds the eleven rows of the main navigation drawer from position alone, with no backing data.
 * Row 0 is a profile header, rows 1 and 6 are non-clickable section headings, and the rest are
 * labeled menu items. getItemViewType and getView split positions the same way, so a recycled view
 * passed back always has the layout its position needs. The profile row shows a spinner, then asks
 * TaltaliaUser for the signed-in user's info and swaps in either the name and picture or a
 * signed-out view.
 */
package com.taltalia.app.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class MainDrawerAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;

    private Context mContext;


    public MainDrawerAdapter(Context context) {
        // User lookups and the image loader get the application context, not the context passed
        // in.
        mContext = context.getApplicationContext();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Fixed row count; positions 0 to 10 must match the cases in getView and in
        // MainDrawerItemClickListener.
        return 11;
    }

    @Override
    public Object getItem(int position) {
        // No row object exists; callers go by position, which getItemId also returns.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // The two heading rows are disabled, which is why areAllItemsEnabled reports false.
        return !(position == 1 || position == 6);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Type 0 is the profile row, 1 the headings and 2 the menu items; the count of three above
     * must cover these.
     */
    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return 0;
            case 1:
            case 6:
                return 1;
            default:
                return 2;
        }
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        switch(pos) {
            case 0:
                return getProfileItemView(pos, convertView, parent);
            case 1:
            case 6:
                return getSeparatorView(pos, convertView, parent);
            default:
                return getDrawerItemView(pos, convertView, parent);
        }
    }

    private View getSeparatorView(int pos, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.drawer_item_separator, parent, false);
        } else {
            view = convertView;
        }

        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        // Row 1 is headed Browse and row 6 Explore.
        tv.setText(pos == 1 ? "Browse" : "Explore");

        return view;
    }

    private View getProfileItemView(int pos, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.drawer_profile_item, parent, false);
        } else {
            view = convertView;
        }

        final View progressView = view.findViewById(R.id.progress);
        final View notLoggedInView = view.findViewById(R.id.not_logged_in);
        final View loggedInView = view.findViewById(R.id.logged_in);

        // Reset to the loading state every time, because a recycled view may still show an earlier
        // result.
        progressView.setVisibility(View.VISIBLE);
        notLoggedInView.setVisibility(View.GONE);
        loggedInView.setVisibility(View.GONE);

        TaltaliaUser user = TaltaliaUser.currentUser(mContext);
        // The callback may arrive later from the network, or at once when TaltaliaUser already has
        // cached info; the captured views are updated either way.
        user.getInfo(new TaltaliaUser.OnInfoReceivedListener() {
            @Override
            public void onInfoReceived(JSONObject info) {
                if (info != null) {
                    ProfileBadge profileBadge = (ProfileBadge) loggedInView.findViewById(R.id.profile_image);
                    TextView usernameView = (TextView) loggedInView.findViewById(R.id.username);
                    // If a field is missing, the logged-in view is still shown, with the missing
                    // field's view left as it was.
                    try {
                        usernameView.setText(info.getString("name"));
                        profileBadge.setImageUrl(info.getString("picture"),
                                NetworkUtils.getImageLoader(mContext));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    progressView.setVisibility(View.GONE);
                    notLoggedInView.setVisibility(View.GONE);
                    loggedInView.setVisibility(View.VISIBLE);
                } else {
                    progressView.setVisibility(View.GONE);
                    loggedInView.setVisibility(View.GONE);
                    notLoggedInView.setVisibility(View.VISIBLE);
                }
            }
        });

        return view;
    }

    private View getDrawerItemView(int pos, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.drawer_item, parent, false);
        } else {
            view = convertView;
        }

        // The TextView should have had android:id="@android:id/text1"
        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        String itemText;

        // Labels by position: 2 to 5 form the Browse group and 7 to 10 the Explore group.
        switch(pos) {
            case 2:
                itemText = "Sticker";
                break;
            case 3:
                itemText = "Create Sticker";
                break;
            case 4:
                itemText = "Sticker2be";
                break;
            case 5:
                itemText = "Bucket";
                break;
            case 7:
                itemText = "Photo Remix";
                break;
            case 8:
                itemText = "Notifications";
                break;
            case 9:
                itemText = "Find Friends";
                break;
            case 10:
                itemText = "QR Code";
                break;
            default:
                itemText = "FIXME";
                break;
        }

        tv.setText(itemText);

        return view;
    }
}
