package com.lordavia.camerarange;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;

import com.lordavia.camerarange.view.SpiritLevel;
import com.lordavia.common.act.BaseActivity;

/**
 * Bubble level. The accelerometer gives SpiritLevel the tilt from lying flat (0..180) and the turn
 * within the screen's plane (from the top edge, less the display's rotation), worked out as
 * PaintingActivity does for the picture-hanging level.
 */
public class SpiritLevelActivity extends BaseActivity implements SensorEventListener {
    public SpiritLevel spiritLevel;
    public SensorManager sensorManager;
    public Sensor accelerometer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spirit_level);
        spiritLevel = (SpiritLevel) findViewById(R.id.spirit_level);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public void onResume() {
        super.onResume();
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double gravity = Math.sqrt(x * x + y * y + z * z);
        double inPlane = Math.sqrt(x * x + y * y);
        if (gravity == 0) {
            return;
        }
        // angle between gravity and the screen's normal
        double horizontal = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, z / gravity))));
        // direction of gravity in the screen's plane, from +y, 0..360 by the sign of x
        double vertical = inPlane == 0 ? 0 : Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, y / inPlane))));
        if (x < 0) {
            vertical = 360 - vertical;
        }
        vertical -= getWindowManager().getDefaultDisplay().getRotation() * 90;
        spiritLevel.setAngle(Math.round(horizontal), Math.round(vertical));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
