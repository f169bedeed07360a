/*
 * Serializable bean for one photo-table row, a picture or a video, and the base of BPhoto. The
 * constructors cover the full row, an id/city/coordinates subset, and a newphotos shorthand that
 * puts datetimes into day. Everything else is plain getters and setters with no checks.
 */
package cn.bridera.album.domian;

import java.io.Serializable;

/**
 * 相册中的一张照片或视频（photo 表的一行）。
 */
public class Photo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Row id, autoincrement in the table.
	 */
	private int id;
	/** 当前文件路径（加密后可能无扩展名） */
	private String path;
	/** 原图库路径 */
	private String oldPath;
	/** 所属相册的createtime */
	private long album;
	/** 导入时间 */
	private long addTime;
	/** 月份 yyyyMM */
	private String time;
	/** 拍摄时间 */
	private long createtime;
	/**
	 * Kept apart from createtime, the time the photo was taken.
	 */
	private long modifytime;
	/**
	 * Height and width are whatever was stored; no check ties them to the file.
	 */
	private int height;
	private int width;
	/** 字节数 */
	private long size;
	/** 1 = 收藏 */
	private int favorite;
	/**
	 * Free text; null when not set.
	 */
	private String remarks;
	/** 日期 yyyy-MM-dd */
	private String day;
	/** 0 图片, 1 视频 */
	private int type;
	private String province;
	/**
	 * Null means no address has been looked up yet.
	 */
	private String city;
	private String district;
	private String address;
	/**
	 * Latitude and longitude default to 0 in the table, meaning no location.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Thumbnail path text, stored apart from path.
	 */
	private String thumbnail;
	/** 排序号 */
	private int number;

	public Photo() {
	}

	/**
	 * Argument order follows the photo table, leaving out pathname, which only BPhoto carries.
	 */
	public Photo(int id, String path, String oldPath, long album, long addTime, String time, long createtime, long modifytime, int height, int width, long size, int favorite, String remarks, String day, int type, String province, String city, String district, String address, double latitude, double longitude, String thumbnail, int number) {
		this.id = id;
		this.path = path;
		this.oldPath = oldPath;
		this.album = album;
		this.addTime = addTime;
		this.time = time;
		this.createtime = createtime;
		this.modifytime = modifytime;
		this.height = height;
		this.width = width;
		this.size = size;
		this.favorite = favorite;
		this.remarks = remarks;
		this.day = day;
		this.type = type;
		this.province = province;
		this.city = city;
		this.district = district;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
		this.thumbnail = thumbnail;
		this.number = number;
	}

	/**
	 * Subset for location work: only id, city and coordinates are set; strings stay null and
	 * numbers stay 0.
	 */
	public Photo(int id, String city, double latitude, double longitude) {
		this.id = id;
		this.city = city;
		this.latitude = latitude;
		this.longitude = longitude;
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

	public String getOldPath() {
		return oldPath;
	}

	public void setOldPath(String oldPath) {
		this.oldPath = oldPath;
	}

	public long getAlbum() {
		return album;
	}

	public void setAlbum(long album) {
		this.album = album;
	}

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public long getModifytime() {
		return modifytime;
	}

	public void setModifytime(long modifytime) {
		this.modifytime = modifytime;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getFavorite() {
		return favorite;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	/** newphotos 表的简短形式：datetimes 放在 day 中 */
	public Photo(int id, String path, int type, String datetimes) {
		this.id = id;
		this.path = path;
		this.type = type;
		this.day = datetimes;
	}

}
