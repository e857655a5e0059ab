/*
 * Receives product messages once they are parsed into ProductMessage.
 */
package galnofen.android.virtualstore;

import galnofen.android.core.callback.GalnofenCallback;

public interface ProductMessageCallback extends GalnofenCallback {
	public void onProductMessageReceive(ProductMessage productMessage);
}
