/*
 * Drives the customer account requests end to end against the shop server that the class rule
 * runs: social-login records, sign-up and sign-in, Multipass sign-in, customer and password
 * updates, and the policy list. Each request reports through a listener or callback that fills an
 * AtomicReference, and await idles the Robolectric main looper until that reference is set, so
 * answers posted to the main thread are delivered. The shop layer is cleared before each test, so
 * every test starts with no session. The password test relies on its own sign-up leaving that
 * customer signed in for the later update and password tasks.
 */
package ecommerce.plobalapps.shopify.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.shopify.buy3.Storefront;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import ecommerce.plobalapps.shopify.api.store.SessionStore;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.customer.CustomerModel;
import ecommerce.plobalapps.shopify.operations.policies.PolicyRepository;
import ecommerce.plobalapps.shopify.storefront.base.BaseRequest;
import ecommerce.plobalapps.shopify.storefront.requests.UpdateCustomerRequest;
import ecommerce.plobalapps.shopify.tasks.PasswordUpdateTask;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.model.ResponseModel;
import quadetra.android.app.utils.AppConfig;
import stubs.server.ShopRule;

/** The account requests of the login and profile screens, against the stand-in shop backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {

    /**
     * Started once for the whole class, so every test talks to the same server, and shop.baseUrl()
     * builds the social-login URLs.
     */
    @ClassRule
    public static final ShopRule shop = new ShopRule();
    /**
     * The Robolectric application, used for the shop layer, the requests and the shared
     * preferences read back in the social test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Robolectric gives each test a new application: the shop layer starts afresh on it. */
    @Before
    public void freshSession() {
        SDKUtility.getInstance(context).clearSDK();
    }

    /**
     * Blocks until a request has answered or 15 seconds have passed, and fails the test with "no
     * answer" on timeout; a request that answers with null also ends here as a timeout.
     */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            // Robolectric's main looper only runs posted work when idled, so without this a
            // callback posted to the main thread would never fire and every wait would time out.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("no answer", result.get());
        return result.get();
    }

    /**
     * Success and failure both store into the same reference, so a test tells them apart by the
     * type it gets back: a CustomerModel on success, a ResponseModel carrying a code such as
     * UNIDENTIFIED_CUSTOMER on refusal.
     */
    private static OnTaskCompleteListener into(AtomicReference<Object> result) {
        return new OnTaskCompleteListener() {
            @Override
            public void onTaskCompleted(Object response) {
                result.set(response);
            }

            @Override
            public void onTaskFailed(Object response) {
                result.set(response);
            }
        };
    }

    /**
     * Email and password sign-in, returning whichever object the listener received; an unknown
     * email or a wrong password comes back as a ResponseModel rather than an exception.
     */
    private Object signIn(String email, String password) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        new CustomerLoginRequest(-1, null, context, email, password, into(result)).execute();
        return await(result);
    }

    /**
     * The app identity that CustomerRequest sends, with the key read from the same seed file so it
     * matches what the server loaded.
     */
    private static JSONObject app() throws Exception {
        return new JSONObject().put("app_id", "demo-app").put("app_key", appKey());
    }

    private static String appKey() throws Exception {
        // The path is relative to the working directory, so the test must run from the project
        // root or the read fails.
        JSONObject seed = new JSONObject(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        return seed.getJSONObject("app_config").getString("app_key");
    }

    /** Google sign-in without Multipass: the backend's record gives the shop password; sign-up on first use, then sign-in. */
    @Test
    public void socialLoginRecordSignsUpThenSignsIn() throws Exception {
        CustomerModel google = new CustomerModel("google-uid-1", null, "Grace", "Hopper", "grace@example.com", null, null, null, null);
        // blockingFirst waits for the first value of the returned observable, so this call runs
        // synchronously, unlike the listener-based requests.
        CustomerModel record = new CustomerRequest(context, app(), google, "GET").execute().blockingFirst();
        // The record supplies a generated shop password, which is used unchanged for sign-up and
        // both sign-ins below.
        assertTrue(record.password.length() >= 5);

        Object first = signIn(record.email, record.password);
        // The record alone creates no shop customer, so the first sign-in with its credentials is
        // refused.
        assertEquals("UNIDENTIFIED_CUSTOMER", ((ResponseModel) first).getResponseCodeString());
        AtomicReference<Object> signedUp = new AtomicReference<>();
        new CustomerSignupRequest(-1, null, context, null, into(signedUp))
                .register(record.firstName, record.lastName, record.email, record.password, "");
        assertEquals("grace@example.com", ((CustomerModel) await(signedUp)).email);

        // the profile reads the saved details; they hold no password nor token
        String saved = context.getSharedPreferences("user_new_basic_details", Context.MODE_PRIVATE).getString("CUSTOMERNEWOBJECT", "");
        // Parses the profile JSON saved under CUSTOMERNEWOBJECT by the sign-up; an empty default
        // would make this constructor throw.
        JSONObject details = new JSONObject(saved);
        assertEquals("Grace", details.getString("firstName"));
        assertTrue(!details.has("accessToken") && !details.has("password"));

        // the same social id gets the same password back, and the email lookup answers it (second half, base64)
        assertEquals(record.password, new CustomerRequest(context, app(), google, "GET").execute().blockingFirst().password);
        // check_and_return_user=1 asks the lookup to return the user's data, including the encoded
        // password checked below.
        JSONObject lookup = new JSONObject(new SocialLoginRequest(shop.baseUrl() + "social-login?app_key=" + appKey()
                + "&email=grace%40example.com&check_and_return_user=1", context).execute().blockingFirst());
        assertEquals(0, lookup.getInt("error"));
        String obfuscated = lookup.getJSONObject("data").getString("password");
        // Keeps the characters from length/2 onward, Base64-decodes them with default flags and
        // reads them as UTF-8; for a 40-character value that is characters 20 to 39.
        assertEquals(record.password, new String(Base64.decode(obfuscated.substring(obfuscated.length() / 2), 0), StandardCharsets.UTF_8));
        // An email with no record answers error 1 instead of 0.
        assertEquals(1, new JSONObject(new SocialLoginRequest(shop.baseUrl() + "social-login?app_key=" + appKey()
                + "&email=nobody%40example.com", context).execute().blockingFirst()).getInt("error"));
        // After sign-up, the same credentials that failed at the start now sign in.
        assertTrue(signIn(record.email, record.password) instanceof CustomerModel);
    }

    /**
     * Builds a Multipass token: SHA-256 of the secret gives 32 bytes, with bytes 0 to 15 as the
     * encryption key and bytes 16 to 31 as the signing key. The token is the encrypted customer
     * followed by its signature, encoded as URL-safe Base64 with no padding and no line breaks.
     */
    private static String multipass(String secret, JSONObject customer) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
        AppConfig config = AppConfig.getInstance();
        byte[] data = config.encrypt(customer, Arrays.copyOfRange(digest, 0, 16));
        byte[] sign = config.sign(Arrays.copyOfRange(digest, 16, 32), data);
        // Arrays.copyOf pads with zeros up to data.length + sign.length, and the arraycopy fills
        // that tail with the signature.
        byte[] token = Arrays.copyOf(data, data.length + sign.length);
        System.arraycopy(sign, 0, token, data.length, sign.length);
        return Base64.encodeToString(token, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    @Test
    public void multipassSignsInAndRefusesAForeignSecret() throws Exception {
        JSONObject customer = new JSONObject().put("email", "alan@example.com").put("first_name", "Alan");
        AtomicReference<Object> result = new AtomicReference<>();
        new MultipassLoginRequest(context, multipass("demo-multipass-secret", customer), into(result)).execute();
        CustomerModel signedIn = (CustomerModel) await(result);
        assertEquals("Alan", signedIn.firstName);
        // Sign-in also stores the customer where SDKUtility.getCustomer() reads it.
        assertEquals("alan@example.com", SDKUtility.getCustomer().email);

        AtomicReference<Object> refused = new AtomicReference<>();
        // A token built from another secret fails the server's check and comes back as
        // INVALID_MULTIPASS_REQUEST.
        new MultipassLoginRequest(context, multipass("another-secret", customer), into(refused)).execute();
        assertEquals("INVALID_MULTIPASS_REQUEST", ((ResponseModel) await(refused)).getResponseCodeString());
    }

    @Test
    public void passwordUpdateChangesThePasswordAndTheToken() throws Exception {
        AtomicReference<Object> signedUp = new AtomicReference<>();
        new CustomerSignupRequest(-1, null, context, null, into(signedUp)).register("Edsger", "Dijkstra", "edsger@example.com", "first-pass", "");
        // The token from sign-up is compared against the one the password change returns, to show
        // it was replaced.
        String oldToken = ((CustomerModel) await(signedUp)).accessToken;

        AtomicReference<Object> phone = new AtomicReference<>();
        // The callback stores the email on success and the response code on failure, so a failed
        // update shows its code in the assertEquals message.
        new UpdateCustomerRequest(SessionStore.getInstance(), SDKUtility.graphClient()).updateCustomer(oldToken,
                new Storefront.CustomerUpdateInput().setPhone("+15550002222"), new BaseRequest.Callback<Storefront.Customer>() {
                    @Override
                    public void onSuccess(Storefront.Customer model) {
                        phone.set(model.getEmail());
                    }

                    @Override
                    public void onFailure(Throwable throwable, ResponseModel response) {
                        phone.set(response.getResponseCodeString());
                    }
                });
        assertEquals("edsger@example.com", await(phone));
        // A successful update also refreshes the stored customer, here its phone.
        assertEquals("+15550002222", SDKUtility.getCustomer().phone);

        AtomicReference<Object> tooShort = new AtomicReference<>();
        // A three-character password is refused with TOO_SHORT; this assertion fails if the task
        // accepts it.
        new PasswordUpdateTask(-1, null, context, "", "", "", "", "abc", into(tooShort)).start();
        assertEquals("TOO_SHORT", ((ResponseModel) await(tooShort)).getResponseCodeString());

        AtomicReference<Object> updated = new AtomicReference<>();
        new PasswordUpdateTask(-1, null, context, "", "", "", "", "second-pass", into(updated)).start();
        // Changing the password issues a new access token.
        assertNotEquals(oldToken, ((CustomerModel) await(updated)).accessToken);
        // The old password no longer signs in, and the new one does.
        assertEquals("UNIDENTIFIED_CUSTOMER", ((ResponseModel) signIn("edsger@example.com", "first-pass")).getResponseCodeString());
        assertTrue(signIn("edsger@example.com", "second-pass") instanceof CustomerModel);
    }

    @Test
    public void policiesCarryTheirHandles() throws Exception {
        // Initialises the shop layer, which the clearSDK in freshSession removed, before
        // graphClient() is used.
        SDKUtility.getInstance(context);
        JSONArray policies = new PolicyRepository(SDKUtility.graphClient()).buildQuery().fetch().blockingFirst();
        assertEquals(3, policies.length());
        // Each policy's url ends with /policies/ followed by its own handle; only the first policy
        // is checked.
        assertTrue(policies.getJSONObject(0).getString("url").endsWith("/policies/" + policies.getJSONObject(0).getString("handle")));
    }

}
