package com.android.app.content.avds;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Shake to click an ad: a view registered with its range is "clicked" when the phone is shaken
 * harder than range[0] (m/s² beyond gravity) while the view is shown.
 */
public final class AdShakeManager {
    private static AdShakeManager instance;

    private final SensorManager sensorManager;
    private final Map<View, SensorEventListener> listeners = new HashMap<>();

    private AdShakeManager(Context context) {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public static synchronized AdShakeManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdShakeManager(context);
        }
        return instance;
    }

    public void register(int[] range, View target, Runnable onShake) {
        unRegister(target);
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            return;
        }
        SensorEventListener listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                float x = event.values[0], y = event.values[1], z = event.values[2];
                double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
                if (force > range[0] && target.isShown()) {
                    target.post(onShake);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor s, int accuracy) {
            }
        };
        listeners.put(target, listener);
        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void unRegister(View target) {
        SensorEventListener listener = listeners.remove(target);
        if (listener != null) {
            sensorManager.unregisterListener(listener);
        }
    }
}
