/*
 * Runs a four-page onboarding pager with a row of dots and a next button, then records that
 * onboarding was seen and starts Load. onCreate inflates the layout, fills layouts, draws the dots
 * and attaches SlideAdapter and the page listener. The listener redraws the dots and relabels the
 * button, and the button either advances one page or calls launchHomeScreen. Errors are caught and
 * passed to logEvent.
 */
package ru.gartezo.videovtope;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class Welcome extends AppCompatActivity {

    private static String TAG = "Welcome";

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private int[] layouts;
    private Switch aSwitch;
    private Button btnNext;

    /**
     * Logs e1 prefixed with the method at the top of e's stack trace. Callers pass a new
     * Exception() created where they stand, so the prefix names the calling method, for example
     * "onCreate : " followed by the error.
     */
    public static void logEvent(String TAG , Exception e  , Exception e1){
        try {
            String caller = e.getStackTrace()[0].getMethodName() + " : ";
            Log.e(TAG, caller + e1.toString());
        }
        catch (Exception e2){
            Log.e(Welcome.TAG , "logEvent : " + e2.toString());
        }
    }

    /**
     * Transparent status bar on API 21 and up; together with the fullscreen layout flags set in
     * onCreate, the slides show behind it.
     */
    private void changeStatusBarColor() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            logEvent(TAG,new Exception() , e);
        }
    }
                                                            // View Pager
    //  viewpager change listener
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            try {
                addBottomDots(position);
                // On the last index, 3 of four pages, the button reads start; on any other page it
                // reads next.
                if (position == layouts.length - 1) {
                    btnNext.setText(getString(R.string.start));
                } else {
                    btnNext.setText(getString(R.string.next));
                }
            } catch (Exception e) {
                logEvent(TAG,new Exception() , e);
            }
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };
    // adding bottom dots
    private void addBottomDots(int currentPage) {
        try {
            TextView[] dots = new TextView[layouts.length];

            int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
            int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

            dotsLayout.removeAllViews();
            for (int i = 0; i < dots.length; i++) {
                dots[i] = new TextView(this);
                dots[i].setText(Html.fromHtml("&#8226;"));
                dots[i].setTextSize(35);
                dots[i].setTextColor(colorsInactive[currentPage]);
                dotsLayout.addView(dots[i]);
            }
                                                        // cheching the length of the dots
            if (dots.length > 0)
                dots[currentPage].setTextColor(colorsActive[currentPage]);
        } catch (Exception e) {
            logEvent(TAG, new Exception(), e);
        }
    }
    /**
     * Returns the index i pages from the current one, or 0 before the pager is bound.
     */
    private int getItem(int i) {
        if(viewPager != null)
            return viewPager.getCurrentItem() + i;
        else
            return  0;
    }

    /**
     * Sets the preview flag before saveSettings so the stored value is true, then starts Load and
     * finishes, so back does not return here.
     */
    private void launchHomeScreen() {
        try {
            Application.flag_preview_settings = true;
            saveSettings();
            startActivity(new Intent(Welcome.this, Load.class));
            finish();
        } catch (Exception e) {
            logEvent(TAG,new Exception() , e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            if (getSupportActionBar() != null)
                getSupportActionBar().hide();


                                            // for the status bar to be transparent
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            setContentView(R.layout.activity_welcome);

            viewPager = findViewById(R.id.view_pager);
            dotsLayout = findViewById(R.id.layoutDots);
            btnNext = findViewById(R.id.btn_next);
            //  layouts of all screens
            layouts = new int[]{
                    R.layout.welcome_slide1,
                    R.layout.welcome_slide2,
                    R.layout.welcome_slide3,
                    R.layout.welcome_slide4,};
            addBottomDots(0);
            changeStatusBarColor();
            SlideAdapter myViewPagerAdapter = new SlideAdapter();
            viewPager.setAdapter(myViewPagerAdapter);
            viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // skip to next screen
                        int current = getItem(+1);
                        if (current < layouts.length) {
                            viewPager.setCurrentItem(current);
                        } else {
                            launchHomeScreen();
                        }

                    }
                    catch (Exception e){
                        logEvent(TAG,new Exception() , e);
                    }
                }
            });
        }
        catch (Exception e){
            logEvent(TAG,new Exception() , e);
        }
    }



    /**
     * Writes the preview flag to MainActivity.mSettings with apply, which saves asynchronously; it
     * does nothing while those preferences are null.
     */
    public static void saveSettings(){
        try {
            if (MainActivity.mSettings != null) {
                SharedPreferences.Editor editor = MainActivity.mSettings.edit();
                editor.putBoolean("flag_preview_settings", Application.flag_preview_settings);
                editor.apply();
            }
        }
        catch (Exception e){
            logEvent(TAG,new Exception() , e);
        }
    }

    public class SlideAdapter extends PagerAdapter {

        private LayoutInflater layoutInflater;

        @Override
        public int getCount() {
       if (layouts != null)
           return layouts.length;
       else
           return 0;
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // Page keys are the inflated views themselves, since instantiateItem returns the view
            // it adds.
            return v == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns null if inflating fails, after logging.
            View view = null;
            try{
                layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(layouts[position], container, false);
                container.addView(view);
            }
            catch (Exception e){
                logEvent(TAG,new Exception() , e);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            try {
                View view = (View) obj;
                container.removeView(view);
            }
            catch (Exception e){
                logEvent(TAG,new Exception() , e);
            }
        }
    }

}
