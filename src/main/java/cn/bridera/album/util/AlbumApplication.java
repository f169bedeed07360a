package cn.bridera.album.util;

import android.app.Application;

import cn.bridera.album.cloud.CloudUploadUtils;

/**
 * 应用对象：保存 MainFragment 算出的网格尺寸、屏幕尺寸和相册封面尺寸。
 */
public class AlbumApplication extends Application {

	/** 照片网格单元格边长（像素） */
	private int size;
	/** 屏幕宽高（像素） */
	private int width;
	private int height;
	/** 相册封面宽高 */
	private int image_width;
	private int image_height;

	@Override
	public void onCreate() {
		super.onCreate();
		Utils.initPaths();
		CloudUploadUtils.init(this);
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getImage_width() {
		return image_width;
	}

	public void setImage_width(int image_width) {
		this.image_width = image_width;
	}

	public int getImage_height() {
		return image_height;
	}

	public void setImage_height(int image_height) {
		this.image_height = image_height;
	}
}
