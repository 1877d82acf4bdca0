package co.kr.welbevik.hey;

/**
 * Callback that receives who spoke and the spoken text.
 */
public interface ISpeakListener
{
	public void onSpeak(String speaker, String text);
}
