/*
 * Runs execute on the main looper once per countdown period, first one period after start. Pausing
 * the countdown skips execute but keeps the ticks scheduled, while stop removes them.
 */
package galnofen.android.core.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Work that runs on the main looper each time its countdown fires.
 */
public abstract class Task {
	private final RecurringCountdown countdown;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!countdown.isPaused()) {
				execute();
			}
			handler.postDelayed(this, countdown.getSeconds() * 1000L);
		}
	};

	public Task(RecurringCountdown countdown) {
		this.countdown = countdown;
	}

	public abstract String getName();

	protected abstract void execute();

	public RecurringCountdown getCountdown() {
		return countdown;
	}

	public void start() {
		// Removing first makes a repeated start restart the period instead of adding a second
		// chain of ticks.
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, countdown.getSeconds() * 1000L);
	}

	public void stop() {
		handler.removeCallbacks(tick);
	}
}
