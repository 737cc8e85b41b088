/*
 * A task list screen with two tabs, active and ended, shown through a ViewPager fed by
 * TabPagerAdapter. The tabs and the pager are kept in step in both directions. Back and Up share
 * CloseAndAds, which shows an interstitial to non-VIP users before closing. onStart and onStop
 * start and end a Firebase App Indexing view action built by getIndexApiAction.
 */
package ru.gartezo.videovtope;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;

public class Mytask extends AppCompatActivity implements TaskHolder.FragmentListener, TaskPageFragment.PageInteractionListener {

    private static String TAG = "Mytask";

    /**
     * Non-VIP users get Application.admob's interstitial before the screen closes, so admob must
     * be set for them; VIP users just close.
     */
    private void CloseAndAds(){
        if (!MainActivity.IsVip) {
            Application.admob.showInterstitial();
            finish();
        }else{
            finish();
        }
    }

    /**
     * Left empty; it exists only to satisfy the listener interface.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onBackPressed() {
       CloseAndAds();
    }

    @Override
    public boolean onSupportNavigateUp(){
        CloseAndAds();
        // Returning true reports the Up navigation as handled.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mytask);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.mytask_title));

        TabLayout tabLayout = findViewById(R.id.my_video_tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.my_task_tab_active));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.my_task_tab_ended));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = findViewById(R.id.my_video_pager);
        // Both tabs are added before this line, so the adapter is built with a page count of 2.
        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(),tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping the pager moves the tab selection.
        viewPager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tapping a tab moves the pager, the reverse of the listener above.
                viewPager.setCurrentItem(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    /**
     * Built again on each call, so onStart and onStop pass equal actions.
     */
    public Action getIndexApiAction() {
        return Actions.newView("Mytask", "http://[ENTER-YOUR-URL-HERE]");
    }

    @Override
    public void onStart() {
        super.onStart();
        FirebaseUserActions.getInstance().start(getIndexApiAction());
    }

    @Override
    public void onStop() {
        // The indexing action is ended before super.onStop runs.
        FirebaseUserActions.getInstance().end(getIndexApiAction());
        super.onStop();
    }
}
