/*
 * Holds one chat room row as strings, filled by the fragment from the server list and read by the
 * adapter and by the fragment's tap handling.
 */
package co.kr.welbevik.hey;

public class HeyChatRoomItem {
	/**
	 * Every field starts as an empty string except the two flags, so a getter returns null only if
	 * its setter was given null.
	 */
	private String roomIdx = "";
	private String userIDX = "";
	private String userNickName = "";
	private String userAge = "";
	private String userDateLine = "";
	private String userProfileWebUrl = "";
	private String userLastComment = "";
	private String userMsgCount = "";
	/**
	 * The fragment compares these to "Y" and "N"; left unset, both read as "N", which onItemClick
	 * treats as not paid and not out.
	 */
	private String userChatPaid = "N";
	private String userChatOut = "N";

	public HeyChatRoomItem() {
		
	}
	
	public void setRoomIdx(String idx) {
		this.roomIdx = idx;
	}
	
	public String getRoomIdx() {
		return this.roomIdx;
	}
	
	public void setUserIdx(String idx) {
		this.userIDX = idx;
	}
	
	public String getUserIdx() {
		return this.userIDX;
	}

	public void setNickName(String name) {
		this.userNickName = name;
	}

	public String getNickName() {
		return this.userNickName;
	}

	public void setAge(String age) {
		this.userAge = age;
	}

	public String getAge() {
		return this.userAge;
	}

	public void setDateLine(String dateLine) {
		this.userDateLine = dateLine;
	}

	public String getDateLine() {
		return this.userDateLine;
	}
	
	public void setProfileWebUrl(String url) {
		this.userProfileWebUrl = url;
	}

	public String getProfileWebUrl() {
		return this.userProfileWebUrl;
	}

	public void setLastComment(String comment) {
		this.userLastComment = comment;
	}

	public String getLastComment() {
		return this.userLastComment;
	}
	
	public void setMsgCount(String msgCount){
		this.userMsgCount = msgCount;
	}

	public String getMsgCount() {
		return this.userMsgCount;
	}

	/**
	 * Stores the server's open_chat value; a "Y" here lets a tap open the chat screen without a
	 * server check.
	 */
	public void setChatPaid(String openChat) {
		this.userChatPaid = openChat;
	}

	public String getChatPaid() {
		return this.userChatPaid;
	}

	public void setChatOut(String chatOut) {
		this.userChatOut = chatOut;
	}

	public String getChatOut() {
		return this.userChatOut;
	}
}
