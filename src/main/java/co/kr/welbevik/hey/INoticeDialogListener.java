/*
 * The return type lets one listener tell apart the several dialogs it has opened.
 */
package co.kr.welbevik.hey;

/**
 * Buttons of HeyNoticeDialog; each gets the return type set on the dialog.
 */
public interface INoticeDialogListener
{
	public void onClickOk(int returnType);
	public void onClickYes(int returnType);
	public void onClickNo(int returnType);
}
