/*
 * Reads and changes a customer's addresses through Storefront GraphQL, using static methods that
 * each take the GraphClient and access token. Each method runs one query or mutation and maps the
 * returned address JSON through model. list also updates the customer kept by SDKUtility when the
 * token is that customer's, clearing and then resetting their default address. save and delete
 * check customerUserErrors before reading the result, so a refusal surfaces as UserErrorException.
 */
package ecommerce.plobalapps.shopify.storefront.requests;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.customer.CustomerModel;
import ecommerce.plobalapps.shopify.storefront.base.BaseRequest;
import privaza.android.baselib.model.AddressModel;

/**
 * The signed-in customer's address book on the shop (Storefront customer addresses,
 * customerAddressCreate, customerAddressUpdate, customerAddressDelete). A refusal of the shop
 * throws UserErrorException with its first user error.
 */
public final class CustomerAddressRequest extends BaseRequest {

    /**
     * Every query and mutation here returns these same fields, so model() reads the same keys for
     * all of them.
     */
    private static final String FIELDS = "id firstName lastName company address1 address2 city province country zip phone";

    private static final String ADDRESSES = "query Addresses($token: String!) { customer(customerAccessToken: $token) {"
            + " defaultAddress { id } addresses(first: 100) { nodes { " + FIELDS + " } } } }";

    private static final String CREATE = "mutation Create($token: String!, $address: MailingAddressInput!) {"
            + " customerAddressCreate(customerAccessToken: $token, address: $address) { customerAddress { " + FIELDS + " }"
            + " customerUserErrors { code message } } }";

    private static final String UPDATE = "mutation Update($token: String!, $id: ID!, $address: MailingAddressInput!) {"
            + " customerAddressUpdate(customerAccessToken: $token, id: $id, address: $address) { customerAddress { " + FIELDS + " }"
            + " customerUserErrors { code message } } }";

    private static final String DELETE = "mutation Delete($token: String!, $id: ID!) {"
            + " customerAddressDelete(customerAccessToken: $token, id: $id) { deletedCustomerAddressId"
            + " customerUserErrors { code message } } }";

    /**
     * Never instantiated, since every method is static and takes its own client.
     */
    private CustomerAddressRequest() {
        super(null, null);
    }

    /** The customer's addresses; the customer kept by SDKUtility takes the shop's default address. */
    public static ArrayList<AddressModel> list(GraphClient client, String accessToken) throws Exception {
        // A null customer means the token was not accepted, and it is reported as a TOKEN_INVALID
        // user error so callers handle it like a shop refusal.
        JSONObject customer = client.query(ADDRESSES, new JSONObject().put("token", accessToken)).optJSONObject("customer");
        if (customer == null) {
            throw new UserErrorException("TOKEN_INVALID", "Customer access token is invalid");
        }
        JSONObject defaultAddress = customer.optJSONObject("defaultAddress");
        // Unlike the opt reads above, these throw JSONException when addresses or nodes are
        // absent.
        JSONArray nodes = customer.getJSONObject("addresses").getJSONArray("nodes");
        ArrayList<AddressModel> addresses = new ArrayList<>();
        CustomerModel signedIn = SDKUtility.getCustomer();
        // The kept customer is touched only when this token is theirs. Its default is cleared
        // first, so a default that no longer matches any listed address does not linger.
        if (signedIn != null && accessToken.equals(signedIn.accessToken)) {
            signedIn.defaultAddress = null;
        }
        for (int i = 0; i < nodes.length(); i++) {
            AddressModel address = model(nodes.getJSONObject(i));
            addresses.add(address);
            // The address whose id equals defaultAddress.id becomes the kept default, with the
            // customer's email copied onto it because FIELDS asks for no email.
            if (signedIn != null && accessToken.equals(signedIn.accessToken) && defaultAddress != null
                    && defaultAddress.optString("id").equals(address.getId())) {
                address.setEmail(signedIn.email);
                signedIn.defaultAddress = address;
            }
        }
        return addresses;
    }

    /** Saves the address on the shop: a new one (no id) with customerAddressCreate, else customerAddressUpdate. */
    public static AddressModel save(GraphClient client, String accessToken, AddressModel address) throws Exception {
        // putOpt leaves out company, address2 and province when they are null, and org.json's put
        // with a null value also leaves its key out, so missing fields are simply not sent.
        JSONObject input = new JSONObject()
                .put("firstName", address.getFirst_name()).put("lastName", address.getLast_name())
                .putOpt("company", address.getCompany()).put("address1", address.getAddress1())
                .putOpt("address2", address.getAddress2()).put("city", address.getCity())
                .putOpt("province", address.getState()).put("country", address.getCountry())
                .put("zip", address.getPincode()).put("phone", address.getMobile());
        JSONObject variables = new JSONObject().put("token", accessToken).put("address", input);
        // A null or empty id means the address was never saved, so it is created. Otherwise the id
        // is added to the variables and the address is updated.
        boolean isNew = TextUtils.isEmpty(address.getId());
        JSONObject payload = isNew ? client.query(CREATE, variables).getJSONObject("customerAddressCreate")
                : client.query(UPDATE, variables.put("id", address.getId())).getJSONObject("customerAddressUpdate");
        // User errors are checked first because customerAddress is null when the shop refuses, and
        // getJSONObject would then throw JSONException instead.
        checkUserErrors(payload.optJSONArray("customerUserErrors"));
        return model(payload.getJSONObject("customerAddress"));
    }

    /** Deletes the address from the shop; answers the deleted id. */
    public static String delete(GraphClient client, String accessToken, String addressId) throws Exception {
        JSONObject variables = new JSONObject().put("token", accessToken).put("id", addressId);
        JSONObject payload = client.query(DELETE, variables).getJSONObject("customerAddressDelete");
        checkUserErrors(payload.optJSONArray("customerUserErrors"));
        // Answers the id the shop reports as deleted rather than echoing addressId.
        return payload.getString("deletedCustomerAddressId");
    }

    private static AddressModel model(JSONObject json) {
        AddressModel address = new AddressModel();
        address.setId(text(json, "id"));
        address.setFirst_name(text(json, "firstName"));
        address.setLast_name(text(json, "lastName"));
        address.setCompany(text(json, "company"));
        address.setAddress1(text(json, "address1"));
        address.setAddress2(text(json, "address2"));
        address.setCity(text(json, "city"));
        address.setState(text(json, "province"));
        address.setCountry(text(json, "country"));
        address.setPincode(text(json, "zip"));
        address.setMobile(text(json, "phone"));
        return address;
    }

    private static String text(JSONObject json, String key) {
        // A missing key or JSON null becomes Java null rather than the text optString would give
        // for it.
        return json.isNull(key) ? null : json.optString(key);
    }
}
