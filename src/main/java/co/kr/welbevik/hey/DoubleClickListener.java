package co.kr.welbevik.hey;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {

    // The time in which the second tap should be done in order to qualify as
    // a double click
    private static final long DEFAULT_QUALIFICATION_SPAN = 300;
    long timestampLastClick;

    /**
     * The first tap always counts as single, so a double tap fires onSingleClick and then
     * onDoubleClick.
     */
    @Override public void onClick(View v) {
        long clickTime = System.currentTimeMillis();

        if (clickTime - timestampLastClick < DEFAULT_QUALIFICATION_SPAN) {
            onDoubleClick(v);
        } else {
            onSingleClick(v);
        }
        timestampLastClick = clickTime;


    }

    public abstract void onSingleClick(View v);

    public abstract void onDoubleClick(View v);
}
