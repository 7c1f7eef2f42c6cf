/*
 * Keeps the camera torch on while the service runs and, when Constants.count is above zero,
 * strobes it by posting one runnable on the main looper every Constants.TimeForBlink ms. Each
 * start cancels any pending blink and turns the torch on, so a second start restarts the strobe
 * from the on state. Destruction cancels the blink before switching off. The blink re-reads the
 * static Constants flags at every tick and stops posting once either is set.
 */
package com.talrilia.flash.led.light.Services;

import android.app.Service;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.talrilia.flash.led.light.Constant.Constants;

public class FlashLightService extends Service {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraManager cameraManager;
    private String cameraId;
    private boolean isTorchOn;

    // Switches the torch every Constants.TimeForBlink ms until the switch or the slider is touched.
    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            if (Constants.removecallbacks || Constants.movecheck_flag) {
                return;
            }
            setTorch(!isTorchOn);
            handler.postDelayed(this, Constants.TimeForBlink);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(blink);
        setTorch(true);
        // A count of 0 is a steady light.
        if (Constants.count > 0) {
            handler.postDelayed(blink, Constants.TimeForBlink);
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(blink);
        setTorch(false);
        super.onDestroy();
    }

    private void setTorch(boolean on) {
        try {
            // The camera list is asked for once, not at every blink.
            if (cameraId == null) {
                // Takes the first camera in the list. An empty list throws here and the catch logs
                // it, leaving cameraId null so the next call asks again.
                cameraId = cameraManager.getCameraIdList()[0];
            }
            cameraManager.setTorchMode(cameraId, on);
            // Set only after setTorchMode returns, so a failed call leaves the recorded state as
            // it was and the next blink tries the same switch again.
            isTorchOn = on;
        } catch (Exception e) {
            Log.d("Camera Error.", String.valueOf(e.getMessage()));
            Crashlytics.log(e.getMessage());
        }
    }
}
