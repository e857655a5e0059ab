/*
 * Registers the membership API handlers at boot and forwards each member operation to the plugin
 * registered under the name "membership". The find, create, findOrCreate, link and unlink methods
 * call the plugin and catch JSON, API and membership errors. Those errors reach the
 * MembershipCallback as a MembershipException, with a null member and identities and the caller's
 * cargo, instead of being thrown. PluginException is not caught and reaches the caller. boot must
 * run before any other instance method, because every lookup goes through the galnofen field it
 * sets.
 */
package galnofen.android.extensions;

import galnofen.android.Galnofen;
import galnofen.android.core.api.exception.ApiException;
import galnofen.android.core.callback.ChannelManager;
import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.core.module.Module;
import galnofen.android.core.plugin.PluginException;
import galnofen.android.membership.Identity;
import galnofen.android.membership.Member;
import galnofen.android.membership.MembershipCallback;
import galnofen.android.membership.MembershipException;
import galnofen.android.membership.impl.MemberCreateApiHandler;
import galnofen.android.membership.impl.MemberFindApiHandler;
import galnofen.android.membership.impl.MemberFindOrCreateApiHandler;
import galnofen.android.membership.impl.MemberLinkApiHandler;
import galnofen.android.membership.impl.MemberSetCurrentApiHandler;
import galnofen.android.membership.impl.MemberUnlinkApiHandler;
import galnofen.android.membership.impl.MemberUnsetCurrentApiHandler;
import galnofen.android.plugins.MembershipPlugin;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hide
 * 
 */
public class MembershipModule implements Module {

	/**
	 * Used only by setCurrentMember, which logs instead of reporting through the callback.
	 */
	private Logger log = Logger.getLogger(MembershipModule.class);
	/**
	 * Null until boot runs, so getCallback and getPlugin would throw NullPointerException before
	 * then.
	 */
	private Galnofen galnofen;

	@Override
	public void boot(Galnofen galnofen) {
		this.galnofen = galnofen;
		// The create, find-or-create, find, link and unlink handlers receive this module; the
		// set-current and unset-current handlers are built without it.
		this.galnofen.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new MemberCreateApiHandler(this));
		this.galnofen.getGalnofenServices().getApiHandlerRegistry()
				.registerApiHandler(new MemberFindOrCreateApiHandler(this));
		this.galnofen.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new MemberFindApiHandler(this));
		this.galnofen.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new MemberLinkApiHandler(this));
		this.galnofen.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new MemberUnlinkApiHandler(this));
		this.galnofen.getGalnofenServices().getApiHandlerRegistry()
				.registerApiHandler(new MemberSetCurrentApiHandler());
		this.galnofen.getGalnofenServices().getApiHandlerRegistry()
				.registerApiHandler(new MemberUnsetCurrentApiHandler());
	}

	public MembershipCallback getCallback() {
		// Resolves the callback through the callback center for both the default and the system
		// channel, and casts the result to MembershipCallback.
		ChannelManager cm = galnofen.getGalnofenServices().getCallbackCenter().getChannelManager();
		return (MembershipCallback) galnofen.getGalnofenServices().getCallbackCenter()
				.getCallback(MembershipCallback.class, cm.getDefaultChannel(), cm.getSystemChannel());
	}

	/**
	 * A registered module of another class makes the cast fail, and that ClassCastException is
	 * rethrown as ModuleNotFoundException.
	 */
	public static MembershipModule getModule() throws ModuleNotFoundException {
		try {
			return (MembershipModule) Galnofen.getInstance().getModule(MembershipModule.class);
		} catch (ClassCastException e) {
			throw new ModuleNotFoundException(e);
		}
	}

	public void find(String id, JSONObject cargo) throws PluginException {
		// Stays null unless a caught exception occurs; JSON and API errors are wrapped with the
		// message "Internal Error", while a MembershipException is passed on unchanged.
		MembershipException exp = null;
		try {
			getPlugin().find(id, cargo);
		} catch (JSONException e) {
			exp = new MembershipException("Internal Error", e);
		} catch (MembershipException mex) {
			exp = mex;
		} catch (ApiException e) {
			exp = new MembershipException("Internal Error", e);
		}
		// Only failures are reported here; a successful plugin call triggers no callback from this
		// method.
		if (exp != null)
			getCallback().onMemberFind(null, null, cargo, exp);
	}

	public void find(Identity identity, JSONObject cargo) throws PluginException {
		MembershipException exp = null;
		try {
			getPlugin().find(identity, cargo);
		} catch (JSONException e) {
			exp = new MembershipException("Internal Error", e);
		} catch (MembershipException mex) {
			exp = mex;
		} catch (ApiException e) {
			exp = new MembershipException("Internal Error", e);
		}
		if (exp != null)
			getCallback().onMemberFind(null, null, cargo, exp);
	}

	/**
	 * Follows the same error-to-callback pattern as find, but reports failures through
	 * onMemberCreate.
	 */
	public void create(JSONObject cargo) throws PluginException {
		MembershipException exp = null;
		try {
			getPlugin().create(cargo);
		} catch (JSONException e) {
			exp = new MembershipException("Internal Error", e);
		} catch (MembershipException mex) {
			exp = mex;
		} catch (ApiException e) {
			exp = new MembershipException("Internal Error", e);
		}
		if (exp != null)
			getCallback().onMemberCreate(null, null, cargo, exp);
	}

	public void findOrCreate(Identity identity, JSONObject cargo) throws PluginException {
		MembershipException exp = null;
		try {
			getPlugin().findOrCreate(identity, cargo);
		} catch (JSONException e) {
			exp = new MembershipException("Internal Error", e);
		} catch (MembershipException mex) {
			exp = mex;
		} catch (ApiException e) {
			exp = new MembershipException("Internal Error", e);
		}
		// A findOrCreate failure is reported through onMemberFind, not onMemberCreate, so
		// listeners must handle it there.
		if (exp != null)
			getCallback().onMemberFind(null, null, cargo, exp);
	}

	/**
	 * Nothing is wrapped here, so any exception the plugin throws reaches the caller.
	 */
	public Member getCurrentMember() throws PluginException {
		return getPlugin().getCurrentMember();
	}

	/**
	 * Returns true unless the plugin throws MembershipException, which is logged and turned into
	 * false; a PluginException still propagates.
	 */
	public boolean setCurrentMember(Member member) throws PluginException {
		boolean success = true;
		try {
			getPlugin().setCurrentMember(member);
		} catch (MembershipException e) {
			log.e("Set current memeber fail", e);
			success = false;
		}
		return success;
	}
	
	public void unsetCurrentMember() throws PluginException {
		getPlugin().unsetCurrentMember();
	}
	
	/**
	 * Failures reach onMemberLink with the cargo; the catch order differs from find, but each
	 * exception is still mapped the same way.
	 */
	public void link(Member member, Identity target, JSONObject cargo) throws PluginException {
		MembershipException exp = null;
		try {
			getPlugin().link(member, target, cargo);
		} catch (JSONException e) {
			exp = new MembershipException("Internal Error", e);
		} catch (ApiException e) {
			exp = new MembershipException("Internal Error", e);
		} catch (MembershipException mex) {
			exp = mex;
		}
		if (exp != null)
			getCallback().onMemberLink(null, null, cargo, exp);
	}

	/**
	 * Mirrors link, reporting failures through onMemberUnlink.
	 */
	public void unlink(Member member, Identity target, JSONObject cargo) throws PluginException {
		MembershipException exp = null;
		try {
			getPlugin().unlink(member, target, cargo);
		} catch (JSONException e) {
			exp = new MembershipException("Internal Error", e);
		} catch (ApiException e) {
			exp = new MembershipException("Internal Error", e);
		} catch (MembershipException mex) {
			exp = mex;
		}
		if (exp != null)
			getCallback().onMemberUnlink(null, null, cargo, exp);
	}

	/**
	 * Looks the plugin up again on every call rather than caching it; a plugin of another type
	 * under "membership" would cause a ClassCastException.
	 */
	private MembershipPlugin getPlugin() throws PluginException {
		return (MembershipPlugin) galnofen.getPluginManager().getPlugin("membership");
	}
}
