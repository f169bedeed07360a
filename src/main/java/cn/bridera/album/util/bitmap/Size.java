/*
 * Width and height pair with no setters. MyBitmapUtil returns it, with 0x0 meaning no readable
 * image.
 */
package cn.bridera.album.util.bitmap;

/**
 * 图片宽高
 */
public class Size {
	private int width;
	private int height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
