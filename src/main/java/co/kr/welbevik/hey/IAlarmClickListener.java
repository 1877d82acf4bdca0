/*
 * The open click carries every key a target may need; the delete click needs only the list index.
 */
package co.kr.welbevik.hey;

/**
 * Clicks on an alarm row (open it, by move type) and on its delete button (list index).
 */
public interface IAlarmClickListener
{
	public void onAlarmClick(int type, int moveType, String idx, String listIdx, String chatIdx, String userIdx, int firstType);
	public void onAlarmClickDelete(String listIdx);
}
