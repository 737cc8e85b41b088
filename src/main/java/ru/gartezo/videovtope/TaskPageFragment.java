/*
 * Lists the signed-in user's tasks of one status by their descriptions, and a tap opens Viewtask.
 * newInstance stores the status in the arguments, and the request reads it from there. The answer
 * refills two parallel lists, tasks and the adapter's strings, so a row's position points to the
 * same task in both. The chosen task is passed on through the static TaskHolder.task, not through
 * the intent.
 */
package ru.gartezo.videovtope;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** One page of Mytask: the signed-in user's tasks of one status; a tap opens Viewtask on it. */
public class TaskPageFragment extends Fragment {
    private static final String TAG = "TaskPageFragment";
    /**
     * These values are sent as status in the myTasks request. TabPagerAdapter maps tab 0 to active
     * and every other tab to ended.
     */
    public static final int STATUS_ENDED = 0;
    public static final int STATUS_ACTIVE = 1;

    public interface PageInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Kept in the same order and length as the adapter's strings; both are cleared and refilled
     * together.
     */
    private final List<TaskBank> tasks = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * Putting the status in the arguments lets it survive when the system recreates the fragment,
     * which a field set by a constructor would not.
     */
    public static TaskPageFragment newInstance(int status) {
        TaskPageFragment fragment = new TaskPageFragment();
        Bundle args = new Bundle();
        args.putInt("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        // Each time the view is made, a new empty adapter is created and then filled by the
        // request.
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on tasks and the adapter holding the same order and length.
                TaskHolder.task = tasks.get(position);
                startActivity(new Intent(getContext(), Viewtask.class));
            }
        });
        // A new request is sent every time the view is created, for example when the pager brings
        // the page back.
        loadTasks();
        return list;
    }

    private void loadTasks() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("v", Application.API);
            obj.put("typ", "myTasks");
            obj.put("user_id", Application.mFirebaseUser.getUid());
            // Only newInstance sets the arguments. A fragment made any other way throws here, and
            // its request is never sent.
            obj.put("status", getArguments().getInt("status"));
            new ServerRequest(new ServerRequest.ResultListener() {
                @Override
                public void onResult(String result) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        // Returns when the server refuses or the fragment is no longer attached,
                        // so a late answer does not touch a detached page; the old rows stay.
                        if (jo.getInt("result") == 0 || getContext() == null) {
                            return;
                        }
                        JSONArray items = jo.getJSONArray("tasks");
                        // The lists are cleared only after the array is found, so an answer
                        // without one keeps the previous rows. A failure partway through the loop
                        // keeps the rows parsed so far: if the third item lacks "price", two rows
                        // remain.
                        tasks.clear();
                        adapter.clear();
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject t = items.getJSONObject(i);
                            // img_url_chanel is optional; every other key throws when it is
                            // missing.
                            TaskBank task = new TaskBank(t.getInt("id"), t.getString("youtube_id"), t.getInt("price"),
                                    t.getString("desc"), t.getInt("task_type"), t.optString("img_url_chanel"),
                                    t.getString("date"), t.getInt("waitview"), t.getInt("real_count"));
                            tasks.add(task);
                            adapter.add(task.getdesc());
                        }
                    } catch (Exception e) {
                        // Errors, including a null result, are only logged, and the page keeps
                        // what it already showed.
                        Log.e(TAG, "loadTasks: " + e.toString());
                    }
                }
            }).execute(Application.urlSite + "?s=" + URLEncoder.encode(CipherUtil.encrypt(obj.toString(), Application.sKey), "UTF-8"));
        } catch (Exception e) {
            Welcome.logEvent(TAG, new Exception(), e);
        }
    }
}
