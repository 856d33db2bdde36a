/*
 * Stand-in for com.linkomnia.support.GridFragment, a small support library that is not served
 * anywhere: a support Fragment showing one GridView, the grid counterpart of ListFragment.
 */
package com.linkomnia.support;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class GridFragment extends Fragment {

    private GridView mGridView;
    private ListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mGridView = new GridView(getActivity());
        mGridView.setAdapter(mAdapter);
        return mGridView;
    }

    public GridView getGridView() {
        return mGridView;
    }

    public ListAdapter getListAdapter() {
        return mAdapter;
    }

    public void setListAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        if (mGridView != null) {
            mGridView.setAdapter(adapter);
        }
    }
}
