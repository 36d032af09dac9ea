package privaza.android.baselib.model;

/**
 * The shop owner's basic details from the app config, such as the name shown for the shop in chats.
 */
public class ClientBasicInfo {
    private String name;

    public ClientBasicInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
