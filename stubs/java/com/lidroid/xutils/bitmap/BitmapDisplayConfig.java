/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: how BitmapUtils.display
 * decodes a picture (largest size, EXIF rotation).
 */
package com.lidroid.xutils.bitmap;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapDisplayConfig {

	private BitmapSize bitmapMaxSize;
	private boolean autoRotation;

	public BitmapSize getBitmapMaxSize() {
		return bitmapMaxSize;
	}

	public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
		this.bitmapMaxSize = bitmapMaxSize;
	}

	public boolean isAutoRotation() {
		return autoRotation;
	}

	public void setAutoRotation(boolean autoRotation) {
		this.autoRotation = autoRotation;
	}
}
