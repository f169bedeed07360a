package cn.bridera.album.printing.utils;

import java.io.Serializable;

/**
 * 收货地址（printingadress 表的一行）。
 */
public class PrintingAdress implements Serializable {
	private static final long serialVersionUID = 1L;
	private String createtime;
	/** 收货人 */
	private String consignee;
	/** 手机 */
	private String ship_mobile;
	private String province;
	private String city;
	private String district;
	/** 详细地址 */
	private String ship_addr;
	private int shipping_id;

	public PrintingAdress() {
	}

	public PrintingAdress(String createtime, String consignee, String ship_mobile, String province, String city, String district, String ship_addr, int shipping_id) {
		this.createtime = createtime;
		this.consignee = consignee;
		this.ship_mobile = ship_mobile;
		this.province = province;
		this.city = city;
		this.district = district;
		this.ship_addr = ship_addr;
		this.shipping_id = shipping_id;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getShip_mobile() {
		return ship_mobile;
	}

	public void setShip_mobile(String ship_mobile) {
		this.ship_mobile = ship_mobile;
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

	public String getShip_addr() {
		return ship_addr;
	}

	public void setShip_addr(String ship_addr) {
		this.ship_addr = ship_addr;
	}

	public int getShipping_id() {
		return shipping_id;
	}

	public void setShipping_id(int shipping_id) {
		this.shipping_id = shipping_id;
	}


}
