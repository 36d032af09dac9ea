// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which is not served.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
