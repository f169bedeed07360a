/*
 * Stand-in for DynamicGrid's BaseDynamicGridAdapter (org.askerov.dynamicgrid), which no registry
 * serves: a BaseAdapter that keeps its own copy of the items, and moves an item
 * when DynamicGridView reorders the grid.
 */
package org.askerov.dynamicgrid;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.widget.BaseAdapter;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {
	private ArrayList<Object> mItems = new ArrayList<Object>();

	protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
		if (items != null) {
			mItems.addAll(items);
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 追加一组数据并刷新 */
	public void add(List<?> items) {
		mItems.addAll(items);
		notifyDataSetChanged();
	}

	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}

	/** 把 originalPosition 处的数据移到 newPosition，其余依次挪位 */
	public void reorderItems(int originalPosition, int newPosition) {
		if (originalPosition == newPosition || originalPosition < 0 || newPosition < 0
				|| originalPosition >= mItems.size() || newPosition >= mItems.size()) {
			return;
		}
		Object item = mItems.remove(originalPosition);
		mItems.add(newPosition, item);
		notifyDataSetChanged();
	}
}
