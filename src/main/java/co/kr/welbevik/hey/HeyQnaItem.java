/*
 * Holds one Q&A thread: its reply index, status string and title, plus an ordered list of
 * HeyQnaAdmin entries shown as its children in HeyQnaAdapter. The status is compared against the
 * STATE_ strings to choose the status image.
 */
package co.kr.welbevik.hey;

import java.util.ArrayList;

public class HeyQnaItem {
	
	private ArrayList<HeyQnaAdmin> children = new ArrayList<HeyQnaAdmin>();
	public static String STATE_QUESTION = "QUESTION";
	public static String STATE_READY = "READY";
	public static String STATE_FINISH = "FINISH";	
	
	public void addChild(HeyQnaAdmin child) {
		children.add(child);
	}
	
	public void addChild(HeyQnaAdmin child, int position) {
		children.add(position, child);
	}
	
	/**
	 * Position must be from 0 to getChildSize() minus 1, or ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public HeyQnaAdmin getChild(int position) {
		return children.get(position);
	}
	
	public void removeChild(int position) {
		children.remove(position);
	}
	
	public void clearChild() {
		children.clear();
	}
	
	public int getChildSize() {
		return children.size();
	}
	private String replyIdx = "";
	/**
	 * Starts empty, which HeyQnaAdapter treats the same as FINISH.
	 */
	private String replyStatus = "";
	private String replyTitle = "";	
	
	public void setReplyIdx(String value) {
		replyIdx = value;
	}
	
	public String getReplyIdx() {
		return replyIdx;
	}
	
	public void setReplyStatus(String value) {
		replyStatus = value;
	}
	
	public String getReplyStatus() {
		return replyStatus;
	}
	
	public void setReplyTitle(String value) {
		replyTitle = value;
	}
	
	public String getReplyTitle() {
		return replyTitle;
	}
}
