/*
 * Carries one project together with order details: names, cover and page references, mould, serial
 * and product ids, quantity, price, a payment flag and an update stamp. Like the other holders in
 * this package it is serializable and has no logic. The full constructor takes its arguments in
 * the same order the fields are declared, and each field also has a getter and setter that pass
 * the value through unchanged.
 */
package cn.bridera.album.printing.utils;

import java.io.Serializable;

public class PrintingProject implements Serializable {
	/**
	 * Kept at 1 so serialized streams remain readable after fields are added.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Package-access fields can be changed directly by same-package code, bypassing the setters.
	 */
	String ordercreatetime; //订单创建时间
	String createtime; //创建时间
	String order_sn;
	String projectname;
	String projectcover;
	String projectpage;
	String mould;
	String order_serial;
	String goodname;
	int shipping_id;
	String product_id;
	String goods_number;
	float goods_price;	
	/**
	 * ispay is an int rather than a boolean, so any int is accepted; the class gives no meaning to
	 * particular values.
	 */
	int ispay;
	
	String order_data;
	/**
	 * updatetime is a long, unlike the String time fields above; nothing converts between the two
	 * forms.
	 */
	long updatetime;

	/**
	 * Leaves Strings null and numbers 0, including ispay and updatetime, until they are set.
	 */
	public PrintingProject(){
		
	}
	
	/**
	 * Positional order matters: product_id sits between shipping_id and goods_number, and adjacent
	 * String parameters can be swapped without a compile error.
	 */
	public PrintingProject(String ordercreatetime, String createtime,
			String order_sn, String projectname, String projectcover,
			String projectpage, String mould, String order_serial,
			String goodname, int shipping_id,String product_id, String goods_number, float goods_price,
			int ispay, String order_data, long updatetime) {
		super();
		this.ordercreatetime = ordercreatetime;
		this.createtime = createtime;
		this.order_sn = order_sn;
		this.projectname = projectname;
		this.projectcover = projectcover;
		this.projectpage = projectpage;
		this.mould = mould;
		this.order_serial = order_serial;
		this.goodname = goodname;
		this.shipping_id = shipping_id;
		this.product_id = product_id;
		this.goods_number = goods_number;
		this.goods_price = goods_price;
		this.ispay = ispay;
		this.order_data = order_data;
		this.updatetime = updatetime;
	}
	public String getOrdercreatetime() {
		return ordercreatetime;
	}
	public void setOrdercreatetime(String ordercreatetime) {
		this.ordercreatetime = ordercreatetime;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getOrder_sn() {
		return order_sn;
	}
	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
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
	public String getMould() {
		return mould;
	}

	public void setMould(String mould) {
		this.mould = mould;
	}

	public String getOrder_serial() {
		return order_serial;
	}

	public void setOrder_serial(String order_serial) {
		this.order_serial = order_serial;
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

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(String goods_number) {
		this.goods_number = goods_number;
	}

	public float getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(float goods_price) {
		this.goods_price = goods_price;
	}

	public int getIspay() {
		return ispay;
	}

	public void setIspay(int ispay) {
		this.ispay = ispay;
	}

	public String getOrder_data() {
		return order_data;
	}

	public void setOrder_data(String order_data) {
		this.order_data = order_data;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}
}
