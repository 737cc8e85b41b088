/* Stand-in for Firebase Auth (the sign-in service is not rebuilt). signInWithCredential signs in
 * the user that the Google id token names, written "uid:email", and holds it as the current user,
 * getCurrentUser(); an empty or malformed token fails the returned task. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String token = credential.idToken;
        int colon = token == null ? -1 : token.indexOf(':');
        if (colon <= 0) {
            return Tasks.forException(new IllegalArgumentException("invalid id token"));
        }
        currentUser = new FirebaseUser(token.substring(0, colon), token.substring(colon + 1));
        return Tasks.forResult(new AuthResult());
    }
}
