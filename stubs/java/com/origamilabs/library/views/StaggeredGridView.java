/* Stand-in for the StaggeredGridView library (not served by any registry): the adapter's items in two columns,
 * each into the shorter one, scrolling. */
package com.origamilabs.library.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

public class StaggeredGridView extends ScrollView {
	public interface OnItemClickListener {
		void onItemClick(StaggeredGridView parent, View view, int position, long id);
	}

	/**
	 * Always two columns here; the library's grid takes its column count from setColumnCount.
	 */
	private final LinearLayout[] columns = new LinearLayout[2];
	private ListAdapter adapter;
	private OnItemClickListener listener;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public StaggeredGridView(Context context) {
		this(context, null);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout row = new LinearLayout(context);
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new LinearLayout(context);
			columns[i].setOrientation(LinearLayout.VERTICAL);
			row.addView(columns[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		fill();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	private void fill() {
		int[] heights = new int[columns.length];
		int width = (getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels) / columns.length;
		for (LinearLayout column : columns) {
			column.removeAllViews();
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			int shorter = heights[1] < heights[0] ? 1 : 0;
			// Each item is built with no view to reuse and all stay attached; the library's grid
			// lays out only visible items and recycles views.
			final View item = adapter.getView(i, null, columns[shorter]);
			item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			heights[shorter] += item.getMeasuredHeight();
			columns[shorter].addView(item);
			final int position = i;
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(StaggeredGridView.this, item, position, adapter.getItemId(position));
					}
				}
			});
		}
	}
}
