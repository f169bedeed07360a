package cn.bridera.album.printing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * 与ZoomImageView相同的绘制规则(青春纪念册模板用), 需要时把照片裁成控件内切圆.
 */
public class ZoomCircleImageView extends ZoomImageView {

	/** 是否裁成圆形 */
	private boolean iscircle;

	private final Path mCirclePath = new Path();

	public ZoomCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 加载Bitmap对象及变换参数, iscircle为true时按圆形显示
	 */
	public void setImageBitmaps(Bitmap bitmap, float totalTranslateX,
			float totalTranslateY, float totalRatio, float scale_ratio, boolean iscircle) {
		this.iscircle = iscircle;
		setImageBitmaps(bitmap, totalTranslateX, totalTranslateY, totalRatio, scale_ratio);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!iscircle) {
			super.onDraw(canvas);
			return;
		}
		// 圆心在控件中心, 半径取宽高较小者的一半
		mCirclePath.reset();
		mCirclePath.addCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mCirclePath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
