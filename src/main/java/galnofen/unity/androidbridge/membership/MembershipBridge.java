/*
 * Static membership entry points for Unity. JSON text from the caller is parsed into Identity and
 * cargo objects and passed to Membership, and members travel both ways as ids held by
 * ObjectManager. Each top-level method catches Throwable and only prints it, so malformed JSON, an
 * unknown id or an id that maps to a non-Member never reaches the caller as an exception;
 * getCurrentMember then returns null and setCurrentMember returns false. find, create, link and
 * unlink return nothing.
 */
package galnofen.unity.androidbridge.membership;

import galnofen.android.membership.Identity;
import galnofen.android.membership.Member;
import galnofen.android.membership.Membership;
import galnofen.unity.androidbridge.core.ObjectManager;

import org.json.JSONObject;

public class MembershipBridge {
    /**
     * identity and cargo must both be JSON object texts. If either fails to parse,
     * Membership.findOrCreate is never called.
     */
    public static void findOrCreate(String identity, String cargo) {
        try {
            Identity iden = new Identity(new JSONObject(identity));
            JSONObject c = new JSONObject(cargo);
            
            Membership.findOrCreate(iden, c);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    public static void findWithId(String id, String cargo) {
        try {
            JSONObject c = new JSONObject(cargo);
            Membership.find(id, c);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void findWithIdentity(String identity, String cargo) {
        try {
            Identity iden = new Identity(new JSONObject(identity));
            JSONObject c = new JSONObject(cargo);
            Membership.find(iden, c);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    public static void create(String cargo) {
        try {
            JSONObject c = new JSONObject(cargo);
            Membership.create(c);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns {"member":{"objectId":"<id>"}}, or null when there is no current member or anything
     * throws. Because retainObject looks up by identity, the same Member instance yields the same
     * id on every call. The entry stays retained until releaseObject is called.
     */
    public static String getCurrentMember() {
        String s = null;
        try {
            Member member = Membership.getCurrentMember();
            if(member != null) {
                final String objectId = ObjectManager.getInstance().retainObject(member);
                @SuppressWarnings("serial")
                JSONObject objId = new JSONObject(){{
                    put("objectId", objectId);
                }};
                JSONObject out = new JSONObject();
                out.put("member", objId);
                s = out.toString();
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return s;
    }
    
    public static boolean setCurrentMember(String objectId) {
        boolean setCurrentMember = false;
        try {
            // An id that maps to a non-Member throws ClassCastException, which is caught below so
            // the method returns false. An unknown id passes null to Membership.setCurrentMember.
            Member member = (Member) ObjectManager.getInstance().getObject(objectId);
            setCurrentMember = Membership.setCurrentMember(member);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return setCurrentMember;
    }
    
    public static void unsetCurrentMember() {
        try {
            Membership.unsetCurrentMember();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void link(String objectId, String identity, String cargo) {
        try {
            JSONObject c = new JSONObject(cargo);
            Identity iden = new Identity(new JSONObject(identity));
            Member member = (Member) ObjectManager.getInstance().getObject(objectId);
            Membership.link(member, iden, c);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    public static void unlink(String objectId, String identity, String cargo) {
        try {
            JSONObject c = new JSONObject(cargo);
            Identity iden = new Identity(new JSONObject(identity));
            Member member = (Member) ObjectManager.getInstance().getObject(objectId);
            Membership.unlink(member, iden, c);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads and updates a retained Member by id. When the id is unknown or is not a Member,
     * memberId returns null, expiry returns -1, isExpired returns true and resetExpiry does
     * nothing.
     */
    public static class MemberBridge {
        public static String memberId(String objectId) {
            Object obj = ObjectManager.getInstance().getObject(objectId);
            if(obj != null && obj instanceof Member) {
                return ((Member)obj).getId();
            }
            return null;
        }
        
        public static long expiry(String objectId) {
            Object obj = ObjectManager.getInstance().getObject(objectId);
            if(obj != null && obj instanceof Member) {
                return ((Member)obj).getExpiry();
            }
            return -1;
        }
        
        public static void resetExpiry(String objectId, long expiry) {
            Object obj = ObjectManager.getInstance().getObject(objectId);
            if(obj != null && obj instanceof Member) {
                ((Member)obj).resetExpiry(expiry);
            }
        }
        
        public static boolean isExpired(String objectId) {
            Object obj = ObjectManager.getInstance().getObject(objectId);
            if(obj != null && obj instanceof Member) {
                return ((Member)obj).isExpired();
            }
            return true;
        }
    }
}
