/*
 * Runs the flashlight's one screen: opening or closing a sliding drawer starts or stops a
 * background flashlight service, a seek bar sets a blink speed in shared static Constants fields,
 * and a settings dialog saves an auto-off time that a countdown timer enforces. The preferences
 * file MyPref holds the sound choice, the auto-off time, the ad unit ids and when those ids were
 * last fetched. When the ids are more than three days old, a Firebase read rewrites them, and they
 * are used from the next onCreate. Switching off, muting and saving the time each call
 * showInterstitialAD, which alternates between two interstitial networks and falls back to the
 * other one when the first has no ad loaded.
 */
package com.talrilia.flash.led.light.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrilia.flash.led.light.Constant.Constants;
import com.talrilia.flash.led.light.R;
import com.talrilia.flash.led.light.Services.FlashLightService;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.fabric.sdk.android.Fabric;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Single activity that owns the switch state, the ad objects and the preference editor, all of
 * which its listeners share on the main thread.
 */
public class MainActivity extends Activity {

    private TextView batteryTxt;
    private Intent flashlightservice;
    /**
     * True while this activity has started the flashlight service; btnswitchClick, run,
     * onRequestPermissionsResult and the countdown's onFinish all flip it.
     */
    private boolean isFlashOn;
    /**
     * Opened lazily by getCamera the first time the drawer opens, and released in onDestroy.
     */
    private Camera camera;
    private TextView showednumber;
    /**
     * Id of the radio button checked in the time dialog; the positive button reads it to decide
     * the saved time.
     */
    static int selectedId;
    private RadioGroup radioGroup;
    /**
     * Set when the user touches the drawer, and cleared when the seek bar is grabbed or the light
     * is switched on, so the drawer listeners toggle the light only for user drags and not for the
     * programmatic open in run.
     */
    private Boolean btnswitchclick;
    private SlidingDrawer slidingDrawer;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private ImageView volume;

    /**
     * Mirrors the "volume" preference; when true, btnswitchClick plays a click sound.
     */
    private Boolean isSoundOn;

    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * Shared by the banner and interstitial loads, so onCreate builds it before showAdmobBanner
     * runs.
     */
    private AdRequest adRequest;


    private final String KEY_UPDATE_IDS_DATE = "lastIdsUpdateTime";

    private InterstitialAd fbInterstitialAd;

    private RadioButton radioButton;

    /**
     * Holds the running auto-off timer so that startCountDown can cancel it before starting
     * another.
     */
    private CountDownTimer countDownTimer;

    /**
     * Both fields are Boolean wrappers, so without this they would be null and unboxing them in
     * the listeners' if tests would throw.
     */
    public MainActivity() {

        btnswitchclick = isSoundOn = false;

    }

    /**
     * Receives battery broadcasts while the activity is alive and shows the "level" extra, which
     * falls back to 0 when the extra is absent.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", 0);
            batteryTxt.setText("Battery : " + level + "%");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);



            // On first run the AdMob ids fall back to empty strings, while the Facebook ids fall
            // back to fixed strings.
            sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
            String admobInterstitialId = sharedPreferences.getString("admob_intersitital_ads_id", "");
            String admobBannerId = sharedPreferences.getString("admob_banners_ads_id", "");
            // Defaults to true. Because showInterstitialAD flips the flag before choosing, a
            // stored true means the first ad tried is the Facebook one: true becomes false, and
            // the else branch prefers Facebook.
            isAdmobInterstitialFirst = sharedPreferences.getBoolean("isAdmobInterstitialFirst", true);

            String fbBannerId = sharedPreferences.getString("fb_banners_ads_id", "YOUR_FB_BANNER_AD_ID");
            String fbInterstitialId= sharedPreferences.getString("fb_intersitital_ads_id", "YOUR_FB_INTERSTITIAL_AD_ID");

            MobileAds.initialize(this, getString(R.string.admob_app_id));
            // Built here because the banner below loads with this same request.
            adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
            interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            showAdmobBanner(findViewById(R.id.adView), admobBannerId, fbBannerId);

            // Both interstitials must exist before onInterAdClosed, because it attaches a listener
            // to each of them.
            fbInterstitialAd= new InterstitialAd(this, fbInterstitialId);
            interstitialAd.setAdUnitId(admobInterstitialId);
            interstitialAd.loadAd(adRequest);
            fbInterstitialAd.loadAd();

          // Each interstitial reloads after it is dismissed, so a later showInterstitialAD finds a
          // fresh ad.
          onInterAdClosed();


        slidingDrawer = findViewById(R.id.slidingDrawer1);
        // Returning false lets the drawer still handle the drag; the touch only marks the open or
        // close that follows as user-driven.
        slidingDrawer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                btnswitchclick = true;
                Constants.removecallbacks = true;
                return false;
            }
        });

        // The camera is opened on every open but only acquired once; the light is toggled only
        // when the open came from a touch.
        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {

                getCamera();
                if (btnswitchclick) {
                    btnswitchClick();

                }
            }
        });
        // Closing toggles the light only when a touch caused it, so closing the drawer from code
        // does not switch anything.
        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {

                if (btnswitchclick) {

                    btnswitchClick();
                }

            }
        });


        // One editor is reused by every save in this class; each save commits synchronously.
        editor = sharedPreferences.edit();
        // A stored time of 0 means no auto-off, because btnswitchClick starts the countdown only
        // for a non-zero value.
        Constants.Time = sharedPreferences.getInt("time", 0);



        volume = findViewById(R.id.btn_volume);
        // Any stored value other than "on", including the "null" default on first run, leaves the
        // sound off.
        if (sharedPreferences.getString("volume", "null").equals("on")) {
            isSoundOn = true;
            volume.setImageResource(R.drawable.btnvolumeon);
        } else {
            isSoundOn = false;
            volume.setImageResource(R.drawable.btnvolumeoff);
        }

        ImageView setting = findViewById(R.id.btn_setting);
        showednumber = findViewById(R.id.showednumber);
        setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                settime();
            }
        });

        volume.setOnClickListener(new View.OnClickListener() {

                                      @Override
                                      public void onClick(View view) {


                                          toggleVolumeButton();

                                      }
                                  }
        );


        SeekBar seekbar = findViewById(R.id.seekbar);
        // With a maximum of 100, the progress and Constants.count stay within 0 to 100, the range
        // of the blink thresholds below.
        seekbar.setMax(100);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // This only updates the label while dragging; the blink speed changes only when
                // the thumb is released.
                showednumber.setText(String.valueOf(progress));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Clearing btnswitchclick here means the drawer.open in run, reached after
                // release, opens the camera without toggling the light.
                Constants.movecheck_flag = true;
                Constants.removecallbacks = false;
                btnswitchclick = false;

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // A higher progress gives a shorter blink interval. For example, a progress of 45
                // falls in the "<= 50" band and gives 250, and 95 gives 2. The last else applies
                // only to values above 100.
                Constants.count = seekBar.getProgress();

                if (Constants.count <= 10) {
                    Constants.TimeForBlink = 700;
                } else if (Constants.count <= 20) {
                    Constants.TimeForBlink = 600;
                } else if (Constants.count <= 30) {
                    Constants.TimeForBlink = 500;
                } else if (Constants.count <= 40) {
                    Constants.TimeForBlink = 400;
                } else if (Constants.count <= 50) {
                    Constants.TimeForBlink = 250;
                } else if (Constants.count <= 60) {
                    Constants.TimeForBlink = 150;
                } else if (Constants.count <= 70) {
                    Constants.TimeForBlink = 130;
                } else if (Constants.count <= 80) {
                    Constants.TimeForBlink = 30;
                } else if (Constants.count <= 90) {
                    Constants.TimeForBlink = 8;
                } else if (Constants.count <= 100) {
                    Constants.TimeForBlink = 2;
                } else {
                    Constants.TimeForBlink = 1000;
                }
                Constants.movecheck_flag = false;

                // Restarts or starts the service so that it picks up the new TimeForBlink.
                run();

            }
        });
        batteryTxt = findViewById(R.id.batteryTxt);
        ImageView more = findViewById(R.id.btn_more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order of these labels matches the indices 0 to 3 that the switch below
                // handles.
                final CharSequence[] items = {
                        getString(R.string.rate_us),
                        getResources().getString(R.string.more_apps),
                        getResources().getString(R.string.share_app),
                        getResources().getString(R.string.privacy_policy)
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(getResources().getString(R.string.more_options));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {

                            case 0:
                                goToMyApp();
                                break;
                            case 1:
                                //more apps
                                gotoLink("https://play.google.com/store/apps/developer?id=Example+Developer");
                                break;
                            case 2:
                                shareApp();
                                break;
                            case 3:
                                gotoLink("https://privacy.example/privacy-policy.txt");
                                break;

                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

            }
        });

        // Registered before the flash check below can return, so the unregister in onDestroy
        // always has a matching registration. Battery-changed is a sticky broadcast, so the label
        // fills in right away.
        registerReceiver(mBatInfoReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));


        flashlightservice = new Intent(this, FlashLightService.class);

        // Without a camera flash the user only sees an error whose OK button finishes the
        // activity, and the return skips the ad id refresh.
        if (!getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH)) {
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setTitle(getResources().getString(R.string.error));
            alert.setMessage(getResources().getString(R.string.msg_device_does_not_support));
            alert.setButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            finish();
                        }
                    });
            alert.show();

            return;
        }

        // When the ids were never fetched, a fixed past timestamp is used. daysBetween counts
        // whole days, so 4 days since the last fetch triggers a refresh and 3 does not.
        long lastUpdate = sharedPreferences.getLong(KEY_UPDATE_IDS_DATE, 1556735376000L);
        Days d = Days.daysBetween(new DateTime(lastUpdate), DateTime.now());
        if (d.getDays() > 3) getDataFromFireBase();

    }

    /**
     * Shares a plain-text message whose store link is built from this app's package name.
     */
    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey am using this super Flash Light to brighten the venue. You can check out at: https://play.google.com/store/apps/details?id=" + getPackageName());
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * Tries the market scheme first and falls back to the web store page when no installed app
     * handles that scheme.
     */
    public void goToMyApp() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Toggles the light. The sound plays before the permission check, so it also plays when the
     * permission is missing. A denied check only requests the camera permission with request code
     * 1, and onRequestPermissionsResult then performs the toggle if the user grants it.
     */
    public void btnswitchClick() {
        if (isSoundOn) {
            playSound();
        }

        if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 1);

        } else {

            if (isFlashOn) {

                stopService(flashlightservice);
                Constants.removecallbacks = false;
                isFlashOn = false;
                // An ad is shown only on switch-off, never on switch-on.
                showInterstitialAD();
            } else {
                if (Constants.Time != 0) {

                    // Started before the service, so the auto-off time counts from this switch-on.
                    startCountDown(Constants.Time);
                }

                Constants.removecallbacks = false;
                isFlashOn = true;
                startService(flashlightservice);
                btnswitchclick = false;
            }
        }

    }

    /**
     * The false here is overwritten in onCreate from preferences and again in getDataFromFireBase.
     */
    private boolean isAdmobInterstitialFirst = false;

    /**
     * Flips the preference on every call, so calls alternate which network is tried first. When
     * the preferred ad isn't loaded, the other is shown if it is ready; when neither is ready,
     * nothing happens.
     */
    private void showInterstitialAD() {
        isAdmobInterstitialFirst = !isAdmobInterstitialFirst;
        log_e(String.valueOf(isAdmobInterstitialFirst));

        if (isAdmobInterstitialFirst) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                    fbInterstitialAd.show();
                }

            }
        } else {
            if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                fbInterstitialAd.show();
            } else {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        }
    }

    /**
     * Applies a new blink speed. A light that is on is stopped and started again so the service
     * restarts with the new timing; a light that is off is switched on, and the drawer is opened
     * to match.
     */
    public void run() {

        if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 1);

        } else {

            if (isFlashOn) {
                isFlashOn = false;
                stopService(flashlightservice);
                isFlashOn = true;
                startService(flashlightservice);
            } else {
                isFlashOn = true;
                slidingDrawer.open();
                startService(flashlightservice);
            }

        }

    }

    /**
     * Accepts only the four values offered in the time dialog, as seconds, and converts them to
     * milliseconds.
     */
    public void startCountDown(int time) {
        int millis = 0;
        switch (time) {
            case 5:
                millis = 5000;
                break;
            case 10:
                millis = 10000;
                break;
            case 15:
                millis = 15000;
                break;
            case 20:
                millis = 20000;
                break;

        }

        // The tick interval is twice the duration, so no tick fires before onFinish. For example,
        // 10 seconds gives a 10000 ms run with a 20000 ms interval. A time other than 5, 10, 15 or
        // 20 leaves millis at 0, so the timer finishes right away. A timer still running from an
        // earlier switch-on is cancelled, so only the latest one switches the light off.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millis, millis + millis) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            // Whatever the drawer's state, this ends with the drawer closed, isFlashOn false and
            // the service stopped.
            @Override
            public void onFinish() {

                if (isFlashOn)
                    slidingDrawer.close();
                else
                    slidingDrawer.open();

                isFlashOn = false;
                slidingDrawer.close();
                stopService(flashlightservice);

                cancel();
            }
        }.start();
    }

    /**
     * Code 1 is the code used by both permission requests. A grant performs the toggle that was
     * skipped, without the sound or the ad; a denial leaves the state as it was.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (isFlashOn) {
                    isFlashOn = false;
                    stopService(flashlightservice);
                } else {
                    if (Constants.Time != 0) {
                        startCountDown(Constants.Time);
                    }
                    isFlashOn = true;
                    startService(flashlightservice);
                }
            }
        }
    }

    /**
     * Creates a new player for each click and releases it when playback completes, so players
     * don't pile up.
     */
    private void playSound() {
        MediaPlayer mp;
        if (isFlashOn)
            mp = MediaPlayer.create(MainActivity.this, R.raw.light_switch_off);
        else
            mp = MediaPlayer.create(MainActivity.this, R.raw.light_switch_off);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mp.start();
    }

    /**
     * Saves "on" or "off" for onCreate to read back; only muting shows an interstitial.
     */
    private void toggleVolumeButton() {
        if (isSoundOn) {
            volume.setImageResource(R.drawable.btnvolumeoff);

            editor.putString("volume", "off");
            editor.commit();
            isSoundOn = false;

            showInterstitialAD();

        } else {
            volume.setImageResource(R.drawable.btnvolumeon);
            editor.putString("volume", "on");
            editor.commit();
            isSoundOn = true;
        }
    }

    /**
     * Attaches reload-on-dismiss listeners to both interstitials. Facebook errors also trigger a
     * reload, so a failed load is retried right away.
     */
    private void onInterAdClosed() {
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(adRequest);
                super.onAdClosed();
            }
        });

        fbInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                log_e(ad.toString());
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                fbInterstitialAd.loadAd();

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                log_e("fb onError" + adError.getErrorMessage());
                fbInterstitialAd.loadAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                log_e(" fb onAdClicked");
            }

            @Override
            public void onAdClicked(Ad ad) {
                log_e(" fb onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                log_e(" fb onLoggingImpression");
            }
        });
    }


    private void settime() {
        showTimeDialog();

    }

    /**
     * Inflates a fresh settings view on every call and preselects the saved time, so reopening the
     * dialog shows the current choice. selectedId starts as the layout's default checked button
     * and follows every change.
     */
    public void showTimeDialog() {
        View v = View.inflate(this, R.layout.setting, null);
        radioGroup = v.findViewById(R.id.radiogroup);
        selectedId = radioGroup.getCheckedRadioButtonId();

        // A saved time of 0 or an unknown value leaves the layout's default button checked.
        if (sharedPreferences.getInt("time", 0) != 0) {
            switch (sharedPreferences.getInt("time", 0)) {
                case 5:
                    radioButton = radioGroup.findViewById(R.id.btn5sec);
                    radioButton.setChecked(true);
                    selectedId = radioButton.getId();
                    break;
                case 10:
                    radioButton = radioGroup.findViewById(R.id.btn10sec);
                    radioButton.setChecked(true);
                    selectedId = radioButton.getId();
                    break;
                case 15:
                    radioButton = radioGroup.findViewById(R.id.btn15sec);
                    radioButton.setChecked(true);
                    selectedId = radioButton.getId();
                    break;
                case 20:
                    radioButton = radioGroup.findViewById(R.id.btn20sec);
                    radioButton.setChecked(true);
                    selectedId = radioButton.getId();
                    break;

            }
        }


        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                selectedId = radioGroup.getCheckedRadioButtonId();

            }
        });
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Setting")
                .setMessage("Please Select Time")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The 5-second button is matched by its id. Other labels are parsed from
                        // their first two characters: a label starting "15" gives 15. The "Never"
                        // label keeps time at 0, which turns auto-off off.
                        radioButton = radioGroup.findViewById(selectedId);
                        int time = 0;
                        if (selectedId == R.id.btn5sec) {
                            time = 5;
                        } else if (!radioButton.getText().toString().equals("Never")) {

                            // The label starts with the two-digit number of seconds
                            String timeText = radioButton.getText().toString().trim();
                            time = Integer.parseInt(timeText.substring(0, 2));

                        }
                        // Setting Constants.Time as well as the preference means the next
                        // switch-on uses the new time without a restart.
                        editor.remove("time");
                        editor.putInt("time", time);
                        editor.commit();
                        Constants.Time = time;
                        showInterstitialAD();

                    }
                });
        alert.setView(v);
        alert.show();

    }


    /**
     * Back opens a confirmation dialog instead of finishing straight away.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Builds the exit dialog: Yes finishes, No dismisses, and the neutral button opens this app's
     * store page. A horizontal list of recommended apps is set as the dialog's body.
     */
    private void showExitDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.MyDialogTheme);

        // Set a positive button and its click listener on alert dialog
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });


        // Display a negative button on alert dialog
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        // Display a neutral button on alert dialog
        builder.setNeutralButton(getResources().getString(R.string.rate_us), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri u = Uri.parse("https://play.google.com/store/apps/details?id=com.talrilia.flash.led.light");
                Intent i = new Intent(Intent.ACTION_VIEW, u);
                startActivity(i);


            }
        });

        // Finally, make the alert dialog using builder
        androidx.appcompat.app.AlertDialog dialog = builder.create();


        View view1 = getLayoutInflater().inflate(R.layout.dlg_recomended_apps, null);
        RecyclerView rv_recommended_apps = view1.findViewById(R.id.rv_recommended_apps);
        RecyclerAdapter recyclerAdapter = new RecyclerAdapter();
        rv_recommended_apps.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
        rv_recommended_apps.setItemAnimator(new DefaultItemAnimator());
        rv_recommended_apps.setAdapter(recyclerAdapter);

        dialog.setView(view1);

        // Window features must be requested before the dialog is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();

        // Change the alert dialog buttons text color
        Button negativeButton = dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));

        Button positiveButton = dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The battery receiver and the camera that getCamera opened are released with the
        // activity, whichever way it ends.
        unregisterReceiver(mBatInfoReceiver);
        if (camera != null) {
            camera.release();
        }
    }


    /**
     * Opens the camera only once. If Camera.open throws, the error is logged and camera stays
     * null, and the drawer still toggles the service.
     */
    private void getCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                camera.getParameters();
            } catch (RuntimeException e) {
                Log.d("Camera Error.", e.getMessage());
                Crashlytics.log(e.getMessage());
            }
        }
    }


    /**
     * Reads the database root and saves all five ad ids and the order flag. If any child is
     * missing, getValue returns null, toString throws, and the catch logs it, so nothing from that
     * read is committed. The listener stays attached, so later changes to the data while this
     * activity lives are saved too. New ids are used only from the next onCreate, but the order
     * flag takes effect at once.
     */
    public void getDataFromFireBase() {

        DatabaseReference dbReference = FirebaseDatabase.getInstance().getReference();
        dbReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    String admob_banners_ads_id = dataSnapshot.child("admob_banners_ads_id").getValue().toString();
                    String admob_intersitital_ads_id = dataSnapshot.child("admob_intersitital_ads_id").getValue().toString();
                    String admob_app_id = dataSnapshot.child("admob_app_id").getValue().toString();

                    String fb_banners_ads_id = dataSnapshot.child("fb_banners_ads_id").getValue().toString();
                    String fb_intersitital_ads_id = dataSnapshot.child("fb_intersitital_ads_id").getValue().toString();

                    // Any value other than "false", in any letter case, makes AdMob first.
                    if (dataSnapshot.child("isAdmobInterstitialFirst").getValue().toString().equalsIgnoreCase("false"))
                        isAdmobInterstitialFirst = false;
                    else
                        isAdmobInterstitialFirst = true;
                    editor.putString("admob_app_id", admob_app_id);
                    editor.putString("admob_banners_ads_id", admob_banners_ads_id);
                    editor.putString("admob_intersitital_ads_id", admob_intersitital_ads_id);
                    editor.putString("fb_banners_ads_id", fb_banners_ads_id);
                    editor.putString("fb_intersitital_ads_id", fb_intersitital_ads_id);
                    editor.putBoolean("isAdmobInterstitialFirst", isAdmobInterstitialFirst);
                    // Recording the fetch time makes onCreate wait more than three days before
                    // fetching again.
                    editor.putLong(KEY_UPDATE_IDS_DATE, DateTime.now().getMillis());


                    editor.commit();
                    Log.e("logTag", "onDataChange: " + admob_intersitital_ads_id);


                } catch (Exception e) {
                    Log.e("logTag", "onDataChange: " + e);
                    Crashlytics.log(e.getMessage());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.e("logTag", "onDatabaseError: " + databaseError.toString());
                Crashlytics.log(databaseError.getMessage());
            }
        });


    }

    /**
     * Loads an AdMob full banner into the container. If it fails, the container is emptied and a
     * 50-dp Facebook banner is loaded in its place, so only one banner is ever shown.
     */
    private void showAdmobBanner(LinearLayout adContainer, String admob_banners_ads_id, String fb_banners_ads_id) {

        final AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.FULL_BANNER);
        mAdView.setAdUnitId(admob_banners_ads_id);
        mAdView.loadAd(adRequest);
        adContainer.addView(mAdView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e("admobBanner", "onAdFailedToLoad: admob banner failed to load");
                adContainer.removeAllViews();
                loadfbBanner_50(adContainer, fb_banners_ads_id);
            }
        });
    }


    /**
     * Opens the URL with whatever app handles ACTION_VIEW for it.
     */
    public void gotoLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }


    /**
     * Adds the Facebook banner view before loading it, so it shows in the container once the ad
     * arrives.
     */
    public void loadfbBanner_50(LinearLayout adContainer, String fb_banners_ads_id) {
        Log.e("fbBanner", "loadfbBanner_50: loading fb banner ");

        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, fb_banners_ads_id, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        adContainer.addView(adView);
        adView.loadAd();
    }

    /**
     * Binds three parallel arrays by position: name, icon URL and link. The item count comes from
     * namesArray, so the other two arrays must have at least as many entries.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyHolderView> {

        String[] namesArray = {
                "Status Downloader",
                "Signature Maker",
                "Super Fast Free VPN",
                "Pencil Sketching",
                "GPS Navigation Route Tracker",
                "Voice to Text Auto Typing"
        };
        String[] imagesArray = {
                "https://lh3.googleusercontent.com/Pczxflq90Tkfm4woFSkHTB_pruNRCoSzyOONWJ00eZgqo6TDMqhhOgzbVc_d8ji3Wwo=s180-rw",

                "https://lh3.googleusercontent.com/paAdc21O5gkV4aMPCzGcsdPEtNfTflTa4y-Y7HKCufh0LbhQZIUmgtlIP6reXL-wrzI=s180-rw",

                "https://lh3.googleusercontent.com/TTexU5H-a9KeofmZojEPl9U3Aw1fJWXQb5-L3MOPGxoUIAzocIUz--dOBCOAB4HNAw=s180-rw",

                "https://lh3.googleusercontent.com/7chua1Acv6Nu1GDTZopDpLkTvzxyd0l4RO1eIXHtWdqxA2G9Ok3luTV1uGoK5YFQTA=s180-rw",

                "https://lh3.googleusercontent.com/vmUhSwyA5CXzrKzB2-yNKp12ufEOxZEyh7o48eElc2SAGIG7tht2WBN1zMjTm5-BJng=s180-rw",

                "https://lh3.googleusercontent.com/UBK5GrNn2giTPOtr6KZVaPxC2yCkD-vnDjMbCNTJmWL2OrJBbHOgCICcZoK9p__gWRA=s180-rw"
        };
        String[] appsLink = {
                "https://lh3.googleusercontent.com/GEjEATxE-7ezquFDd7i1BgcFD0nXD03eddSytb_ZyU0wIo27YUO35rsRkQdPRLT5VpQ=s180-rw",
                "https://play.google.com/store/apps/details?id=com.talrilia.signature.maker",
                "https://play.google.com/store/apps/details?id=com.upblockproxy.superfreevpn",
                "https://play.google.com/store/apps/details?id=com.photoeditor.sketch.photo.maker.editor.sketchphotoeditor.pencilsketching",
                "https://play.google.com/store/apps/details?id=com.gpslocationtracker.gpsnavigation",
                "https://play.google.com/store/apps/details?id=com.speechtotext.speak.voice.chat.writespeaknotes.converter.notes"
        };

        @NonNull
        @Override
        public MyHolderView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_apps, parent, false);
            return new MyHolderView(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MyHolderView holder, final int position) {
            // Glide is tied to this activity, so icon loads stop when the activity is destroyed.
            Glide.with(MainActivity.this).load(imagesArray[position]).into(holder.iv_icon);
            holder.tv_name.setText(namesArray[position]);
            // The final position is captured, so each item opens the link at its own index.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoLink(appsLink[position]);

                }
            });
        }

        @Override
        public int getItemCount() {
            return namesArray.length;
        }

        /**
         * Caches the icon and name views found in each inflated row.
         */
        class MyHolderView extends RecyclerView.ViewHolder {
            ImageView iv_icon;
            TextView tv_name;

            MyHolderView(@NonNull View itemView) {
                super(itemView);
                iv_icon = itemView.findViewById(R.id.iv_icon);
                tv_name = itemView.findViewById(R.id.tv_name);
            }
        }
    }

    /**
     * Logs every message under the shared "logTag" tag at error level.
     */
    public void log_e(String message) {
        Log.e("logTag", message);
    }


}
