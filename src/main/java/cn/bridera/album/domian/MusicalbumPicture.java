/*
 * Id and path of one picture picked for a music album, built by MusicAlbumDatabase in id order.
 */
package cn.bridera.album.domian;

import java.io.Serializable;

/**
 * 制作影集时选中的一张图片（musicalbumpicture 表的一行）。
 */
public class MusicalbumPicture implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String path;

	public MusicalbumPicture() {
	}

	/**
	 * The id is the autoincrement row id, so comparing ids gives the order in which pictures were
	 * picked.
	 */
	public MusicalbumPicture(int id, String path) {
		this.id = id;
		this.path = path;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}


}
