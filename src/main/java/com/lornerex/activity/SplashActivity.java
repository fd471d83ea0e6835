/*
 * Runs the launch screen. On an updated install it first copies a legacy preference once. If a
 * forced update is pending it shows only the update dialog. Otherwise it initialises the
 * application, plays the intro animations and, after a delay, opens MainActivityNew, going through
 * an interstitial ad unless the user is ad-free.
 */
package com.lornerex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;

import common.core.prefs.PreferenceStore;
import common.touch.dialog.UpdateDialog;
import common.touch.prefs.AppSettings;
import common.touch.prefs.LegacyPrefs;
import app.animation.ActivityTransitions;
import common.touch.util.AdsManager;

import com.easy.assistive.touch.R;
import com.lornerex.LorneRexApplication;

public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     // One-time copy of "list_icon_buy" from LegacyPrefs to PreferenceStore on an updated install. The
     // "update_super_data" flag keeps it from running twice. Fresh installs skip it.
     if(isUpdatedInstall() && !PreferenceStore.getInstance(this).getBoolean("update_super_data", false)){
        // The legacy value, or the given default when none is stored, is copied, and the flag is
        // set either way.
        String listIds = LegacyPrefs.getInstance(this).getString("list_icon_buy", "");
        PreferenceStore.getInstance(this).putString("list_icon_buy", listIds);
         PreferenceStore.getInstance(this).putBoolean("update_super_data", true);
    }
        // With a pending update, only the dialog appears: returning here skips init, the layout
        // and the delayed navigation.
        if(LorneRexApplication.needsUpdate){
            UpdateDialog dialog = new UpdateDialog(this);
            dialog.show();
            return;
        }
        ((LorneRexApplication) getApplication()).init();
        setContentView(R.layout.activity_splash);
        startAnimations();
        int delayMillis;
        // Ad-free users wait 1 s and others 6 s, giving the interstitial loaded below time to be
        // ready before it is shown.
        if(AppSettings.getInstance(this).isAdFree()){
            delayMillis = 1000;
        }else {
            delayMillis = 6000;
        }
        AdsManager.loadInterstitial(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Ad-free status is checked again when the timer fires. For users who are not
                // ad-free, MainActivityNew is opened only from onAdClosed.
                if(!AppSettings.getInstance(SplashActivity.this).isAdFree()) {
                    AdsManager.showInterstitial(SplashActivity.this, new AdsManager.AdCallback() {
                        @Override
                        public void onAdClosed() {
                            Intent loadActivity = new Intent(SplashActivity.this, MainActivityNew.class);
                            startActivity(loadActivity);
                            finish();
                            ActivityTransitions.animateSlideIn(SplashActivity.this);
                        }

                        @Override
                        public void onAdShown() {

                        }
                    });
                }else {
                    Intent loadActivity = new Intent(SplashActivity.this, MainActivityNew.class);
                    startActivity(loadActivity);
                    finish();
                    ActivityTransitions.animateSlideIn(SplashActivity.this);
                }
            }
        }, delayMillis);

    }

    /**
     * True when the last update time differs from the first install time, meaning the app was
     * updated after it was installed. Any lookup failure counts as a fresh install, so the
     * migration is skipped.
     */
    public boolean isUpdatedInstall(){
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime != getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void startAnimations(){
        Animation animation = AnimationUtils.
                loadAnimation(this, R.anim.splash_anim);
        Animation animation2 = AnimationUtils.
                loadAnimation(this, R.anim.splash_anim_2);
        // The container and the icon share one animation; the description uses the second.
        findViewById(R.id.tv_container).startAnimation(animation);
        findViewById(R.id.iv_icon).startAnimation(animation);
        findViewById(R.id.tv_des).startAnimation(animation2);
    }

}
