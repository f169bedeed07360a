/*
 * Stand-in for Alipay's pay call (com.alipay.sdk.app.PayTask of the Alipay SDK), which no registry
 * serves. There is no Alipay here, so it is a plain billing stand-in: pay() always answers
 * resultStatus 6001 (not paid). Only a test can flip it to paid, by setting paidForTests
 * (src/test code only; nothing in the app sets it).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** 支付成功 */
	public static final String STATUS_PAID = "9000";
	/** 未支付（用户取消） */
	public static final String STATUS_NOT_PAID = "6001";

	/** 仅供测试：设为 true 时 pay() 回答已支付 */
	public static boolean paidForTests = false;

	public PayTask(Activity activity) {
	}

	/**
	 * 发起支付，返回结果串 resultStatus={..};memo={..};result={..}（同步，调用方应在子线程调用）
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (paidForTests) {
			return "resultStatus={" + STATUS_PAID + "};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={" + STATUS_NOT_PAID + "};memo={用户取消};result={}";
	}
}
