/*
 * Photo plus the cloud file name and sync type, for a sync-queue row joined with its photo row.
 */
package cn.bridera.album.domian;

/**
 * 待同步的照片记录（ossphotobackup 与 photo 表联合的一行）。
 */
public class BPhoto extends Photo {
	private static final long serialVersionUID = 1L;
	/** 云端文件名 */
	private String pathname;
	/** 1 删除, 2 添加, 3 修改 */
	private int sync_type;

	public BPhoto() {
	}

	/**
	 * Passes every Photo field up and keeps pathname, which Photo lacks; pathname comes right
	 * after path here.
	 */
	public BPhoto(int id, String path, String pathname, String oldPath, long album, long addTime, String time, long createtime, long modifytime, int height, int width, long size, int favorite, String remarks, String day, int type, String province, String city, String district, String address, double latitude, double longitude, String thumbnail, int number, int sync_type) {
		super(id, path, oldPath, album, addTime, time, createtime, modifytime, height, width, size, favorite, remarks, day, type, province, city, district, address, latitude, longitude, thumbnail, number);
		this.pathname = pathname;
		this.sync_type = sync_type;
	}

	/**
	 * Short form: only id, path and sync type are set; every other field keeps its default of null
	 * or 0.
	 */
	public BPhoto(int id, String path, int sync_type) {
		setId(id);
		setPath(path);
		this.sync_type = sync_type;
	}

	public String getPathname() {
		return pathname;
	}

	public void setPathname(String pathname) {
		this.pathname = pathname;
	}

	public int getSync_type() {
		return sync_type;
	}

	public void setSync_type(int sync_type) {
		this.sync_type = sync_type;
	}
}
