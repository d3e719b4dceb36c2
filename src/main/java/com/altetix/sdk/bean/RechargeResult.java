/*
 * Plain holder with no logic; amount is kept as a String rather than a number, and success is
 * false until set.
 */
package com.altetix.sdk.bean;

/**
 * Pay result of a recharge, handed to the game's IOnRechargeListener.
 */
public class RechargeResult {
	private boolean success;
	private String amount;
	/**
	 * Snake_case like LoginResult's fields; null until set.
	 */
	private String order_number;
	private String msg;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getOrder_number() {
		return order_number;
	}

	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
