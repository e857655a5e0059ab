/*
 * Checks how Identity reads the identities array of a member JSON object, writes one back with
 * toJson, compares identities by provider and id, and handles bad input. A missing array gives an
 * empty list, and an entry without a provider throws JSONException.
 */
package galnofen.android.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdentityTest {

	@Test
	public void parsesIdentitiesAndWritesThemBack() throws Exception {
		JSONObject member = new JSONObject(
				"{\"id\":\"m1\",\"identities\":[{\"provider\":\"facebook\",\"id\":\"42\"},{\"provider\":\"tinyid\",\"id\":\"7\"}]}");
		// Entries come back in array order, so index 0 is the facebook entry and index 1 the
		// tinyid entry with id 7.
		ArrayList<Identity> ids = Identity.parse(member);
		assertEquals(2, ids.size());
		assertEquals("facebook", ids.get(0).getProvider());
		assertEquals("7", ids.get(1).getId());
		JSONObject json = ids.get(0).toJson();
		assertEquals("facebook", json.getString("provider"));
		assertEquals("42", json.getString("id"));
		// The Provider enum constructor stores the provider as the lowercase string, here
		// googleplus, the same form parse reads from JSON.
		assertEquals("googleplus", new Identity("1", Identity.Provider.GooglePlus).getProvider());
	}

	@Test
	public void identitiesWithTheSameProviderAndIdAreEqual() throws Exception {
		ArrayList<Identity> ids = Identity.parse(new JSONObject("{\"identities\":[{\"provider\":\"facebook\",\"id\":\"42\"}]}"));
		// contains relies on equals, so a match needs both the provider and the id to agree; the
		// string-provider constructor must compare the same way as the enum one.
		assertTrue(ids.contains(new Identity("42", Identity.Provider.Facebook)));
		assertFalse(ids.contains(new Identity("42", Identity.Provider.TinyId)));
		assertFalse(ids.contains(new Identity("43", "facebook")));
	}

	@Test
	public void missingIdentitiesGivesAnEmptyList() throws Exception {
		// A member with no identities key gives an empty list rather than null or an exception.
		assertTrue(Identity.parse(new JSONObject("{\"id\":\"m1\"}")).isEmpty());
	}

	@Test(expected = JSONException.class)
	public void missingProviderThrows() throws Exception {
		new Identity(new JSONObject("{\"id\":\"42\"}"));
	}
}
