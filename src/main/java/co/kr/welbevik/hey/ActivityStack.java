/*
 * Keeps one process-wide record of the live activities and of the foreground one. Its methods are
 * synchronized, so lifecycle calls and readers on other threads see one consistent state. For the
 * record to stay right, activities must report create, resume, pause and destroy in that order.
 */
package co.kr.welbevik.hey;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps the activities that registered themselves, from onCreate to onDestroy, and the one that
 * is resumed right now. Activities call the reg* methods from their own lifecycle methods.
 */
public class ActivityStack {

	private static ActivityStack instance = null;

	private final ArrayList<Activity> activities = new ArrayList<Activity>();
	private Activity foregroundActivity = null;

	private ActivityStack() {
	}

	public static synchronized ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public synchronized void regOnCreateState(Activity activity) {
		// Removing first keeps each activity in the list only once, and moves an activity that
		// registers again to the end.
		activities.remove(activity);
		activities.add(activity);
	}

	public synchronized void regOnResumeState(Activity activity) {
		foregroundActivity = activity;
	}

	public synchronized void regOnPauseState(Activity activity) {
		// Clearing only when the pausing activity is the recorded one keeps a resume already
		// stored by another activity.
		if (foregroundActivity == activity) {
			foregroundActivity = null;
		}
	}

	public synchronized void regOnDestroyState(Activity activity) {
		activities.remove(activity);
		if (foregroundActivity == activity) {
			foregroundActivity = null;
		}
	}

	/**
	 * The registered activity that is resumed now, or null when none is.
	 */
	public synchronized Activity getForegroundActivity() {
		return foregroundActivity;
	}
}
