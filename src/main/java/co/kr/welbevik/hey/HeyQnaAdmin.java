/*
 * Holds one question and its reply text for a Q&A thread. Both fields start as empty strings.
 */
package co.kr.welbevik.hey;

public class HeyQnaAdmin {
	private String question = "";
	private String replyContent = "";
	
	public void setQuestion(String value) {
		question = value;
	}
	
	public String getQuestion() {
		return question;
	}
	
	public void setReplyContent(String value) {
		replyContent = value;
	}
	
	public String getReplyContent() {
		return replyContent;
	}
}
