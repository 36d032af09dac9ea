package privaza.android.baselib.model;

/**
 * The signed-in user's basic details, kept for the whole app.
 */
public class UserBasicInfo {
    private static String fbUserName;
    private static String plobalUserId;

    public static String getFbUserName() {
        return fbUserName;
    }

    public static String getPlobalUserId() {
        return plobalUserId;
    }

    /** Keeps the signed-in user: the name and id (a login). */
    public static void set(String userName, String userId) {
        fbUserName = userName;
        plobalUserId = userId;
    }

    /** Forgets the signed-in user (logout). */
    public static void clear() {
        fbUserName = null;
        plobalUserId = null;
    }
}
