/*
 * Exercises the account features end to end: login, register, logout, password change, order
 * history, account deletion, phone and Google sign-in, password recovery, profile edits and the
 * address book. Each test starts from AppRun and reaches them through the main menu's Profile page
 * or drawer. Robolectric does not carry an activity's result back to its caller, so the tests take
 * each finished screen's result intent and hand it to the caller themselves. storefront() posts
 * GraphQL straight to the shop so a test can check what the shop now holds, apart from what the
 * app shows. The signed-in customer is static in SDKUtility, so stop() clears it between tests.
 */
package quadetra.android.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.material.textfield.TextInputLayout;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import quadetra.android.app.AppRun;
import quadetra.android.app.MainMenuTypeSeven;
import quadetra.android.app.R;
import quadetra.android.app.home.ProfileFragment;

/** The account jobs from the app's start against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Set by openProfile or AppRun.start in every test. stop() needs it, both as the context for
     * clearSDK and to close.
     */
    private AppRun run;

    @After
    public void stop() {
        // A new process starts signed out: the shop layer's static customer goes with the test.
        SDKUtility.setCustomer(null);
        // run.first serves as the Context, so this must run before run.close().
        SDKUtility.getInstance(run.first).clearSDK();
        run.close();
    }

    /** The main menu with the drawer's Profile feature open. */
    private ProfileFragment openProfile() throws Exception {
        run = AppRun.start(AppRun.SEED);
        MainMenuTypeSeven menu = (MainMenuTypeSeven) run.first;
        // Waiting for the home fragment first means the drawer is ready before row 3 is tapped.
        AppRun.fragment(menu, "101");
        AppRun.drawerRow(menu, 3).performClick();
        // Drawer row 3 opens tag 101 + 3, which is "104".
        return (ProfileFragment) AppRun.fragment(menu, "104");
    }

    /** Login from the profile page: the login screen, typed in, its result back to the profile. */
    private LoginActivity login(ProfileFragment profile, String email, String password) throws Exception {
        return typeIn(openLogin(profile), email, password);
    }

    /** Types email and password into the login screen and presses Login. */
    public static LoginActivity typeIn(LoginActivity login, String email, String password) {
        // Each field's shown word is checked before typing, so a relabelled or swapped control
        // fails here rather than later on a wrong field.
        assertEquals("Email", AppRun.word(login.findViewById(R.id.editTxt_edit_username)));
        ((EditText) login.findViewById(R.id.editTxt_edit_username)).setText(email);
        assertEquals("Password", AppRun.word(login.findViewById(R.id.editTxt_password)));
        ((EditText) login.findViewById(R.id.editTxt_password)).setText(password);
        assertEquals("Login", AppRun.word(login.findViewById(R.id.btn_login)));
        login.findViewById(R.id.btn_login).performClick();
        // The screen is returned still open, so the caller can wait for it to finish or inspect
        // its errors.
        return login;
    }

    private LoginActivity openLogin(ProfileFragment profile) throws Exception {
        Button loginButton = profile.requireView().findViewById(R.id.profile_35_login_button);
        // The button reads Login only in the guest state, so this also waits for the profile to
        // settle before the tap.
        AppRun.waitFor(() -> loginButton.getText().toString().equals("Login") ? true : null);
        loginButton.performClick();
        // Picks up the activity that the tap launched from the main menu.
        return AppRun.open(run.first);
    }

    @Test
    public void emailLoginFromTheProfileShowsTheCustomer() throws Exception {
        ProfileFragment profile = openProfile();
        LoginActivity login = login(profile, "ada@example.com", "secret123");
        AppRun.waitFor(() -> login.isFinishing() ? true : null);
        Intent result = shadowOf(login).getResultIntent();
        // The login screen reports its outcome in the "login" extra, and the test expects the
        // value 10.
        assertEquals(10, result.getIntExtra("login", 0));
        // The result is handed to the main menu, which hosts the profile. The profile only shows
        // the customer after this step.
        shadowOf(run.first).receiveResult(login.getIntent(), Activity.RESULT_OK, result);
        TextView name = profile.requireView().findViewById(R.id.profile_35_user_name);
        AppRun.waitFor(() -> name.getText().toString().equals("Ada Lovelace") ? true : null);
        assertEquals("ada@example.com", ((TextView) profile.requireView().findViewById(R.id.profile_35_user_email)).getText().toString());
    }

    /** Waits for the toast text. */
    private static String toast(String text) throws Exception {
        // Compares against the latest toast only, so an older toast with the same text still
        // counts.
        return AppRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()) ? text : null);
    }

    @Test
    public void emptyEmailAndWrongPasswordShowTheirErrors() throws Exception {
        ProfileFragment profile = openProfile();
        LoginActivity login = login(profile, "", "secret123");
        // An empty email is caught on the form, as an error on the layout, without a toast.
        assertEquals("Please enter your email", String.valueOf(((TextInputLayout) login.findViewById(R.id.login_username_TextInputLayout)).getError()));
        ((EditText) login.findViewById(R.id.editTxt_edit_username)).setText("ada@example.com");
        ((EditText) login.findViewById(R.id.editTxt_password)).setText("wrong-one");
        login.findViewById(R.id.btn_login).performClick();
        // Any toast at all ends the wait. The point is that the shop answered the wrong password.
        AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast());
        // A refused login leaves the screen open and sets no customer.
        assertTrue(!login.isFinishing() && SDKUtility.getCustomer() == null);
    }

    @Test
    public void offlineLoginAsksToCheckTheConnection() throws Exception {
        LoginActivity login = openLogin(openProfile());
        // With no active network the app sees itself offline.
        shadowOf((android.net.ConnectivityManager) login.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("Login", AppRun.word(login.findViewById(R.id.btn_login)));
        login.findViewById(R.id.btn_login).performClick();
        // Read without waiting: the check and its toast happen within the click itself.
        assertEquals("Please check your internet connection and try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerFromTheLoginScreenSignsTheNewCustomerIn() throws Exception {
        LoginActivity login = openLogin(openProfile());
        assertEquals("Register", AppRun.word(login.findViewById(R.id.btnRegister_ActivityLogin)));
        login.findViewById(R.id.btnRegister_ActivityLogin).performClick();
        LoginRegisterActivity register = AppRun.open(login);
        android.view.ViewGroup form = register.findViewById(R.id.layout_register_details);
        // The form's fields are added as children after the screen opens, so the test waits for at
        // least the five it fills.
        AppRun.waitFor(() -> form.getChildCount() >= 5 ? true : null);
        String[] values = {"Grace", "Hopper", "grace@example.com", "cobol1959", "cobol1959"};
        // The children are filled by position as first name, last name, email, password and
        // confirmation, so the form's field order matters.
        for (int i = 0; i < values.length; i++) {
            ((EditText) form.getChildAt(i).findViewById(R.id.ui_Material_EditText_EditText)).setText(values[i]);
        }
        // the config's privacy and terms links ask for the shopper's consent
        ((android.widget.CheckBox) register.findViewById(R.id.ui_checkbox)).setChecked(true);
        assertEquals("Register", AppRun.word(register.findViewById(R.id.btn_register)));
        register.findViewById(R.id.btn_register).performClick();
        AppRun.waitFor(() -> register.isFinishing() ? true : null);
        // The register screen reports through its own "register" extra. Its result is not handed
        // back here, yet the static customer is already set.
        assertEquals(10, shadowOf(register).getResultIntent().getIntExtra("register", 0));
        assertEquals("grace@example.com", SDKUtility.getCustomer().email);
    }

    @Test
    public void logoutFromTheProfileTurnsTheDrawerHeaderBackToGuest() throws Exception {
        ProfileFragment profile = openProfile();
        loginAda(profile);
        // The drawer header is a separate view from the profile, and both must turn back to guest.
        TextView header = run.first.findViewById(R.id.drawer_7_header_title_textView);
        AppRun.waitFor(() -> header.getText().toString().equals("Ada Lovelace") ? true : null);
        Button loginButton = profile.requireView().findViewById(R.id.profile_35_login_button);
        AppRun.waitFor(() -> loginButton.getText().toString().equals("Logout") ? true : null);
        // Logout asks for confirmation first. The dialog's positive button is what signs out.
        loginButton.performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> loginButton.getText().toString().equals("Login") ? true : null);
        // The header only turns back to guest after the button has reverted.
        AppRun.waitFor(() -> header.getText().toString().equals("Welcome, Guest") ? true : null);
    }

    @Test
    public void changePasswordChecksTheFieldsThenSetsTheShopPassword() throws Exception {
        ProfileFragment profile = openProfile();
        loginAda(profile);
        View edit = profile.requireView().findViewById(R.id.layout_edit_profile);
        // The edit controls become visible only once the signed-in profile has loaded.
        AppRun.waitFor(() -> edit.getVisibility() == View.VISIBLE ? true : null);
        assertEquals("Change Password", AppRun.word(profile.requireView().findViewById(R.id.btn_change_password)));
        profile.requireView().findViewById(R.id.btn_change_password).performClick();
        // Change Password opens a dialog, taken here as the latest one shown.
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Password", AppRun.word(sheet.findViewById(R.id.editText_password)));
        ((EditText) sheet.findViewById(R.id.editText_password)).setText("newsecret1");
        assertEquals("Confirm Password", AppRun.word(sheet.findViewById(R.id.editText_confirm_password)));
        ((EditText) sheet.findViewById(R.id.editText_confirm_password)).setText("newsecret2");
        assertEquals("Update Password", AppRun.word(sheet.findViewById(R.id.btnEdit_profile)));
        sheet.findViewById(R.id.btnEdit_profile).performClick();
        // Mismatched entries are refused with a toast, and the same dialog stays usable for the
        // second try.
        toast("Passwords do not match");
        ((EditText) sheet.findViewById(R.id.editText_confirm_password)).setText("newsecret1");
        sheet.findViewById(R.id.btnEdit_profile).performClick();
        toast("Your password has been updated");
    }

    /** Ada buys one shirt through the shop's web checkout (the stand-in's own API): her order #1001. */
    private void placeOrder() throws Exception {
        // Signs in on the shop directly to get Ada's customer access token, without going through
        // the app.
        String token = storefront("mutation { customerAccessTokenCreate(input: {email: \"ada@example.com\", password: \"secret123\"})"
                + " { customerAccessToken { accessToken } } }").getJSONObject("customerAccessTokenCreate")
                .getJSONObject("customerAccessToken").getString("accessToken");
        // Creates a cart of one unit of variant 101 tied to Ada's token. Its checkoutUrl is the
        // page that places the order.
        String checkout = storefront("mutation { cartCreate(input: {lines: [{merchandiseId: \"gid://shopify/ProductVariant/101\", quantity: 1}],"
                + " buyerIdentity: {email: \"ada@example.com\", customerAccessToken: \"" + token + "\"}}) { cart { checkoutUrl } } }")
                .getJSONObject("cartCreate").getJSONObject("cart").getString("checkoutUrl");
        // Only the request counts; the page's body is never read.
        new java.net.URL(checkout).openStream().close();
    }

    private org.json.JSONObject storefront(String query) throws Exception {
        // Every storefront call is a GraphQL request to this path under the shop's base URL.
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(run.shop.baseUrl() + "api/2024-01/graphql.json").openConnection();
        // With output enabled, HttpURLConnection sends a POST.
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        post.getOutputStream().write(new org.json.JSONObject().put("query", query).toString().getBytes("UTF-8"));
        // Answers the response's "data" object. If the reply has no "data", org.json throws.
        return new org.json.JSONObject(new String(post.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("data");
    }

    /** Logs Ada in from the profile page and hands the result back to it. */
    private void loginAda(ProfileFragment profile) throws Exception {
        LoginActivity login = login(profile, "ada@example.com", "secret123");
        AppRun.waitFor(() -> login.isFinishing() ? true : null);
        // Kept by reference, so the later wait can tell when a new customer object has replaced
        // it, even one with equal contents.
        ecommerce.plobalapps.shopify.data.customer.CustomerModel signedIn = SDKUtility.getCustomer();
        shadowOf(run.first).receiveResult(login.getIntent(), Activity.RESULT_OK, shadowOf(login).getResultIntent());
        View orders = profile.requireView().findViewById(R.id.profile_35_my_order_relativeLayout);
        // The My Orders row turns enabled once the profile shows a signed-in customer.
        AppRun.waitFor(() -> orders.isEnabled() ? true : null);
        // the profile's fresh read of her details (49) is in, so it can't sign her in again after a later logout
        AppRun.waitFor(() -> SDKUtility.getCustomer() != signedIn ? true : null);
    }

    @Test
    public void myOrdersListsTheCustomersOrdersAndATapOpensOne() throws Exception {
        ProfileFragment profile = openProfile();
        // The order is placed before login, so it already exists when the app first reads Ada's
        // orders.
        placeOrder();
        loginAda(profile);
        profile.requireView().findViewById(R.id.profile_35_my_order_relativeLayout).performClick();
        MainActivityContainer container = AppRun.open(run.first);
        // The order list is the container's fragment tagged "CONTAINER_MY_ORDERS".
        RecyclerView list = AppRun.fragment(container, "CONTAINER_MY_ORDERS").requireView().findViewById(R.id.recycler_view);
        // The holder stays null until the list has laid out its first row, which ends the wait.
        View row = AppRun.waitFor(() -> list.findViewHolderForAdapterPosition(0)).itemView;
        // The row's text doubles as the failure message, so a wrong row shows what it held.
        assertTrue(AppRun.texts(row), AppRun.texts(row).contains("Order #1001"));
        row.findViewById(R.id.relative_myorder_cell).performClick();
        Activity details = AppRun.open(container);
        assertTrue(AppRun.texts(details.getWindow().getDecorView()), AppRun.texts(details.getWindow().getDecorView()).contains("1001"));
    }

    @Test
    public void deleteAccountSignsOutAndTheShopForgetsTheCustomer() throws Exception {
        ProfileFragment profile = openProfile();
        loginAda(profile);
        Button loginButton = profile.requireView().findViewById(R.id.profile_35_login_button);
        TextView header = run.first.findViewById(R.id.drawer_7_header_title_textView);
        // Both must have switched, so the delete button is tapped only on a fully signed-in page.
        AppRun.waitFor(() -> loginButton.getText().toString().equals("Logout") && header.getText().toString().equals("Ada Lovelace") ? true : null);
        assertEquals("Delete account", AppRun.word(profile.requireView().findViewById(R.id.btn_delete_account)));
        profile.requireView().findViewById(R.id.btn_delete_account).performClick();
        // The confirmation is a DialogFragment in the profile's child fragment manager, found by
        // its tag.
        androidx.fragment.app.DialogFragment dialog = AppRun.waitFor(() -> (androidx.fragment.app.DialogFragment)
                profile.getChildFragmentManager().findFragmentByTag("DeleteAccountDialog"));
        dialog.requireView().findViewById(R.id.screen_action_button).performClick();
        AppRun.waitFor(() -> SDKUtility.getCustomer() == null ? true : null);
        // The page and the drawer read as after a logout.
        AppRun.waitFor(() -> loginButton.getText().toString().equals("Login") ? true : null);
        // After deletion the delete button is disabled, like any guest control.
        assertFalse(profile.requireView().findViewById(R.id.btn_delete_account).isEnabled());
        AppRun.waitFor(() -> header.getText().toString().equals("Welcome, Guest") ? true : null);
        // The shop now refuses Ada's credentials, which shows that it removed the customer.
        assertTrue(storefront("mutation { customerAccessTokenCreate(input: {email: \"ada@example.com\", password: \"secret123\"})"
                + " { customerAccessToken { accessToken } } }").getJSONObject("customerAccessTokenCreate").isNull("customerAccessToken"));
    }

    @Test
    public void phoneLoginOfANewNumberAsksTheProfileAndSignsTheNewCustomerIn() throws Exception {
        LoginActivity login = openLogin(openProfile());
        assertEquals("Sign Up with Phone", AppRun.word(login.findViewById(R.id.signup_with_phone_Button)));
        login.findViewById(R.id.signup_with_phone_Button).performClick();
        // Phone sign-up runs in a container whose fragment is tagged "phone_number_verification".
        MainActivityContainer phone = AppRun.open(login);
        View page = AppRun.fragment(phone, "phone_number_verification").requireView();
        ((EditText) page.findViewById(R.id.screen_input_editText)).setText("+15550002222");
        page.findViewById(R.id.screen_action_button).performClick();
        // The phone screen's result is handed back to the login screen, which then asks for the
        // new customer's profile in a dialog.
        shadowOf(login).receiveResult(phone.getIntent(), Activity.RESULT_OK, shadowOf(phone).getResultIntent());
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("First Name", AppRun.word(sheet.findViewById(R.id.editText_firstname)));
        ((EditText) sheet.findViewById(R.id.editText_firstname)).setText("Lin");
        assertEquals("Last Name", AppRun.word(sheet.findViewById(R.id.editText_lastname)));
        ((EditText) sheet.findViewById(R.id.editText_lastname)).setText("Wu");
        assertEquals("Email", AppRun.word(sheet.findViewById(R.id.editText_email)));
        ((EditText) sheet.findViewById(R.id.editText_email)).setText("lin@example.com");
        assertEquals("Continue", AppRun.word(sheet.findViewById(R.id.btn_login)));
        // Continue creates and signs in the customer. The login screen then finishes with a
        // "login" result of 10.
        sheet.findViewById(R.id.btn_login).performClick();
        AppRun.waitFor(() -> login.isFinishing() ? true : null);
        assertEquals(10, shadowOf(login).getResultIntent().getIntExtra("login", 0));
        assertEquals("lin@example.com", SDKUtility.getCustomer().email);
    }

    @Test
    public void forgotPasswordSendsTheShopsRecoveryEmailForAKnownCustomerOnly() throws Exception {
        LoginActivity login = openLogin(openProfile());
        assertEquals("Forgot Password?", AppRun.word(login.findViewById(R.id.txtView_forgot_password)));
        login.findViewById(R.id.txtView_forgot_password).performClick();
        ForgotPasswordActivity forgot = AppRun.open(login);
        EditText email = forgot.findViewById(R.id.screen_input_editText);
        email.setText("nobody@example.com");
        forgot.findViewById(R.id.screen_action_button).performClick();
        // An unknown email shows up as an error on the field, not as a toast.
        AppRun.waitFor(() -> email.getError());
        assertEquals("Could not find customer", email.getError().toString());
        email.setText("ada@example.com");
        forgot.findViewById(R.id.screen_action_button).performClick();
        toast("We have sent you an email with a link to reset your password");
        // Once the recovery email is sent, the screen closes.
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void editProfileSavesTheNewNameOnTheShopAndTheDrawerHeaderShowsIt() throws Exception {
        ProfileFragment profile = openProfile();
        loginAda(profile);
        assertEquals("Edit Profile", AppRun.word(profile.requireView().findViewById(R.id.btn_edit_profile)));
        profile.requireView().findViewById(R.id.btn_edit_profile).performClick();
        MainActivityContainer edit = AppRun.open(run.first);
        // The edit form is the container's fragment tagged "edit_profile_info", filled in from the
        // signed-in customer.
        View page = AppRun.fragment(edit, "edit_profile_info").requireView();
        EditText first = page.findViewById(R.id.edit_profile_first_name_editText);
        assertEquals("Ada", first.getText().toString());
        first.setText("Augusta");
        page.findViewById(R.id.screen_action_button).performClick();
        AppRun.waitFor(() -> edit.isFinishing() ? true : null);
        // The header is read right after the container finishes, with no wait.
        assertEquals("Augusta Lovelace", ((TextView) run.first.findViewById(R.id.drawer_7_header_title_textView)).getText().toString());
        // Read back from the shop with the customer's own access token, so the new name is checked
        // on the shop, not only in the app.
        assertEquals("Augusta", storefront("{ customer(customerAccessToken: \"" + SDKUtility.getCustomer().accessToken + "\") { firstName } }")
                .getJSONObject("customer").getString("firstName"));
    }

    /** Ada's address book from the profile's Addresses row: the sheet's list once the shop answered. */
    private View openAddresses() throws Exception {
        ProfileFragment profile = openProfile();
        loginAda(profile);
        profile.requireView().findViewById(R.id.profile_35_address_relativeLayout).performClick();
        // The address sheet is added to the main menu's fragment manager, not the profile's, so
        // the wait searches the menu's fragments for it.
        androidx.fragment.app.Fragment sheet = AppRun.waitFor(() -> ((MainMenuTypeSeven) run.first).getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof quadetra.android.app.home.AddressSelectionDialog).findFirst().orElse(null));
        // The sheet's view appears after the sheet is added, so the wait is for the view.
        return AppRun.waitFor(() -> sheet.getView());
    }

    /** Types the address form's street and city and saves. */
    private static void saveAddress(View sheet, String street, String city) {
        ((EditText) sheet.findViewById(R.id.address_address1_editText)).setText(street);
        ((EditText) sheet.findViewById(R.id.address_city_editText)).setText(city);
        // The same action button saves both new and edited addresses.
        sheet.findViewById(R.id.screen_action_button).performClick();
    }

    /** Waits for the sheet's list to show count addresses, and answers its text. */
    private static String addressList(View sheet, int count) throws Exception {
        android.view.ViewGroup list = sheet.findViewById(R.id.address_list_layout);
        // Waits for exactly count rows in the visible list, so a count of 0 waits for an empty
        // list.
        AppRun.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == count ? true : null);
        return AppRun.texts(list);
    }

    private int shopAddresses() throws Exception {
        // Counts at most ten addresses, which covers every case here.
        return storefront("{ customer(customerAccessToken: \"" + SDKUtility.getCustomer().accessToken + "\") { addresses(first: 10) { nodes { id } } } }")
                .getJSONObject("customer").getJSONObject("addresses").getJSONArray("nodes").length();
    }

    @Test
    public void addressesFromTheProfileListTheCustomersAddresses() throws Exception {
        View sheet = openAddresses();
        // Ada's seeded address book holds a single address, 1 Main St in Springfield.
        String text = addressList(sheet, 1);
        assertTrue(text, text.contains("1 Main St") && text.contains("Springfield"));
    }

    @Test
    public void addAnAddressSavesItOnTheShopAndListsIt() throws Exception {
        View sheet = openAddresses();
        sheet.findViewById(R.id.address_add_button).performClick();
        ((EditText) sheet.findViewById(R.id.address_country_editText)).setText("France");
        saveAddress(sheet, "5 Rue de Rivoli", "Paris");
        // The list grows to two and shows the new street.
        assertTrue(addressList(sheet, 2).contains("5 Rue de Rivoli"));
        // The shop also holds two addresses.
        assertEquals(2, shopAddresses());
    }

    @Test
    public void editAnAddressChangesItOnTheShop() throws Exception {
        View sheet = openAddresses();
        // Waiting for the loaded row first ensures the edit button belongs to Ada's address.
        addressList(sheet, 1);
        sheet.findViewById(R.id.address_edit_button).performClick();
        saveAddress(sheet, "2 Main St", "Shelbyville");
        AppRun.waitFor(() -> AppRun.texts(sheet.findViewById(R.id.address_list_layout)).contains("Shelbyville") ? true : null);
        // The edited address is the customer's default, so the app's copy of the default changes
        // too.
        assertEquals("2 Main St", SDKUtility.getCustomer().defaultAddress.getAddress1());
    }

    @Test
    public void deleteAnAddressRemovesItFromTheShopAndTheDefault() throws Exception {
        View sheet = openAddresses();
        addressList(sheet, 1);
        sheet.findViewById(R.id.address_delete_button).performClick();
        // The list waits until it is empty.
        addressList(sheet, 0);
        assertEquals(0, shopAddresses());
        // Deleting the only address also clears the customer's default.
        assertTrue(SDKUtility.getCustomer().defaultAddress == null);
    }

    @Test
    public void anAddressWithoutAStreetShowsTheShopsError() throws Exception {
        View sheet = openAddresses();
        sheet.findViewById(R.id.address_add_button).performClick();
        // An empty street goes to the shop, and its error is shown as a toast.
        saveAddress(sheet, "", "Paris");
        toast("Address1 can't be blank");
        // The shop saved nothing, so Ada keeps only her one address.
        assertEquals(1, shopAddresses());
    }

    /** Google Play services (absent here, so the sign-in client never connects): its sign-out finds nobody signed in. */
    @Implements(className = "com.google.android.gms.auth.api.signin.internal.zbd", isInAndroidSdk = false)
    public static class PlayServicesSignIn {
        /**
         * Replaces the zbd class's signOut with a result that is already complete and successful,
         * so nothing waits on a client that never connects.
         */
        @Implementation
        protected PendingResult<Status> signOut(GoogleApiClient client) {
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, client);
        }
    }

    @Test
    @Config(shadows = PlayServicesSignIn.class)
    public void googleSignInOnTheLoginScreenSignsTheShopCustomerIn() throws Exception {
        ProfileFragment profile = openProfile();
        LoginActivity login = openLogin(profile);
        assertEquals("Login with Google", AppRun.word(login.findViewById(R.id.btnGoogle)));
        login.findViewById(R.id.btnGoogle).performClick();
        // The intent the login screen started for its result is needed to hand Google's answer
        // back.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        // Google's sign-in screen answers with Grace's account; its ID token names her (JWT claims)
        String claims = new JSONObject().put("sub", "g-77").put("name", "Grace Hopper").put("email", "grace@example.com").toString();
        // Builds a three-part token, separated by dots, whose middle part is the claims JSON in
        // URL-safe Base64 without line breaks.
        String token = "e30." + android.util.Base64.encodeToString(claims.getBytes("UTF-8"), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP) + ".sig";
        // The account returned to the app is built from a JSON string carrying the token, the
        // email and an empty list of scopes.
        GoogleSignInAccount account = GoogleSignInAccount.zab(new JSONObject().put("tokenId", token).put("email", "grace@example.com")
                .put("expirationTime", "0").put("obfuscatedIdentifier", "g-77").put("grantedScopes", new JSONArray()).toString());
        // The answer reaches the login screen under the "googleSignInAccount" extra, as if
        // Google's screen had returned it.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        AppRun.waitFor(() -> login.isFinishing() ? true : null);
        // As with email login, the login screen's result is handed back to the main menu for the
        // header to update.
        shadowOf(run.first).receiveResult(login.getIntent(), Activity.RESULT_OK, shadowOf(login).getResultIntent());
        TextView header = run.first.findViewById(R.id.drawer_7_header_title_textView);
        AppRun.waitFor(() -> header.getText().toString().equals("Grace Hopper") ? true : null);
        assertEquals("grace@example.com", SDKUtility.getCustomer().email);
    }

    @Test
    @Config(shadows = PlayServicesSignIn.class)
    public void aGoogleSignInThatFirebaseRefusesSaysSoAndKeepsTheLoginOpen() throws Exception {
        LoginActivity login = openLogin(openProfile());
        login.findViewById(R.id.btnGoogle).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        // Google's answer carries an ID token that Firebase can't read
        GoogleSignInAccount account = GoogleSignInAccount.zab(new JSONObject().put("tokenId", "unreadable").put("email", "grace@example.com")
                .put("expirationTime", "0").put("obfuscatedIdentifier", "g-77").put("grantedScopes", new JSONArray()).toString());
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        // The failure text comes from the facebook_login_failed string resource.
        String failed = login.getString(R.string.facebook_login_failed);
        // Waits for a dialog whose shown text contains that failure message.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(failed) ? true : null);
        assertFalse(login.isFinishing());
    }

    @Test
    public void theDrawersLoginItemLogsInThenOffersTheLogout() throws Exception {
        run = AppRun.start(AppRun.SEED);
        MainMenuTypeSeven menu = (MainMenuTypeSeven) run.first;
        AppRun.fragment(menu, "101");
        // For a guest, drawer row 9 is the Login item, which follows the nine feature rows.
        View row = AppRun.drawerRow(menu, 9);
        assertEquals("Login\n", AppRun.texts(row));
        row.performClick();
        // the login screen the item opens (no result asked for)
        LoginActivity login = typeIn(AppRun.open(menu), "ada@example.com", "secret123");
        AppRun.waitFor(() -> login.isFinishing() ? true : null);
        TextView header = menu.findViewById(R.id.drawer_7_header_title_textView);
        AppRun.waitFor(() -> header.getText().toString().equals("Ada Lovelace") ? true : null);
        // Once Ada is signed in, the same row asks to log out.
        AppRun.drawerRow(menu, 9).performClick();
        android.app.AlertDialog logout = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to Logout?", shadowOf(logout).getMessage().toString());
        logout.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> header.getText().toString().equals("Welcome, Guest") ? true : null);
        // Confirming the logout clears the static customer.
        assertEquals(null, SDKUtility.getCustomer());
    }
}
