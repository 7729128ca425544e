/*
 * A list fragment that inflates layout_my_list_fragment and counts how many times it has resumed.
 * It provides empty tab-selection hooks for subclasses to override and returns its list as a
 * MyListView.
 */
package com.leaf.common.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.ListFragment;

import com.leaf.common.R;

public class MyListFragment extends ListFragment
{

    protected int resumeCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_my_list_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onTabSelected()
    {

    }

    public void onTabUnselected()
    {

    }

    @Override
    public MyListView getListView()
    {
       // The layout's list view must be a MyListView, or this cast throws ClassCastException.
       return (MyListView) super.getListView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts at 0 and becomes 1 on the first resume, so subclasses can tell a first resume
        // from a return.
        resumeCount++;
    }
}
