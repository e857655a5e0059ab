/*
 * Carries the activity of one takeover and a growing list of the exceptions met while serving it.
 */
package galnofen.android.takeover;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.GalnofenException;

/**
 * One takeover: the activity it shows over, and the exceptions it met.
 */
public class TakeoverEvent {
	private final Activity activity;
	/**
	 * Not synchronized, and getExceptions hands out this same list, so callers see and can change
	 * its live contents.
	 */
	private final List<GalnofenException> exceptions = new ArrayList<GalnofenException>();

	public TakeoverEvent(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public void addException(GalnofenException e) {
		exceptions.add(e);
	}

	public List<GalnofenException> getExceptions() {
		return exceptions;
	}
}
