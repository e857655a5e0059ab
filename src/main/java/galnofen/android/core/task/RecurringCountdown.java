/*
 * Holds a fixed period in seconds and a paused flag that Task reads on every tick; the flag is
 * volatile so a change from another thread is seen.
 */
package galnofen.android.core.task;

/**
 * Fires every given number of seconds, unless paused.
 */
public class RecurringCountdown {
	private final int seconds;
	private volatile boolean paused;

	public RecurringCountdown(int seconds) {
		this.seconds = seconds;
	}

	public int getSeconds() {
		return seconds;
	}

	public boolean isPaused() {
		return paused;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}
}
