// Stand-in for the Kakao SDK (com.kakao.usermgmt.LoginButton), which is not served: the Kakao login
// button of the login layout, showing its label; a tap opens the current Session (see Session.open).
package com.kakao.usermgmt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kakao.auth.AuthType;
import com.kakao.auth.Session;

public class LoginButton extends FrameLayout {

	/** The constructor the layout inflater calls. */
	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextView label = new TextView(context);
		label.setText("카카오 계정으로 로그인");
		label.setGravity(Gravity.CENTER);
		addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		setClickable(true);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Session session = Session.getCurrentSession();
				if (session != null) {
					session.open(AuthType.KAKAO_LOGIN_ALL);
				}
			}
		});
	}
}
