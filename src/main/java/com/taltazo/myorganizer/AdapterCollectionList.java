/*
 * Lists collection models as CheckedTextView rows from the platform multichoice dialog layout,
 * optionally with the check mark hidden. Each row gets a minimum height of 48dp, and row 0 is
 * drawn disabled. Before Lollipop it is also reported as not selectable.
 */
package com.taltazo.myorganizer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.taltazo.myorganizer.model.CollectionModel;

import java.util.Collection;

public class AdapterCollectionList extends ArrayAdapter<CollectionModel>
{
	/**
	 * Converted to pixels once in the constructor. For example, a density of 2.0 gives 96 px.
	 */
	private static int MIN_HEIGHT_DP = 48;
	private boolean mShowCheckbox;
	private int mMinHeight;

	public AdapterCollectionList(Context context, boolean showCheckbox)
	{
		// getView casts each row to CheckedTextView, which relies on this layout.
		super(context, android.R.layout.select_dialog_multichoice);
		mShowCheckbox = showCheckbox;

        Resources resources = getContext().getResources();
        float density = resources.getDisplayMetrics().density;
		mMinHeight = (int) (MIN_HEIGHT_DP * density);
	}

	public void setData(Collection<? extends CollectionModel> data)
	{
		// Replaces the contents. A null argument leaves the adapter empty.
		clear();
		if (data != null)
			addAll(data);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void addAll(Collection<? extends CollectionModel> items)
	{
		// Below Honeycomb, items are added one at a time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			super.addAll(items);
		else
		{
			for (CollectionModel item : items)
				super.add(item);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CheckedTextView checkedTV = (CheckedTextView) super.getView(position, convertView, parent);
		checkedTV.setMinHeight(mMinHeight);
		checkedTV.setMinimumHeight(mMinHeight);

		// Row 0 is always shown disabled, whatever isEnabled reports.
		if (position == 0)
			checkedTV.setEnabled(false);
		else
			checkedTV.setEnabled(true);

		checkedTV.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
		// Without a checkbox, the rows show text only.
		if (!mShowCheckbox)
			checkedTV.setCheckMarkDrawable(null);

		return checkedTV;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		// Matches isEnabled: before Lollipop row 0 is disabled.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
	}

	@Override
	public boolean isEnabled(int position)
	{
		boolean lollipopOrLater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		return lollipopOrLater || (position != 0);
	}
}
