package galnofen.android.membership;

import galnofen.android.Galnofen;
import galnofen.android.extensions.MembershipModule;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * A static facade. Every call does nothing unless Galnofen is ready and the application is
 * authorized, and every Throwable is logged, never thrown.
 */
public class Membership {
	private static Logger log = Logger.getLogger(Membership.class);

	/**
	 * Find a member with the {@link Identity} provided
	 * 
	 * Found members will be returned to
	 * {@link MembershipCallback#onMemberFind(Member, ArrayList, JSONObject, MembershipException)}
	 * with reference to the cargo parameter.
	 * 
	 * @param identity
	 *            {@link Identity}
	 * @param cargo
	 *            JSONObject, will be delivered to the callback with the result
	 */
	public static void find(Identity identity, JSONObject cargo) {
		try {
			// If this check fails, no callback fires, so the caller's cargo is never delivered.
			if (Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
				MembershipModule.getModule().find(identity, cargo);
			}
		} catch (Throwable e) {
			log.e(e);
		}
	}

	/**
	 * Find a member with the id provided
	 * 
	 * Found members will be returned to
	 * {@link MembershipCallback#onMemberFind(Member, ArrayList, JSONObject, MembershipException)}
	 * with reference to the cargo parameter.
	 * 
	 * @param id
	 *            String
	 * @param cargo
	 *            JSONObject, will be delivered to the callback with the result
	 */
	public static void find(String id, JSONObject cargo) {
		try {
			if (Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
				MembershipModule.getModule().find(id, cargo);
			}
		} catch (Throwable e) {
			log.e(e);
		}
	}

	/**
	 * Results and errors arrive at onMemberFind, as the module reports them there.
	 */
	public static void findOrCreate(Identity identity, JSONObject cargo) {
		try {
			if (Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
				MembershipModule.getModule().findOrCreate(identity, cargo);
			}
		} catch (Throwable e) {
			log.e(e);
		}

	}

	/**
	 * Create a new member for this application
	 * 
	 * Newly created members will be returned to
	 * {@link MembershipCallback#onMemberCreate(Member, ArrayList, JSONObject, MembershipException)}
	 * with reference to the cargo parameter.
	 * 
	 * @param cargo
	 *            JSONObject, will be delivered to the callback with the result
	 */
	public static void create(JSONObject cargo) {
		try {
			if (Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
				MembershipModule.getModule().create(cargo);
			}
		} catch (Throwable e) {
			log.e(e);
		}
	}

	/**
	 * Returns null when not ready, when not authorized, or on any error, so null does not always
	 * mean no member is set.
	 */
	public static Member getCurrentMember() {
		try {
			if (Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
				return MembershipModule.getModule().getCurrentMember();
			}
		} catch (Throwable t) {
			log.e(t);
		}
		return null;
	}

	/**
	 * Set the member to the current session.
	 * 
	 * @param member
	 * @return boolean true for success otherwise false
	 */
	public static boolean setCurrentMember(Member member) {
		// Returns false when not ready or not authorized, as well as on failure.
		try {
			if (Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
				return MembershipModule.getModule().setCurrentMember(member);
			}
		} catch (Throwable t) {
			log.e(t);
		}
		return false;
	}

	/**
	 * Unset the current member from the current session.
	 */
	public static void unsetCurrentMember() {
		try {
			if (Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
				MembershipModule.getModule().unsetCurrentMember();
			}
		} catch (Throwable t) {
			log.e(t);
		}
	}

	/**
	 * Link this member with an identity
	 * 
	 * @param member
	 *            Member
	 * @param identity
	 *            Identity
	 * @param cargo
	 *            JSONObject, will be delivered to the callback with the result
	 */
	public static void link(Member member, Identity identity, JSONObject cargo) {
		try {
			if (Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
				MembershipModule.getModule().link(member, identity, cargo);
			}
		} catch (Throwable t) {
			log.e(t);
		}
	}

	/**
	 * Unlink this member from an identity
	 * 
	 * @param member
	 *            Member
	 * @param identity
	 *            Identity
	 * @param cargo
	 *            JSONObject, will be delivered to the callback with the result
	 */
	public static void unlink(Member member, Identity identity, JSONObject cargo) {
		try {
			if (Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
				MembershipModule.getModule().unlink(member, identity, cargo);
			}
		} catch (Throwable t) {
			log.e(t);
		}
	}
}
