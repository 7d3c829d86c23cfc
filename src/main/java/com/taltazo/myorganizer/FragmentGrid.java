/*
 * Hosts a GridView beside a progress view and an empty-text view, and forwards taps and long
 * presses to two hooks that subclasses override. The adapter can be set before or after the view
 * exists: it is kept in a field and given to the grid in onCreateView, or at once if the grid is
 * already built. setGridShown swaps the progress view and the grid's container, with a fade or at
 * once, and ignores calls that ask for the state already shown.
 */
package com.taltazo.myorganizer;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * A fragment that shows a grid of items, with a progress indicator while loading and a text in
 * the grid's place while its adapter is empty.
 */
public class FragmentGrid extends Fragment {

    /**
     * Kept apart from the grid so that an adapter set before onCreateView is applied once the grid
     * exists.
     */
    private ListAdapter mAdapter;
    private GridView mGrid;
    private TextView mEmptyText;
    private View mProgress;
    private View mGridContainer;
    /**
     * Reset to false on each view creation, so the first setGridShown(true) on a new view always
     * swaps the two views.
     */
    private boolean mGridShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_grid, container, false);
        mProgress = root.findViewById(R.id.grid_progress);
        mGridContainer = root.findViewById(R.id.grid_container);
        mEmptyText = (TextView) root.findViewById(R.id.grid_empty);
        mGrid = (GridView) root.findViewById(R.id.grid);
        // With an empty view set, GridView itself hides the grid and shows this text while the
        // adapter has no items.
        mGrid.setEmptyView(mEmptyText);
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onGridItemClick((GridView) parent, view, position, id);
            }
        });
        mGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press; the default false lets it go on as an
                // ordinary long click.
                return onGridItemLongClick(parent, view, position, id);
            }
        });
        mGridShown = false;
        return root;
    }

    /**
     * Called when a cell is tapped. Subclasses override it.
     */
    public void onGridItemClick(GridView g, View v, int position, long id) {
    }

    /**
     * Called when a cell is long pressed. The result is the long-click listener's.
     */
    public boolean onGridItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Subclasses return true when they handle the press, for example by opening a menu.
        return false;
    }

    public void setGridAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        // Before onCreateView the grid is null; the adapter waits in mAdapter until then.
        if (mGrid != null) {
            mGrid.setAdapter(adapter);
        }
    }

    public ListAdapter getGridAdapter() {
        return mAdapter;
    }

    public void setEmptyText(CharSequence text) {
        // Needs onCreateView to have run, since mEmptyText is only found there.
        mEmptyText.setText(text);
    }

    public void setGridShown(boolean shown) {
        setGridShown(shown, true);
    }

    public void setGridShownNoAnimation(boolean shown) {
        setGridShown(shown, false);
    }

    private void setGridShown(boolean shown, boolean animate) {
        // Returning early keeps repeated calls with the same value from restarting the fades.
        if (mGridShown == shown) {
            return;
        }
        mGridShown = shown;
        // shown=true brings the grid's container in and the progress view out; shown=false does
        // the reverse.
        View showing = shown ? mGridContainer : mProgress;
        View hiding = shown ? mProgress : mGridContainer;
        if (animate) {
            hiding.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            showing.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
        } else {
            // Without animation, any fade still running is dropped so both views jump straight to
            // their final state.
            hiding.clearAnimation();
            showing.clearAnimation();
        }
        // Visibility is set in both branches; the animations only cover the change visually.
        hiding.setVisibility(View.GONE);
        showing.setVisibility(View.VISIBLE);
    }
}
