/*
 * A ListView that, unless given an exact height, measures against a very large at-most height, so
 * all its rows are laid out and it takes its full content height.
 */
package cn.bridera.album.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 圆角分组列表(设置页、加密相册选择); 圆角外观由布局的背景给出.
 */
public class CornerListView extends ListView {

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 放在ScrollView里(设置页)时量出所有行, 否则只显示一行
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// Integer.MAX_VALUE >> 2 is the largest size that fits beside the mode bits in a
			// MeasureSpec.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
