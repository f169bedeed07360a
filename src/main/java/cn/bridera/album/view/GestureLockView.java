/*
 * Turns a drag over the grid into an ordered list of points. Touch events hit-test each position,
 * and add fills in skipped middle points. When the finger lifts, the point numbers are joined and
 * passed to the listener. onDraw paints the dots, the lines between them and a rubber-band line to
 * the finger. A new press clears both the path and the error colour.
 */
package cn.bridera.album.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的九宫格：3x3 个点，手指依次划过的点连成手势。
 * 点按行编号 0..8（第一行 0 1 2，第二行 3 4 5，第三行 6 7 8），手势的字符串形式就是划过的点的编号依次相连，
 * 例如 "0125"。它和文字密码一样存进 setting 的 password，验证时直接比较字符串。
 * 跨过一个未用过的中间点（如 0 到 2 经过 1）时，中间点也算划过。
 * 视图是正方形，点 i 的圆心在 ((i%3+0.5)*边长/3, (i/3+0.5)*边长/3)。
 */
public class GestureLockView extends View {

	/** 手势至少要连的点数 */
	public static final int MIN_POINTS = 4;

	/**
	 * Called only on lift, and only when at least one point was hit.
	 */
	public interface OnGestureListener {
		/** 手指抬起时回调，code 为划过的点的编号串（可能短于 MIN_POINTS，由调用者判断） */
		void onGestureDone(String code);
	}

	/**
	 * Points in the order they were hit, with no repeats.
	 */
	private final List<Integer> mPath = new ArrayList<Integer>();
	private OnGestureListener mListener;
	private boolean mError;
	/**
	 * True between press and lift. While it is true, onDraw draws the line from the last point to
	 * mX and mY.
	 */
	private boolean mTouching;
	private float mX, mY;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GestureLockView(Context context) {
		super(context);
	}

	public GestureLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnGestureListener(OnGestureListener l) {
		mListener = l;
	}

	/** 清掉已画的手势 */
	public void clear() {
		mPath.clear();
		mError = false;
		invalidate();
	}

	/** 标成错误（红色），直到下一次按下 */
	public void setError(boolean error) {
		mError = error;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// The view is square: its side is the width, or the smaller of width and height when a
		// non-zero height is given.
		int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || h == 0 ? w : Math.min(w, h);
		setMeasuredDimension(size, size);
	}

	private float cell() {
		// One third of the shorter side, so the grid stays square.
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	/** (x,y) 落在哪个点的圈内，不在任何圈内返回 -1 */
	private int hit(float x, float y) {
		float c = cell();
		if (c <= 0)
			return -1;
		int col = (int) (x / c), row = (int) (y / c);
		if (col < 0 || col > 2 || row < 0 || row > 2)
			return -1;
		float dx = x - (col + 0.5f) * c, dy = y - (row + 0.5f) * c;
		// A touch counts within 0.4 cell of a centre, which is wider than the 0.2-cell dot that is
		// drawn. For example, with c=100, the touch (60,55) is 10 and 5 away from point 0's
		// centre, and 125 ≤ 1600, so it hits point 0.
		return dx * dx + dy * dy <= (c * 0.4f) * (c * 0.4f) ? row * 3 + col : -1;
	}

	private void add(int p) {
		// Misses (-1) and points already in the path are ignored.
		if (p < 0 || mPath.contains(p))
			return;
		if (!mPath.isEmpty()) {
			int last = mPath.get(mPath.size() - 1);
			// 同一直线上隔一个点时，把中间的点也连上
			if ((last / 3 + p / 3) % 2 == 0 && (last % 3 + p % 3) % 2 == 0) {
				int mid = (last / 3 + p / 3) / 2 * 3 + (last % 3 + p % 3) / 2;
				if (!mPath.contains(mid))
					mPath.add(mid);
			}
		}
		mPath.add(p);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mX = event.getX();
		mY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a scrolling parent from taking over the drag.
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			// Also resets the error flag, so a red pattern turns normal on the next press.
			clear();
			mTouching = true;
			add(hit(mX, mY));
			break;
		case MotionEvent.ACTION_MOVE:
			add(hit(mX, mY));
			break;
		case MotionEvent.ACTION_UP:
			// The lift position can still add a last point before the code is built.
			add(hit(mX, mY));
			mTouching = false;
			if (!mPath.isEmpty() && mListener != null) {
				StringBuilder code = new StringBuilder();
				for (int p : mPath)
					code.append(p);
				mListener.onGestureDone(code.toString());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mTouching = false;
			// A cancelled gesture is dropped without calling the listener.
			clear();
			break;
		}
		// Redraws after every event so the rubber-band line follows the finger.
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float c = cell();
		int on = mError ? Color.RED : Color.rgb(0x33, 0x99, 0xff);
		// The line width scales with the grid, at one twentieth of a cell.
		mPaint.setStrokeWidth(c / 20);
		for (int i = 0; i < 9; i++) {
			boolean used = mPath.contains(i);
			// Used dots are filled in the active colour, and unused ones are grey outlines.
			mPaint.setStyle(used ? Paint.Style.FILL : Paint.Style.STROKE);
			mPaint.setColor(used ? on : Color.GRAY);
			canvas.drawCircle((i % 3 + 0.5f) * c, (i / 3 + 0.5f) * c, c * 0.2f, mPaint);
		}
		mPaint.setColor(on);
		// Lines join consecutive points in path order, so a filled-in middle point is drawn
		// through.
		for (int i = 1; i < mPath.size(); i++) {
			int a = mPath.get(i - 1), b = mPath.get(i);
			canvas.drawLine((a % 3 + 0.5f) * c, (a / 3 + 0.5f) * c, (b % 3 + 0.5f) * c, (b / 3 + 0.5f) * c, mPaint);
		}
		if (mTouching && !mPath.isEmpty()) {
			int a = mPath.get(mPath.size() - 1);
			canvas.drawLine((a % 3 + 0.5f) * c, (a / 3 + 0.5f) * c, mX, mY, mPaint);
		}
	}
}
