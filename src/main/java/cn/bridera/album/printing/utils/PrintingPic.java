/*
 * Records one stored picture with its path, its time stamps and a placement given by X and Y
 * translation, a ratio and a rotation. It is a plain serializable holder: values go in through the
 * full constructor or the setters, and nothing here validates or combines them.
 */
package cn.bridera.album.printing.utils;

import java.io.Serializable;

public class PrintingPic implements Serializable {
	/**
	 * Fixed at 1, so serialized instances can still be read after fields change, with new fields
	 * left at their defaults.
	 */
	private static final long serialVersionUID = 1L;
	private String path;
	private String createtime;
	
	/**
	 * A numeric long kept beside the String times; no code here ties it to createtime or the other
	 * stamps.
	 */
	private long time;
	
	private String pagecreatetime;
	private String projectcreatetime;
	
	/**
	 * The transform values are stored exactly as given; nothing here applies or bounds them, so an
	 * object built with the no-argument constructor returns 0 for the translations, the ratio and
	 * the rotation.
	 */
	private float totalTranslateX;
	private float totalTranslateY;
	private float totalRatio;
	private int rotate;
	
	public PrintingPic(){
		
	}
	
	public PrintingPic(String path, String createtime, long time, String pagecreatetime, String projectcreatetime,
			float totalTranslateX,float totalTranslateY, float totalRatio, int rotate) {
		super();
		this.path = path;
		this.createtime = createtime;
		this.time = time;
		this.pagecreatetime = pagecreatetime;
		this.projectcreatetime = projectcreatetime;
		this.totalTranslateX = totalTranslateX;
		this.totalTranslateY = totalTranslateY;
		this.totalRatio = totalRatio;
		this.rotate = rotate;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getPagecreatetime() {
		return pagecreatetime;
	}
	public void setPagecreatetime(String pagecreatetime) {
		this.pagecreatetime = pagecreatetime;
	}
	public String getProjectcreatetime() {
		return projectcreatetime;
	}
	public void setProjectcreatetime(String projectcreatetime) {
		this.projectcreatetime = projectcreatetime;
	}

	public float getTotalTranslateX() {
		return totalTranslateX;
	}

	public void setTotalTranslateX(float totalTranslateX) {
		this.totalTranslateX = totalTranslateX;
	}

	public float getTotalTranslateY() {
		return totalTranslateY;
	}

	public void setTotalTranslateY(float totalTranslateY) {
		this.totalTranslateY = totalTranslateY;
	}

	public float getTotalRatio() {
		return totalRatio;
	}

	public void setTotalRatio(float totalRatio) {
		this.totalRatio = totalRatio;
	}

	public int getRotate() {
		return rotate;
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	}
}
