/*
 * Holds one order's data as a plain serializable value: price, product and project references,
 * order and shipping status, and the recipient's address and phone. Every field is set in one of
 * two ways: all at once by the full constructor, or one by one through its setter after the
 * no-argument constructor. No method checks, converts or links the values, so each getter returns
 * exactly what was last stored.
 */
package cn.bridera.album.printing.utils;

import java.io.Serializable;

public class PrintingOrder implements Serializable {
	/**
	 * Java serialization compares this id when reading a stream back; because it stays 1 when
	 * fields change, older streams still load, and fields missing from them are left at their
	 * defaults.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * These fields have package access, so code in this package can read or write them directly
	 * without going through the setters.
	 */
	String ordercreatetime;
	String order_sn;
	/**
	 * Price is stored as a float, while goods_number below is kept as a String and is never parsed
	 * or checked against the price here.
	 */
	float  goods_price;
	String projectname;
	String projectcover;
	String projectpage;
	String goodname;
	int shipping_id;
	String goods_number;
	
	String order_data;
	int order_state;
	String ship_status;
	
	String province;
	String city;
	String district;
	String consignee;
	String ship_addr;
	String ship_mobile;
	
	/**
	 * Leaves every String null and every number 0 until the setters fill them.
	 */
	public PrintingOrder(){
		
	}
	
	/**
	 * Parameters do not follow field order: order_data, order_state and ship_status come last,
	 * after the address fields, so callers passing arguments by position must use this order.
	 */
	public PrintingOrder(String ordercreatetime, String order_sn,
			float goods_price, String projectname, String projectcover,
			String projectpage, String goodname, int shipping_id, String goods_number, String province,
			String city, String district, String consignee, String ship_addr,
			String ship_mobile, String order_data, int order_state, String ship_status) {
		super();
		this.ordercreatetime = ordercreatetime;
		this.order_sn = order_sn;
		this.goods_price = goods_price;
		this.projectname = projectname;
		this.projectcover = projectcover;
		this.projectpage = projectpage;
		this.goodname = goodname;
		this.shipping_id = shipping_id;
		this.goods_number = goods_number;
		this.province = province;
		this.city = city;
		this.district = district;
		this.consignee = consignee;
		this.ship_addr = ship_addr;
		this.ship_mobile = ship_mobile;
		this.order_data = order_data;
		this.order_state = order_state;
		this.ship_status = ship_status;
	}
	
	public String getOrder_data() {
		return order_data;
	}
	public void setOrder_data(String order_data) {
		this.order_data = order_data;
	}
	public String getOrdercreatetime() {
		return ordercreatetime;
	}
	public void setOrdercreatetime(String ordercreatetime) {
		this.ordercreatetime = ordercreatetime;
	}
	public String getOrder_sn() {
		return order_sn;
	}
	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}
	public float getGoods_price() {
		return goods_price;
	}
	public void setGoods_price(float goods_price) {
		this.goods_price = goods_price;
	}
	public String getProjectname() {
		return projectname;
	}
	public void setProjectname(String projectname) {
		this.projectname = projectname;
	}
	public String getProjectcover() {
		return projectcover;
	}
	public void setProjectcover(String projectcover) {
		this.projectcover = projectcover;
	}
	public String getProjectpage() {
		return projectpage;
	}
	public void setProjectpage(String projectpage) {
		this.projectpage = projectpage;
	}
	public String getGoodname() {
		return goodname;
	}
	public void setGoodname(String goodname) {
		this.goodname = goodname;
	}
	public int getShipping_id() {
		return shipping_id;
	}
	public void setShipping_id(int shipping_id) {
		this.shipping_id = shipping_id;
	}
	public String getGoods_number() {
		return goods_number;
	}
	public void setGoods_number(String goods_number) {
		this.goods_number = goods_number;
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
	public String getConsignee() {
		return consignee;
	}
	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}
	public String getShip_addr() {
		return ship_addr;
	}
	public void setShip_addr(String ship_addr) {
		this.ship_addr = ship_addr;
	}
	public String getShip_mobile() {
		return ship_mobile;
	}
	public void setShip_mobile(String ship_mobile) {
		this.ship_mobile = ship_mobile;
	}
	public int getOrder_state() {
		return order_state;
	}
	public void setOrder_state(int order_state) {
		this.order_state = order_state;
	}
	public String getShip_status() {
		return ship_status;
	}
	public void setShip_status(String ship_status) {
		this.ship_status = ship_status;
	}
	
}
