package ru.gartezo.videovtope;

import android.net.Uri;

/** The task that Viewtask shows, chosen on a page of Mytask. */
public class TaskHolder {
    public static TaskBank task;

    public interface FragmentListener {
        void onFragmentInteraction(Uri uri);
    }
}
