/*
 * Bean for one newphotos row. NewPhotoDatabase fills every field from a row, but the row's
 * datetimes column has no field here. Insert reads path, thumbnail, type, taken time, modify,
 * bucket and coordinates; update reads the address fields and id.
 */
package cn.bridera.album.domian;

import java.io.Serializable;

/**
 * 系统图库中的新照片（newphotos 表的一行）。
 */
public class NewPhoto implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Row id, which updateNewPhoto uses as its key.
	 */
	private int id;
	private String path;
	private String thumbnail;
	/**
	 * 0 means no location; such photos never get an address lookup.
	 */
	private double latitude;
	private double longitude;
	/**
	 * The table default is 0.
	 */
	private int type;
	/** 拍摄时间 */
	private long datetaken;
	/**
	 * Stored and read back, but no query shown here filters or sorts on it.
	 */
	private long modify;
	/** 系统相册名 */
	private String bucket;
	private String province;
	/**
	 * Null until updateNewPhoto writes an address; the place list puts null cities last.
	 */
	private String city;
	private String street;
	private String streetnumber;
	private String address;

	public NewPhoto() {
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

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getDatetaken() {
		return datetaken;
	}

	public void setDatetaken(long datetaken) {
		this.datetaken = datetaken;
	}

	public long getModify() {
		return modify;
	}

	public void setModify(long modify) {
		this.modify = modify;
	}

	public String getBucket() {
		return bucket;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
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

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreetnumber() {
		return streetnumber;
	}

	public void setStreetnumber(String streetnumber) {
		this.streetnumber = streetnumber;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}


}
