package galnofen.android.core.module;

import galnofen.android.Galnofen;

/**
 * A part of the SDK that the core boots at start.
 */
public interface Module {
	/**
	 * Handed the Galnofen instance that boots it, which is the module's only entry point.
	 */
	public void boot(Galnofen galnofen);
}
