package galnofen.android.takeover;

/**
 * The app's answer to a loaded takeover: whether the plugin shows its built-in view.
 */
public class TakeoverResponse {
	private final boolean showBuiltInView;

	/**
	 * When this is false, HeyzapPlugin fails the load instead of showing.
	 */
	public TakeoverResponse(boolean showBuiltInView) {
		this.showBuiltInView = showBuiltInView;
	}

	public boolean isShowBuiltInView() {
		return showBuiltInView;
	}
}
