/*
 * Holds a Bitmap through a SoftReference, so the garbage collector may clear it under memory
 * pressure.
 */
package cn.bridera.album.printing.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

class MyBitmap1 {
private SoftReference<Bitmap> sf;

public void MyBitamp(Bitmap bm){
	//把一个bitmap对象转成softreference;
	sf = new SoftReference<Bitmap>(bm);

}

public Bitmap get(){
	//获取bm对象
	return sf.get();
} 
 

}
