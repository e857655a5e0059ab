package galnofen.android.membership;

import java.util.ArrayList;

import galnofen.android.core.callback.GalnofenCallback;

import org.json.JSONObject;

/**
 * <p>
 * Callback to all membership related API call results
 * </p>
 * 
 */
public interface MembershipCallback extends GalnofenCallback {
	/**
	 * <p>
	 * This callback is return from the result of a create call.
	 * </p>
	 * 
	 * @param member
	 *            {@link Member}
	 * @param identities
	 *            ArrayList<{@link Identity}>
	 * @param cargo
	 *            JSONObject, cargo passed to the originating call
	 * @param error
	 *            {@link MembershipException} Exception raised if unexpected
	 *            error
	 */
	void onMemberCreate(Member member, ArrayList<Identity> identities, JSONObject cargo, MembershipException error);

	/**
	 * <p>
	 * This callback is return from the result of a find call.
	 * </p>
	 * 
	 * @param member
	 *            {@link Member}
	 * @param identities
	 *            ArrayList<{@link Identity}>
	 * @param cargo
	 *            JSONObject, cargo passed to the originating call
	 * @param error
	 *            {@link MembershipException} Exception raised if unexpected
	 *            error
	 */
	void onMemberFind(Member member, ArrayList<Identity> identities, JSONObject cargo, MembershipException error);

	/**
	 * Unlike the others, this gives no cargo or error; it reports only the member.
	 */
	void onMemberExpire(Member member);
	
	/**
	 * <p>
	 * This callback is return from the result of a unlink call.
	 * </p>
	 * 
	 * @param member
	 *            {@link Member}
	 * @param identities
	 *            ArrayList<{@link Identity}>
	 * @param cargo
	 *            JSONObject, cargo passed to the originating call
	 * @param error
	 *            {@link MembershipException} Exception raised if unexpected
	 *            error
	 */
	void onMemberUnlink(Member member, ArrayList<Identity> identities, JSONObject cargo, MembershipException error);
	
	/**
	 * <p>
	 * This callback is return from the result of a link call.
	 * </p>
	 * 
	 * @param member
	 *            {@link Member}
	 * @param identities
	 *            ArrayList<{@link Identity}>
	 * @param cargo
	 *            JSONObject, cargo passed to the originating call
	 * @param error
	 *            {@link MembershipException} Exception raised if unexpected
	 *            error
	 */
	void onMemberLink(Member member, ArrayList<Identity> identities, JSONObject cargo, MembershipException error);
}
