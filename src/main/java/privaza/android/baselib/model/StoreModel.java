package privaza.android.baselib.model;

/**
 * The store's app details from the app config.
 */
public class StoreModel {
    private String app_id;
    private String name;
    private String clevertap_account_id;
    private String clevertap_token;

    public String getApp_id() {
        return app_id;
    }

    public String getName() {
        return name;
    }

    public String getClevertap_account_id() {
        return clevertap_account_id;
    }

    public String getClevertap_token() {
        return clevertap_token;
    }
}
