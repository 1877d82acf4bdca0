/*
 * Callbacks for chat row taps on image, resend, profile and cancel, plus a send time-out.
 */
package co.kr.welbevik.hey;

public interface ITextChatListener
{
	public void onClickImage(String downloadUrl, int alignType);
	public void onClickReSend(String chatIdx);
	public void onClickProfile(String userIdx);
	public void onClickCancelSend(String chatIdx);
	public void onTimeOut(long localDBIdx);
}
