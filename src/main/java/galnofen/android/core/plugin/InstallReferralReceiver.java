/*
 * Passes each received broadcast's context and intent to every initialized plugin that implements
 * InstallReferralPlugin.
 */
package galnofen.android.core.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import galnofen.android.Galnofen;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;

/**
 * Hands the install-referral broadcast (com.android.vending.INSTALL_REFERRER) to each loaded
 * plugin that takes it.
 */
public class InstallReferralReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Before the SDK is ready the broadcast is dropped, not queued.
		if (Galnofen.isReady()) {
			// Only initialized plugins are listed, so one still waiting for its first use misses
			// it.
			for (BasePlugin plugin : Galnofen.getInstance().getPluginManager().getPlugins()) {
				if (plugin instanceof InstallReferralPlugin) {
					((InstallReferralPlugin) plugin).onInstall(context, intent);
				}
			}
		}
	}
}
