package galnofen.android.core.plugin.interfaces;

import android.content.Context;
import android.content.Intent;

/**
 * A plugin that is handed the install-referral broadcast.
 */
public interface InstallReferralPlugin extends Plugin {
	/**
	 * Receives the install-referral broadcast's intent along with the context it arrived in.
	 */
	public void onInstall(Context context, Intent intent);
}
