/* Stand-in for Firebase Auth's user: a() is the uid, i() the email. */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String a() {
        return uid;
    }

    public String i() {
        return email;
    }
}
