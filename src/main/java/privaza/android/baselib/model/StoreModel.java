package privaza.android.baselib.model;

import com.google.gson.Gson;

/**
 * A store of the app (multi-store apps list several): its app id and name and its CleverTap account.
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

    /** The store as JSON, the form in which the selected store is cached. */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
