/*
 * Holds one user's login result as strings (ids, token, profile fields, age and under-age flag).
 * It is carried between Android components as a Parcelable or passed to the game as JSON through
 * toJSONString. Fields start as empty strings and userType as the unknown marker, so anything a
 * constructor does not set reads back as empty rather than null. The private Parcel constructor
 * must read the eight fields in exactly the order writeToParcel writes them.
 */
package com.taltevel.helper.callback;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltevel.helper.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthInfo implements Parcelable {
	private String userId = "";				// 用户ID
	private String channelUserId = "";		// 渠道用户ID
	private String token = "";				// token
	private String nickname = "";			// 用户昵称
	private String avatar = "";				// 头像
	private String age = "";				// 年龄
	/**
	 * Meant to hold one of the UserType constants, though setUserType accepts any string.
	 */
	private String userType = UserType.TYPE_UNKOWN;	// 用户类型
	private String underAge = "";			// 是否成年
	
	/**
	 * Arguments replace the empty-string defaults, so passing null stores null.
	 */
	public AuthInfo(String userId, String channelUserId, String token) {
		super();
		this.userId = userId;
		this.channelUserId = channelUserId;
		this.token = token;
	}

	/**
	 * userId keeps its empty-string default here and in the four-argument constructor.
	 */
	public AuthInfo(String channelUserId, String token) {
		super();
		this.channelUserId = channelUserId;
		this.token = token;
	}

	public AuthInfo(String channelUserId, String token, String age, String underAge) {
		super();
		this.channelUserId = channelUserId;
		this.token = token;
		this.age = age;
		this.underAge = underAge;
	}

	public String getUnderAge() {
		return underAge;
	}

	/**
	 * setUnderAge and setAge return this so they can be chained, e.g. new AuthInfo(id,
	 * token).setAge("18").setUnderAge("0"); the other setters return void.
	 */
	public AuthInfo setUnderAge(String underAge) {
		this.underAge = underAge;
		return this;
	}

	/**
	 * Read order mirrors writeToParcel; adding a field means inserting it at the same position in
	 * both places.
	 */
	private AuthInfo(Parcel in) {
		this.userId = in.readString();
		this.channelUserId = in.readString();
		this.token = in.readString();
		this.nickname = in.readString();
		this.avatar = in.readString();
		this.userType = in.readString();
		this.age = in.readString();
		this.underAge = in.readString();
	}
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getChannelUserId() {
		return channelUserId;
	}

	public void setChannelUserId(String channelUserId) {
		this.channelUserId = channelUserId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getAge() {
		return age;
	}

	public AuthInfo setAge(String age) {
		this.age = age;
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userId);
		dest.writeString(channelUserId);
		dest.writeString(token);
		dest.writeString(nickname);
		dest.writeString(avatar);
		dest.writeString(userType);
		dest.writeString(age);
		dest.writeString(underAge);
	}

	/**
	 * Android finds this static field by name to rebuild instances and arrays from a Parcel.
	 */
	public static final Creator<AuthInfo> CREATOR = new Creator<AuthInfo>() {

		@Override
		public AuthInfo[] newArray(int size) {
			return new AuthInfo[size];
		}

		@Override
		public AuthInfo createFromParcel(Parcel source) {
			return new AuthInfo(source);
		}
	};

	/**
	 * 用户类型定义
	 */
	public interface UserType {
		String TYPE_KAKAO = "kakao";
		String TYPE_WX = "weixin";
		String TYPE_FACEBOOK = "facebook";
		String TYPE_GOOGLE = "google";
		String TYPE_QQ = "qq";
		String TYPE_PLAYFUN = "playfun";
		String TYPE_TALDATEC = "taldatec";
		String TYPE_VISITOR = "visitor";
		String TYPE_UNKOWN = "unkown";
	}

	/**
	 * Writes all eight fields under their field names, logs the resulting string through Logger.d
	 * and returns it.
	 */
	public String toJSONString() {
		JSONObject userInfo = new JSONObject();
		try {
			userInfo.put("userId", this.userId);
			userInfo.put("channelUserId", this.channelUserId);
			userInfo.put("token", this.token);
			userInfo.put("nickname", this.nickname);
			userInfo.put("avatar", this.avatar);
			userInfo.put("userType", this.userType);
			userInfo.put("age", this.age);
			userInfo.put("underAge", this.underAge);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String str = userInfo.toString();
		Logger.d("AuthInfo : "+ str);
		return str;
	}

	@Override
	public String toString() {
		return "AuthInfo [userId=" + userId + ", channelUserId=" + channelUserId + ", token=" + token + ", age=" + age + ", underAge=" + underAge
				+ ", nickname=" + nickname + ", avatar=" + avatar + ", userType=" + userType + "]";
	}
}
