/*
 * Holds one alarm row as HeyAlarmFragment parses it from a server reply: its kind, ids, text and
 * whether it has timed out. Every String field starts as an empty string and type starts as
 * TYPE_HEY, and each setter stores its value as given.
 */
package co.kr.welbevik.hey;

public class HeyAlarmItem {
	/**
	 * These kinds come from stype: hart gives TYPE_HEY, speak gives TYPE_DASH and back gives
	 * TYPE_BACK.
	 */
	public static final int TYPE_HEY		= 100;
	public static final int TYPE_DASH		= 101;
	public static final int TYPE_BACK		= 102;
	
	private int type = TYPE_HEY;
	private String alarmIdx = "";
	private String title = "";
	private String subTitle = "";
	private String userIdx = "";
	/**
	 * This is false when the reply's flag is Y and true for any other flag.
	 */
	private boolean isTimeOver = false;
	private String listIdx = "";
	/**
	 * This is the raw move value from the server, kept as text.
	 */
	private String moveType = "";
	private String chatIdx = "";
	private String firstType = "";
	
	public void setType (int type) {
		this.type = type;
	}
	
	public int getType () {
		return this.type;
	}
	
	public void setAlarmIdx (String idx) {
		alarmIdx = idx;
	}
	
	public String getAlarmIdx () {
		return alarmIdx;
	}
	
	public void setListIdx (String idx) {
		listIdx = idx;
	}
	
	public String getListIdx () {
		return listIdx;
	}
	
	public void setTitle (String str) {
		title = str;
	}
	
	public String getTitle () {
		return title;
	}
	
	public void setSubTitle (String str) {
		subTitle = str;
	}
	
	public String getSubTitle () {
		return subTitle;
	}
	
	public void setUserIdx (String str) {
		userIdx = str;
	}
	
	public String getUserIdx () {
		return userIdx;
	}
	
	public void setTimeOver (boolean _value) {
		isTimeOver = _value;
	}
	
	public boolean isTimeOver () {
		return isTimeOver;
	}
	
	public void setMoveType (String move) {
		moveType = move;
	}
	
	public String getMoveType () {
		return moveType;
	}
	
	public void setChatIdx (String chat) {
		chatIdx = chat;
	}
	
	public String getChatIdx () {
		return chatIdx;
	}
	
	public void setFirstType (String first) {
		firstType = first;
	}
	
	public String getFirstType () {
		return firstType;
	}
}
