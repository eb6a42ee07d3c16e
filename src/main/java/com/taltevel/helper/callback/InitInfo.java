/*
 * Describes the game's init options: the background-music flag, which logout, exit, user-center
 * and community UI to show, and the game id. It is passed on as a Parcelable or as JSON. Each
 * constructor sets only its own flags, leaving the rest at their defaults (music on, all UI flags
 * off), and copies the game id from User.gameId at that moment. Booleans travel through the Parcel
 * as the ints 1 and 0, read back in the order they are written.
 */
package com.taltevel.helper.callback;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

import org.json.JSONObject;

public class InitInfo implements Parcelable {
	private boolean isMusic = true;			// 背景音乐
	private boolean hasLogoutUI = false;	// 注销界面
	private boolean hasExitUI   = false;	// 退出按钮
	private boolean hasUserCenter = false;	// 用户中心按钮
	private boolean hasBBS = false;			// 玩家社区按钮
	/**
	 * Static, so it is sent in toJSONString but never parceled; every instance reports the same
	 * value.
	 */
	public static final int versionCode = 302040;
	private String gameId = "";

	public InitInfo(boolean isMusic) {
		super();
		this.isMusic = isMusic;
		this.gameId = User.gameId;
	}
	
	public InitInfo(boolean hasLogoutUI, boolean hasExitUI) {
		super();
		this.hasLogoutUI = hasLogoutUI;
		this.hasExitUI = hasExitUI;
		this.gameId = User.gameId;
	}
	
	/**
	 * Only exactly 1 turns a flag on, e.g. (1, 0) enables the user center but not BBS, and 2 also
	 * leaves a flag off.
	 */
	public InitInfo(int hasUserCenter, int hasBBS) {
		if (hasUserCenter == 1) {
			this.hasUserCenter = true;
		}
		if (hasBBS == 1) {
			this.hasBBS = true;
		}
		this.gameId = User.gameId;
	}

	private InitInfo(Parcel in) {
		// Any int other than 1 reads back as false, matching the 1/0 encoding in writeToParcel.
		this.isMusic = in.readInt() == 1 ? true : false;
		this.hasLogoutUI = in.readInt() == 1 ? true : false;
		this.hasExitUI = in.readInt() == 1 ? true : false;
		this.hasUserCenter = in.readInt() == 1 ? true : false;
		this.hasBBS = in.readInt() == 1 ? true : false;
		this.gameId = in.readString();
	}
	

	/**
	 * isMusic has no setter, so it is fixed by the constructor or the Parcel.
	 */
	public boolean isMusic() {
		return isMusic;
	}
	
	public boolean isHasLogoutUI() {
		return hasLogoutUI;
	}

	public void setHasLogoutUI(boolean hasLogoutUI) {
		this.hasLogoutUI = hasLogoutUI;
	}

	public boolean isHasExitUI() {
		return hasExitUI;
	}

	public void setHasExitUI(boolean hasExitUI) {
		this.hasExitUI = hasExitUI;
	}

	public boolean isHasUserCenter() {
		return hasUserCenter;
	}

	public void setHasUserCenter(boolean hasUserCenter) {
		this.hasUserCenter = hasUserCenter;
	}

	public boolean isHasBBS() {
		return hasBBS;
	}

	public void setHasBBS(boolean hasBBS) {
		this.hasBBS = hasBBS;
	}

	/**
	 * A null or empty id is ignored, keeping the value taken from User.gameId.
	 */
	public void setGameId(String gameId) {
		if (!TextUtils.isEmpty(gameId)) {
			this.gameId = gameId;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.isMusic ? 1 : 0);
		dest.writeInt(this.hasLogoutUI ? 1 : 0);
		dest.writeInt(this.hasExitUI ? 1 : 0);
		dest.writeInt(this.hasUserCenter ? 1 : 0);
		dest.writeInt(this.hasBBS ? 1 : 0);
		dest.writeString(this.gameId);
	}
	
	public static final Creator<InitInfo> CREATOR = new Creator<InitInfo>() {

		@Override
		public InitInfo[] newArray(int size) {
			return new InitInfo[size];
		}

		@Override
		public InitInfo createFromParcel(Parcel source) {
			return new InitInfo(source);
		}
	};

	/**
	 * Adds the static versionCode and then every instance field. Any exception is printed, and the
	 * keys added before it are still returned and logged.
	 */
	public String toJSONString() {
		JSONObject initinfo = new JSONObject();
		try {
			initinfo.put("versionCode", versionCode);
			initinfo.put("isMusic", this.isMusic);
			initinfo.put("hasLogoutUI", this.hasLogoutUI);
			initinfo.put("hasExitUI", this.hasExitUI);
			initinfo.put("hasUserCenter", this.hasUserCenter);
			initinfo.put("hasBBS", this.hasBBS);
			initinfo.put("gameId", this.gameId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String str = initinfo.toString();
		Logger.d("Init : "+ str);
		return str;
	}

	@Override
	public String toString() {
		return "InitInfo [isMusic=" + isMusic + ", hasLogoutUI=" + hasLogoutUI + ", hasExitUI=" + hasExitUI + ", hasUserCenter=" + hasUserCenter + ", hasBBS="
				+ hasBBS + ", gameId=" + gameId + "]";
	}
}
