/* Stand-in for Firebase Auth's Google credential provider: a(idToken, accessToken). */
package com.google.firebase.auth;

public class l {
    public static AuthCredential a(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
