/*
 * Draws a bitmap through a matrix, either from a saved offset and scale or, when no scale was
 * saved, scaled to fill one side of the control and centred on the other. setImageBitmaps stores
 * the bitmap and its parameters and requests a redraw. onLayout records the size that the fit path
 * reads, and onDraw rebuilds the matrix on each draw. The bitmap is recycled when the view
 * detaches.
 */
package cn.bridera.album.printing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按给定偏移和缩放绘制图片的自定义ImageView。
 */
public class ZoomImageView extends ImageView {
	
	/**
	 * ZoomImageView的初始化状态。
	 */
	public static final int STATUS_INIT = 1;

	

	/**
	 * ZoomImageView当前所处的状态。
	 */
	private int currentStatus;

	
	Context context;

	
	/**
	 * 记录总偏移值。
	 */
	private float totalTranslateX;

	private float totalTranslateY;
	
	/**
	 * 缩放比例
	 * */
	private float totalRatio;
	
	
	/**
	 * Multiplies both the saved ratio and the saved offsets at draw time.
	 */
	private float scale_ratio;
	
	
	
	/**
	 * 用于对图片进行移动和缩放变换的矩阵。
	 */
	private Matrix matrix = new Matrix();

	/**
	 * 待展示的Bitmap对象。
	 */
	private Bitmap sourceBitmap;

	/**
	 * ZoomImageView控件的宽度。
	 */
	private int width;

	/**
	 * ZoomImageView控件的高度。
	 */
	private int height;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// This is the only value ever assigned to currentStatus in the class, so onDraw takes the
		// STATUS_INIT case.
		currentStatus = STATUS_INIT;
		
		
	}

	/**
	 * 加载Bitmap对象及变换参数
	 * 
	 * @param bitmap
	 *            待展示的图片
	 * @param totalTranslateX
	 *            总偏移值X
	 * @param totalTranslateY
	 *            总偏移值Y
	 * @param totalRatio
	 *            总缩放比例
	 * @param scale_ratio
	 *            偏移和缩放的附加比例
	 */
	public void setImageBitmaps(final Bitmap bitmap, final float totalTranslateX,
			final float totalTranslateY, final float totalRatio, final float scale_ratio) {
		// 加载bitmap
		sourceBitmap = bitmap;

		this.totalTranslateX = totalTranslateX;
		this.totalTranslateY = totalTranslateY;
		this.totalRatio = totalRatio;
		this.scale_ratio = scale_ratio;
		
		// The scale type applies to a drawable set through ImageView itself, not to sourceBitmap,
		// which onDraw draws with its own matrix.
		setScaleType(ScaleType.FIT_CENTER);

		// postInvalidate works from any thread, and the matrix is built on the next draw.
		postInvalidate();

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The size is refreshed only when the layout changes, so width and height are 0 before the
		// first layout.
		if (changed) {
			width = getWidth();
			height = getHeight();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		switch (currentStatus) {

		case STATUS_INIT:
			// A zero ratio selects the fit-to-control path, and any other value replays the saved
			// transform.
			if(totalRatio!=0)
			{
			initUpdateBitmap(canvas);
			}
			else
			{
			 initBitmap(canvas);
			}
			break;

		default:
			if (sourceBitmap != null) {
				canvas.drawBitmap(sourceBitmap, matrix, null);
			}
			break;
		}
	}

	/**
	 * 按已保存的偏移和缩放绘制图片。
	 */
	private void initUpdateBitmap(Canvas canvas) {
		if (sourceBitmap != null) {
		
			matrix.reset(); // 重置Matrix
		
			// 重新对图片进行移动和缩放
			matrix.postScale(totalRatio*scale_ratio, totalRatio*scale_ratio);
						
			// Translation comes after scaling, so the offsets are scaled by scale_ratio only. With
			// ratio 2, scale_ratio 0.5 and offset (100, 40), the scale is 1 and the shift is (50,
			// 20).
			matrix.postTranslate(totalTranslateX*scale_ratio, totalTranslateY*scale_ratio);
			
			
			canvas.drawBitmap(sourceBitmap, matrix, null);
			
		}
	}

	/**
	 * 按控件大小缩放并居中绘制图片。
	 */
	private void initBitmap(Canvas canvas) {
		if (sourceBitmap != null) {
			matrix.reset();
			int bitmapWidth = sourceBitmap.getWidth();
			int bitmapHeight = sourceBitmap.getHeight();
			// In a 1000x600 control, a 400x400 bitmap fits and its width gap 600 beats 200, so
			// ratio is 2.5, height becomes 1000 and translateY is -200. A 2000x1000 bitmap doesn't
			// fit and its width excess 1000 beats 400, so ratio is 0.6, width becomes 1200 and
			// translateX is -100.
			if (bitmapWidth <= width && bitmapHeight <= height) {
				// 图片的宽高都小于控件宽高时，放大图片
				if (width - bitmapWidth > height - bitmapHeight) {
					float ratio = width / (bitmapWidth * 1.0f);
					matrix.postScale(ratio, ratio);
					float translateY = (height - (bitmapHeight * ratio)) / 2f;
					matrix.postTranslate(0, translateY);
				} else {
					float ratio = height / (bitmapHeight * 1.0f);
					matrix.postScale(ratio, ratio);
					float translateX = (width - (bitmapWidth * ratio)) / 2f;
					matrix.postTranslate(translateX, 0);
				}
			} else {
				// 图片的宽或高大于控件宽高时，缩放图片
				if (bitmapWidth - width > bitmapHeight - height) {
					float ratio = height / (bitmapHeight * 1.0f);
					matrix.postScale(ratio, ratio);
					float translateX = (width - (bitmapWidth * ratio)) / 2f;
					matrix.postTranslate(translateX, 0);
				} else {
					float ratio = width / (bitmapWidth * 1.0f);
					matrix.postScale(ratio, ratio);
					float translateY = (height - (bitmapHeight * ratio)) / 2f;
					matrix.postTranslate(0, translateY);
				}
			}
			canvas.drawBitmap(sourceBitmap, matrix, null);
			
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The bitmap is kept for every redraw (a page capture draws the view more than once) and
		// recycled only when the view leaves the window.
		if (sourceBitmap != null) {
			sourceBitmap.recycle();
			// From here on onDraw draws nothing until setImageBitmaps supplies a new bitmap.
			sourceBitmap = null;
			System.gc();
		}
	}

}
