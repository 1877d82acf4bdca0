package co.kr.welbevik.hey;

/**
 * Callback that receives the user spoken to and the spoken text.
 */
public interface ISpeakListener
{
	public void onSpeak(String userIdx, String text);
}
