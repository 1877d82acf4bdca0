/*
 * Activity that only shows the audio chat layout, with no further logic.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.os.Bundle;

public class HeyAudioChatActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hey_audio_chat_layout);
    }

}
