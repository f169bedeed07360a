/*
 * Draws the contentDescription text centred over the image, as white letters with a black outline,
 * shrunk to fit the width; with no description only the image is drawn.
 */
package cn.bridera.album.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 当按钮用的图片(占位图): 在图上写出它的 contentDescription, 让用户看到字.
 * 随图片一起显示/隐藏 (如相册为空时的"添加").
 */
public class WordImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WordImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence word = getContentDescription();
		if (word == null || word.length() == 0) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		// 12sp, 放不下时缩小到刚好放下
		float size = 12 * getResources().getDisplayMetrics().scaledDensity;
		paint.setTextSize(size);
		// Scale factor against the width less a 4dp margin: at density 3 a 120px view leaves
		// 108px, and text measuring 135px at 36px gives fit 0.8, so the size becomes 28.8px. The
		// size is reset to 12sp first on each draw, so shrinking never compounds.
		float fit = (getWidth() - 4 * density) / paint.measureText(word.toString());
		if (fit < 1) {
			paint.setTextSize(size * fit);
		}
		// Baseline that puts the middle of ascent and descent on the view's vertical centre.
		float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
		// 白字黑边, 在任何底色上都看得清
		paint.setStyle(Paint.Style.STROKE);
		// The outline pass runs first so the fill pass paints over its inner half; the stroke is
		// one fifth of the final text size.
		paint.setStrokeWidth(paint.getTextSize() / 5);
		paint.setColor(Color.BLACK);
		canvas.drawText(word.toString(), getWidth() / 2f, y, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawText(word.toString(), getWidth() / 2f, y, paint);
	}
}
