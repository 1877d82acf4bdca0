/*
 * Single-method listener; the room index names the room to leave.
 */
package co.kr.welbevik.hey;

/**
 * Exit button of a chat room row; gets the room index.
 */
public interface IChatRoomListener
{
	public void onChatRoomClickExit(String roomIdx);
}
