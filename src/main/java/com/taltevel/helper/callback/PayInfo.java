/*
 * Describes one payment request as strings (amount, pass-through attach data, product id and name,
 * order id and goods count). It is carried between components as a Parcelable or serialized to
 * JSON. Fields a constructor does not take stay null. Parcel writeString/readString carry null
 * through, and Android's JSONObject.put removes a key whose value is null, so toJSONString leaves
 * such fields out.
 */
package com.taltevel.helper.callback;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltevel.helper.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PayInfo implements Parcelable {
	private String amount;	// 支付金额
	/**
	 * Not read or changed here; it is only copied into the Parcel and the JSON.
	 */
	private String attach;	// 透传参数
	private String productId;	// 商品编号
	private String productName;	// 商品名称
	private String orderId;	// 订单号
	private String goodsNum; // 商品数量
	
	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAttach() {
		return attach;
	}

	public void setAttach(String attach) {
		this.attach = attach;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public String getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(String goodsNum) {
		this.goodsNum = goodsNum;
	}

	/**
	 * attach, productName and goodsNum stay null, so new PayInfo("6", "p1", "o1").toJSONString()
	 * gives only amount, productId and orderId.
	 */
	public PayInfo(String amount, String productId, String orderId) {
		super();
		this.amount = amount;
		this.productId = productId;
		this.orderId = orderId;
	}
	
	public PayInfo(String amount, String productId, String productName, String orderId, String goodsNum) {
		super();
		this.amount = amount;
		this.productId = productId;
		this.productName = productName;
		this.orderId = orderId;
		this.goodsNum = goodsNum;
	}
	
	/**
	 * attach is the second argument here, so call sites moving from the five-argument form must
	 * shift their arguments.
	 */
	public PayInfo(String amount, String attach, String productId, String productName, String orderId, String goodsNum) {
		super();
		this.amount = amount;
		this.attach = attach;
		this.productId = productId;
		this.productName = productName;
		this.orderId = orderId;
		this.goodsNum = goodsNum;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(amount);
		dest.writeString(attach);
		dest.writeString(productId);
		dest.writeString(productName);
		dest.writeString(orderId);
		dest.writeString(goodsNum);
	}
	
	/**
	 * Android reads this static field by name to rebuild PayInfo objects and arrays.
	 */
	public static final Creator<PayInfo> CREATOR = new Creator<PayInfo>() {
		
		@Override
		public PayInfo[] newArray(int size) {
			return new PayInfo[size];
		}
		
		@Override
		public PayInfo createFromParcel(Parcel source) {
			return new PayInfo(source);
		}
	};

	/**
	 * Reads the six strings in the same order writeToParcel writes them; changing one order
	 * without the other shifts every later field.
	 */
	private PayInfo(Parcel in) {
		this.amount = in.readString();
		this.attach = in.readString();
		this.productId = in.readString();
		this.productName = in.readString();
		this.orderId = in.readString();
		this.goodsNum = in.readString();
	}

	/**
	 * Serializes the six fields under their field names, logs the string through Logger.d and
	 * returns it.
	 */
	public String toJSONString() {
		JSONObject payInfo = new JSONObject();
		try {
			payInfo.put("amount", this.amount);
			payInfo.put("attach", this.attach);
			payInfo.put("productId", this.productId);
			payInfo.put("productName", this.productName);
			payInfo.put("orderId", this.orderId);
			payInfo.put("goodsNum", this.goodsNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonString = payInfo.toString();
		Logger.d("PayInfo : "+ jsonString);
		return jsonString;
	}

	@Override
	public String toString() {
		return "PayInfo [amount=" + amount + ", attach=" + attach + ", productId=" + productId + ", productName=" + productName + ", orderId=" + orderId + ", goodsNum=" + goodsNum + "]";
	}
}
