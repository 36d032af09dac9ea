package ecommerce.plobalapps.shopify.data.customer;

import java.util.List;

import privaza.android.baselib.model.AddressModel;

/**
 * The signed-in customer: the details sent to the shop to sign in or sign up, and read back from it
 * (with Gson) to show on the profile.
 */
public class CustomerModel {
    public String id;
    public String password;
    public String firstName;
    public String lastName;
    public String email;
    public String phone;
    public String displayName;
    public String accessToken;
    public String expiresAt;
    public List<String> tags;
    public AddressModel defaultAddress;

    public CustomerModel(String id, String password, String firstName, String lastName, String email,
            String phone, String displayName, String accessToken, String expiresAt) {
        this.id = id;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
        this.displayName = displayName;
        this.accessToken = accessToken;
        this.expiresAt = expiresAt;
    }
}
