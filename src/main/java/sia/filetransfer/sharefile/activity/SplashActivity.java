/*
 * Shows a full-screen splash that fades in four images one after another, then opens MainActivity,
 * first showing an interstitial ad if one has finished loading. onCreate starts loading the ad,
 * finds the image views and asks for the runtime permissions. onResume asks again, so the flow
 * restarts when the user comes back from another screen. Once the permission helper reports a
 * grant, startAnimations checks write-settings access: without it, the user is sent to get it;
 * with it, the four animations are chained through their end listeners. The progress field, set to
 * 100 only when the last animation ends, tells the ad-close listener whether to move on to
 * MainActivity.
 */
package sia.filetransfer.sharefile.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.share.transfer.receive.sender.R;

import sia.filetransfer.sharefile.MainActivity;
import sia.filetransfer.sharefile.permissions.PermissionCallback;
import sia.filetransfer.sharefile.permissions.PermissionHelper;

public class SplashActivity extends AppCompatActivity {

    InterstitialAd interstitialAd;

    private Animation first_anim;
    Animation second_anim,third_anim,fourth_anim;
    private ImageView img1;
    ImageView img2,img3,img4;
    int progress=0;

    /**
     * Runtime permissions passed to PermissionHelper from both onCreate and onResume; the
     * animations start only from its onGranted callback.
     */
    String[] permissions = {Manifest.permission.INTERNET, Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.CAMERA};

    /**
     * Needs img1 to img4 already set by onCreate. Each image is shown by the end callback of the
     * previous animation, so the order is fixed at 1, 2, 3, 4.
     */
    public final void startAnimations(Activity activity) {

        boolean ok;
        // From API 23 on, WRITE_SETTINGS is a special access checked with Settings.System.canWrite
        // rather than a normal runtime grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ok = Settings.System.canWrite(activity);
        } else {
            ok = androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
        }
        if(ok) {

            // Animations are reloaded from resources on every call, so a repeated call attaches
            // new listeners to new Animation objects.
            first_anim = AnimationUtils.loadAnimation(this, R.anim.alpha_1);
            second_anim = AnimationUtils.loadAnimation(this, R.anim.alpha_2);
            third_anim = AnimationUtils.loadAnimation(this, R.anim.alpha_3);
            fourth_anim = AnimationUtils.loadAnimation(this, R.anim.alpha_4);

            // The image is made visible before animating, so it appears as the fade starts.
            img1.setVisibility(View.VISIBLE);
            img1.startAnimation(first_anim);
            first_anim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                // The end of the first fade starts the second image, and the later listeners
                // follow the same pattern.
                @Override
                public void onAnimationEnd(Animation animation) {
                    // second image
                    img2.setVisibility(View.VISIBLE);
                    img2.startAnimation(second_anim);

                }
            });

            second_anim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Third image
                    img3.setVisibility(View.VISIBLE);
                    img3.startAnimation(third_anim);
                }
            });
            third_anim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // fourth image
                    img4.setVisibility(View.VISIBLE);
                    img4.startAnimation(fourth_anim);

                }
            });
            fourth_anim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                // Last link of the chain; it decides whether the ad or MainActivity comes next.
                @Override
                public void onAnimationEnd(Animation animation) {


                    // All Animation completed

                        progress=100;
                        // If an ad is ready it is shown and navigation is left to onAdClosed,
                        // which sees progress already at 100. Otherwise MainActivity opens at
                        // once.
                        if (interstitialAd!=null && interstitialAd.isLoaded())
                        {
                            interstitialAd.show();
                        }
                        else
                        {
                            Intent intent=new Intent(SplashActivity.this,MainActivity.class);
                            // CLEAR_TOP removes any activities above an existing MainActivity in
                            // the task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                            // Finishing the splash keeps Back from returning to it.
                            finish();
                        }

                }
            });

        } else {
            // Without write-settings access no animation runs. When the user returns, onResume
            // asks for the permissions again, which calls this method a second time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The package URI opens the system settings screen for this app.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, 0);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_SETTINGS}, 0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); //enable full screen
        setContentView(R.layout.splash_screen);
        // Loading starts here so the ad has the whole animation time to become ready.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString( R.string.admob_inter));
        AdRequest adRequest_interstitial = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest_interstitial);
        interstitialAd.setAdListener(new AdListener () {
            @Override
            public void onAdClosed() {

                // A close before the animations finish leaves the user on the splash; only the
                // last animation's end handler sets 100.
                if (progress==100)
                {
                    Intent intent=new Intent(SplashActivity.this,MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                // A new ad is requested after every close.
                AdRequest adRequest_interstitial=new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest_interstitial);
            }
        });

        // The views are looked up before the permission request, because its callback can call
        // startAnimations, which uses them.
        img1 = findViewById(R.id.ivImg1);
        img2 = findViewById(R.id.ivImg2);
        img3 = findViewById(R.id.ivImg3);
        img4 = findViewById(R.id.ivImg4);

                PermissionHelper.request(this, permissions, null,
                        new PermissionCallback() {
                            @Override public void onGranted() {
                                startAnimations(SplashActivity.this);
                            }
                        });
    }

    @Override
    public void onDestroy() {
        // System.gc only suggests a collection; the runtime may ignore it.
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeating the request here resumes the flow after the user comes back from the
        // permission or settings screens.
        PermissionHelper.request(this, permissions, null,
                new PermissionCallback() {
                    @Override public void onGranted() {
                        startAnimations(SplashActivity.this);
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
