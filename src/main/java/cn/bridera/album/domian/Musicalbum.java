/*
 * Serializable bean for one musicalbum row. MusicAlbumDatabase fills it by column name and uses
 * createtime as the key for de-duplication and updates.
 */
package cn.bridera.album.domian;

import java.io.Serializable;

/**
 * 网页音乐影集（musicalbum 表的一行）。
 */
public class Musicalbum implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 设备标识 */
	private String phonema;
	private String title;
	/**
	 * A string, matching the text column and compared as text in the queries.
	 */
	private String createtime;
	/**
	 * Read with getInt, unlike the string fields.
	 */
	private int style;
	private String music;
	private String cover;
	/** 网页影集地址 */
	private String url;
	/** 图片列表 */
	private String imagestring;

	public Musicalbum() {
	}

	public String getPhonema() {
		return phonema;
	}

	public void setPhonema(String phonema) {
		this.phonema = phonema;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public String getMusic() {
		return music;
	}

	public void setMusic(String music) {
		this.music = music;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImagestring() {
		return imagestring;
	}

	public void setImagestring(String imagestring) {
		this.imagestring = imagestring;
	}


}
