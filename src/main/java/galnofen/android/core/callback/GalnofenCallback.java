package galnofen.android.core.callback;

/**
 * Marker of the callback interfaces that the callback center dispatches.
 */
public interface GalnofenCallback {
}
