package cn.bridera.album.printing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * 可圆形显示的ZoomImageUpdateView(青春纪念册模板编辑页用).
 */
public class ZoomCircleImageUpdateView extends ZoomImageUpdateView {

	/** 是否裁成圆形 */
	private boolean iscircle;

	private final Path mCirclePath = new Path();

	public ZoomCircleImageUpdateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 加载Bitmap对象及变换参数, iscircle为true时按圆形显示
	 */
	public void setImageBitmaps(Bitmap bitmap, float totalTranslateX,
			float totalTranslateY, float totalRatio, boolean iscircle) {
		this.iscircle = iscircle;
		setImageBitmaps(bitmap, totalTranslateX, totalTranslateY, totalRatio);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!iscircle) {
			super.onDraw(canvas);
			return;
		}
		mCirclePath.reset();
		mCirclePath.addCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mCirclePath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
