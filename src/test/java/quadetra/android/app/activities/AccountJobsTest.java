package quadetra.android.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quadetra.android.app.AppRun;
import quadetra.android.app.MainMenuTypeSeven;
import quadetra.android.app.R;
import quadetra.android.app.home.ProfileFragment;

/** The account jobs (issue 10) from the app's start against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private AppRun run;

    @After
    public void stop() {
        run.close();
    }

    /** The main menu with the drawer's Profile feature open. */
    private ProfileFragment openProfile() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        run = AppRun.start(AppRun.SEED);
        MainMenuTypeSeven menu = (MainMenuTypeSeven) run.first;
        AppRun.fragment(menu, "101");
        RecyclerView drawer = menu.findViewById(R.id.menu_layout_7_ListView);
        AppRun.waitFor(() -> drawer.findViewHolderForAdapterPosition(3)).itemView.performClick();
        return (ProfileFragment) AppRun.fragment(menu, "104");
    }

    /** Login from the profile page: the login screen, typed in, its result back to the profile. */
    private LoginActivity login(ProfileFragment profile, String email, String password) throws Exception {
        Button loginButton = profile.requireView().findViewById(R.id.profile_35_login_button);
        AppRun.waitFor(() -> loginButton.getText().toString().equals("Login") ? true : null);
        loginButton.performClick();
        LoginActivity login = AppRun.open(run.first);
        ((EditText) login.findViewById(R.id.editTxt_edit_username)).setText(email);
        ((EditText) login.findViewById(R.id.editTxt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void emailLoginFromTheProfileShowsTheCustomer() throws Exception {
        ProfileFragment profile = openProfile();
        LoginActivity login = login(profile, "ada@example.com", "secret123");
        AppRun.waitFor(() -> login.isFinishing() ? true : null);
        Intent result = shadowOf(login).getResultIntent();
        assertEquals(10, result.getIntExtra("login", 0));
        shadowOf(run.first).receiveResult(login.getIntent(), Activity.RESULT_OK, result);
        TextView name = profile.requireView().findViewById(R.id.profile_35_user_name);
        AppRun.waitFor(() -> name.getText().toString().equals("Ada Lovelace") ? true : null);
        assertEquals("ada@example.com", ((TextView) profile.requireView().findViewById(R.id.profile_35_user_email)).getText().toString());
    }
}
