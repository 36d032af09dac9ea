// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which is not served. The sign-in
// service is not rebuilt: signing in with a credential signs in the account that the provider's ID
// token names (its JWT claims sub, name, email), without checking the token with the provider.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Unlike Firebase, where sign-in finishes later after a network round trip and fires the
     * auth-state listeners, this stub sets the user at once, returns an already completed task and
     * notifies no listener.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        JSONObject claims;
        try {
            claims = new JSONObject(new String(Base64.decode(credential.getIdToken().split("\\.")[1], Base64.URL_SAFE),
                    StandardCharsets.UTF_8));
        } catch (Exception e) {
            return Tasks.forException(new IllegalArgumentException(
                    "The supplied " + credential.getProvider() + " credential is malformed", e));
        }
        FirebaseUser user = new FirebaseUser() {
            @Override
            public String getUid() {
                return claims.optString("sub", null);
            }

            @Override
            public String getDisplayName() {
                return claims.optString("name", null);
            }

            @Override
            public String getEmail() {
                return claims.optString("email", null);
            }
        };
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    public void signOut() {
        if (currentUser == null) {
            return;
        }
        currentUser = null;
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            listener.onAuthStateChanged(this);
        }
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }
}
