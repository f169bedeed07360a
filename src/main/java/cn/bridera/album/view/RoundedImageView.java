/*
 * Draws the image clipped to a rounded rectangle whose four corner radii, in pixels, are set one
 * by one; each setter stores a radius and calls invalidate so the next onDraw rebuilds the clip
 * path.
 */
package cn.bridera.album.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 四个角可分别设圆角半径(px)的ImageView, 图片按圆角矩形裁剪.
 */
public class RoundedImageView extends ImageView {

	private int topLeftRadius;
	private int topRightRadius;
	private int bottomLeftRadius;
	private int bottomRightRadius;

	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTopLeftRadius(int radius) {
		topLeftRadius = radius;
		invalidate();
	}

	public void setTopRightRadius(int radius) {
		topRightRadius = radius;
		invalidate();
	}

	public void setBottomLeftRadius(int radius) {
		bottomLeftRadius = radius;
		invalidate();
	}

	public void setBottomRightRadius(int radius) {
		bottomRightRadius = radius;
		invalidate();
	}

	/**
	 * The path is rebuilt on every draw from the current size, so a resize or a new radius needs
	 * no extra step. The radii array holds an x,y pair per corner in the order top-left,
	 * top-right, bottom-right, bottom-left.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		mPath.addRoundRect(mRect, new float[] { topLeftRadius, topLeftRadius,
				topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius,
				bottomLeftRadius, bottomLeftRadius }, Path.Direction.CW);
		// save and restore keep the clip limited to the ImageView's own drawing.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
