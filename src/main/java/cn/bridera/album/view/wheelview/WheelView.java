/*
 * Keeps a current index and a pixel offset, scrollingOffset, and draws the adapter's rows around
 * the centre line shifted by that offset. Drags from the GestureDetector and fling or snap steps
 * from the Scroller all go through doScroll, which turns each full row of offset into a change of
 * current item and notifies listeners via setCurrentItem. The animation runnable polls the
 * Scroller on the main thread; when it stops, justify snaps to a row and finishScrolling clears
 * the offset.
 */
package cn.bridera.album.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直排列 WheelAdapter 的各项，中间一行是当前项。手指拖动、甩动都会滚动，
 * 停下时对齐到最近的一项；当前项每变一次通知 OnWheelChangedListener。
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int ANIMATION_DELAY = 16;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private final int visibleItems = DEFAULT_VISIBLE_ITEMS;

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private int itemHeight;

	/** 当前项相对中线的像素偏移（向下为正） */
	private int scrollingOffset = 0;
	/**
	 * True from the first drag or fling until finishScrolling; onDown uses it to stop a running
	 * animation.
	 */
	private boolean isScrollingPerformed = false;
	/**
	 * Scroller position at the last animation step; each fling or snap starts the Scroller at 0,
	 * so this is reset to 0 first.
	 */
	private int lastScrollY;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Handler animationHandler = new Handler(Looper.getMainLooper());

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(0xFF888888);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint.setTextSize(textSize);
		currentPaint.setColor(0xFF222222);
		currentPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(0xFFE8453C);
		// Row height from the text size: a 48px text gives rows of 105px, the figure used in the
		// examples below.
		itemHeight = (int) (textSize * 2.2f);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/** 换数据：当前项回到第一项 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		currentItem = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 选中第 index 项（越界时忽略），变了就通知监听者 */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
			return;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// The offset is dropped here, which is why doScroll saves it before calling this
			// method.
			scrollingOffset = 0;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		// Iterates over a copy so a listener may add listeners during the callback.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width allows maxLength characters each as wide as the text size, at least 2, or 4 with
		// no adapter; height fits five rows.
		int maxLength = adapter == null ? 4 : Math.max(adapter.getMaximumLength(), 2);
		int width = (int) (maxLength * itemPaint.getTextSize()) + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		int centerX = getWidth() / 2;
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Draws three rows on each side of the current one, one more than the visible rows need,
		// so a row sliding in at the edge is already drawn.
		int half = visibleItems / 2 + 1;
		float textOffset = -(itemPaint.descent() + itemPaint.ascent()) / 2;
		for (int i = -half; i <= half; i++) {
			String text = itemText(currentItem + i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset + textOffset;
			canvas.drawText(text, centerX, y, (i == 0 && Math.abs(scrollingOffset) < itemHeight / 2) ? currentPaint : itemPaint);
		}
	}

	/** 第 index 项的文字；越界为 null */
	private String itemText(int index) {
		return index < 0 || index >= adapter.getItemsCount() ? null : adapter.getItem(index);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || !isEnabled()) {
			return true;
		}
		// Returning true keeps the gesture stream coming to this view. When a lift is not reported
		// as handled by the detector, as when no fling happened, the wheel snaps via justify.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch stops a running fling or snap where it is; asking the parent not to
			// intercept keeps a scrolling parent from taking the vertical drag.
			if (isScrollingPerformed) {
				scroller.forceFinished(true);
				animationHandler.removeCallbacks(animation);
			}
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is old minus new position, so it is negated to get a downward-positive
			// offset.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			int bound = itemHeight * adapter.getItemsCount();
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -bound, bound);
			animationHandler.post(animation);
			return true;
		}
	};

	private void startScrolling() {
		isScrollingPerformed = true;
	}

	/** 滚动 delta 像素，越过半项就换当前项 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		// count is the offset divided by the row height, truncated toward zero, so the item
		// changes after a full row. With rows of 105px, currentItem 3, offset 0 and delta +120:
		// count 1, pos 2, and the offset left is 120 - 105 = 15.
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		int items = adapter.getItemsCount();
		if (pos < 0) {
			count = currentItem;
			pos = 0;
			// At the first item the offset is capped at half a row beyond it: with currentItem 0
			// the cap is 52. The branch below caps the last item the same way on the other side.
			scrollingOffset = Math.min(scrollingOffset, count * itemHeight + itemHeight / 2);
		} else if (pos >= items) {
			count = currentItem - items + 1;
			pos = items - 1;
			scrollingOffset = Math.max(scrollingOffset, count * itemHeight - itemHeight / 2);
		}
		// Saved because setCurrentItem zeroes scrollingOffset.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		scrollingOffset = offset - count * itemHeight;
		invalidate();
	}

	/** 甩动和对齐的动画 */
	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			// Scroller positions count from 0, so each step applies only the change since the
			// previous one.
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more && !scroller.isFinished()) {
				animationHandler.postDelayed(this, ANIMATION_DELAY);
			} else if (Math.abs(scrollingOffset) > 1 && Math.abs(scrollingOffset) < itemHeight) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	/** 对齐到最近的一项：偏移过半项就滚到相邻项，否则滚回当前项 */
	private void justify() {
		if (adapter == null) {
			return;
		}
		int offset = scrollingOffset;
		int delta = -offset;
		// With rows of 105px, an offset of 60 exceeds 52 and, with an item above, gives delta 45,
		// which doScroll turns into a full row and a move to the previous item; an offset of 30
		// gives delta -30 and returns to the current row. At either end of the list it always
		// returns.
		if (offset > itemHeight / 2 && currentItem > 0) {
			delta = itemHeight - offset;
		} else if (offset < -itemHeight / 2 && currentItem < adapter.getItemsCount() - 1) {
			delta = -itemHeight - offset;
		}
		// A remainder of one pixel or less is not animated; finishScrolling just clears it.
		if (Math.abs(delta) > 1) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, delta, 200);
			animationHandler.post(animation);
		} else {
			finishScrolling();
		}
	}

	private void finishScrolling() {
		scrollingOffset = 0;
		invalidate();
		isScrollingPerformed = false;
	}
}
