/* Stand-in for Firebase App Indexing's user actions: logs each action it is given. */
package com.google.firebase.appindexing;

import android.util.Log;

public class FirebaseUserActions {
    private static final FirebaseUserActions instance = new FirebaseUserActions();

    public static FirebaseUserActions getInstance() {
        return instance;
    }

    public void start(Action action) {
        Log.i("FirebaseUserActions", "start " + action);
    }

    public void end(Action action) {
        Log.i("FirebaseUserActions", "end " + action);
    }
}
