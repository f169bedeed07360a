/*
 * Serializable value object for one row of the album table, filled by the full constructor or by
 * setters; it holds no logic.
 */
package cn.bridera.album.domian;

import java.io.Serializable;

/**
 * 一级相册（album 表的一行）。
 */
public class Album implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	/** 相册名称 */
	private String name;
	/** 1 = 加密相册 */
	private int password;
	/** 相册封面 */
	private String cover;
	/** 默认背景音乐 */
	private String music;
	/** 默认轮播动画 */
	private int animation;
	/** 默认轮播播放循环 */
	private int isloop;
	/** 相册创建时间，照片以它关联相册 */
	private long createtime;
	/** 相册位置 */
	private int position;

	public Album() {
	}

	/**
	 * Arguments follow the order of the album table's columns.
	 */
	public Album(int id, String name, int password, String cover, String music, int animation, int isloop, long createtime, int position) {
		this.id = id;
		this.name = name;
		this.password = password;
		this.cover = cover;
		this.music = music;
		this.animation = animation;
		this.isloop = isloop;
		this.createtime = createtime;
		this.position = position;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPassword() {
		return password;
	}

	public void setPassword(int password) {
		this.password = password;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getMusic() {
		return music;
	}

	public void setMusic(String music) {
		this.music = music;
	}

	public int getAnimation() {
		return animation;
	}

	public void setAnimation(int animation) {
		this.animation = animation;
	}

	public int getIsloop() {
		return isloop;
	}

	public void setIsloop(int isloop) {
		this.isloop = isloop;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}


}
