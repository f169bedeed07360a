/*
 * A drag-sortable list that always measures against a very large at-most height, so its measured
 * height covers every row.
 */
package cn.bridera.album.view;

import android.content.Context;
import android.util.AttributeSet;

import com.mobeta.android.dslv.DragSortListView;

/**
 * 显示全部行的可拖动排序列表(放在ScrollView里时不再只显示一行).
 */
public class FullSizeDragSortListView extends DragSortListView {

	public FullSizeDragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不设上限, 让列表把所有行都量出来
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// Unlike CornerListView, an exact height from the parent is replaced too.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
