// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which is not served.
package com.google.firebase.auth;

public abstract class FirebaseUser {
    public abstract String getUid();

    public abstract String getDisplayName();

    public abstract String getEmail();
}
