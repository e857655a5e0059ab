/*
 * Builds the parameter map that a membership callback hands to the bridge. The member goes through
 * BridgedObjectUtil with the shared ObjectManager, the identities become a JSON array, and cargo
 * and the exception's message are added only when present. Absent values leave their keys out
 * rather than holding null.
 */
package galnofen.unity.androidbridge.membership.util;

import java.util.ArrayList;
import java.util.HashMap;

import galnofen.android.membership.Identity;
import galnofen.android.membership.Member;
import galnofen.android.membership.MembershipException;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.util.BridgedObjectUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembershipCallbackHelper {
	public static HashMap<String, Object> toHashMap(Member member,ArrayList<Identity> identities, JSONObject cargo, MembershipException e) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		try {
			params.put("member", BridgedObjectUtil.toJson(ObjectManager.getInstance(),member));
			params.put("identities", toJSONArray(identities));
			if( cargo != null )
				params.put("cargo", cargo);
			
			if( e != null )
				params.put("membershipException", e.getMessage());
		} catch (Exception exception) {
			// The map built so far is still returned. If member serialization throws, the map
			// comes back empty.
			exception.printStackTrace();
		}
		
		return params;
	}
	
	private static JSONArray toJSONArray(ArrayList<Identity> identities) {
		JSONArray identityArr = new JSONArray();
		// Failures pass null identities, which give an empty array, so "cargo" and
		// "membershipException" still follow.
		if( identities == null )
			return identityArr;
		for( Identity id : identities ) {
			identityArr.put(id.toJson());
		}
		
		return identityArr;
	}
}
