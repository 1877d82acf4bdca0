/*
 * Only shows the activity_video_chat layout; it has no other behavior.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.os.Bundle;

public class HeyVideoChatActivity extends Activity 
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_video_chat);
	}
}
