package galnofen.android.takeover;

/**
 * How available a takeover is: 0 for not at all, more for available.
 */
public class TakeoverAvailability {
	private final int availability;
	private final boolean supported;

	/**
	 * HeyzapPlugin passes 0 or 1 here.
	 */
	public TakeoverAvailability(int availability, boolean supported) {
		this.availability = availability;
		this.supported = supported;
	}

	public int getAvailability() {
		return availability;
	}

	public boolean isSupported() {
		return supported;
	}
}
