/*
 * Shows a live back-camera preview with a spirit-level overlay that is fed tilt angles computed
 * from the accelerometer. The camera is bound asynchronously: onCreate requests the camera
 * provider, and when it is ready the preview is bound to this activity's lifecycle, which also
 * provides the camera used by the torch button. Each accelerometer event is turned into two
 * angles: the tilt away from the screen normal, and the in-plane rotation corrected by the display
 * rotation. Both are rounded to whole degrees and passed to the overlay. The activity registers
 * itself for sensor events on resume and unregisters on pause.
 */
package com.lordavia.camerarange;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.lordavia.camerarange.view.SpiritLevel;
import com.lordavia.common.act.BaseActivity;

import logging.AppLogger;

import java.math.BigDecimal;
import java.util.concurrent.ExecutionException;

import app.distancemeter.api.DistanceSdk;

import core.RewardHelper;

import static java.lang.Math.PI;
import static java.lang.Math.acos;
import static java.lang.Math.sqrt;
import static java.math.RoundingMode.HALF_UP;

public class PaintingActivity extends BaseActivity implements SensorEventListener {
    public SpiritLevel paintingView;
    public PreviewView previewView;

    public Camera camera;
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    public SensorManager sensorManager;

    /**
     * Set only after a torch call was actually issued, so it stays unchanged while camera is still
     * null.
     */
    public boolean flashOn;

    public ImageView flashButton;
    public ImageView backButton;
    public Sensor rotationSensor;
    public boolean sensorIdle = true;

    /**
     * sensorIdle is true while this activity is not registered. onResume registers and clears
     * it; onPause unregisters and sets it. Calls must therefore alternate, starting from the
     * initial true.
     */
    private void toggleSensorListening() {
        if (sensorIdle) {
            sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
            sensorIdle = false;
        } else {
            sensorManager.unregisterListener(this);
            sensorIdle = true;
        }
    }

    /**
     * Uses a single preview use case on the back lens. The returned camera is kept because the
     * torch methods need its control.
     */
    public void bindCamera(ProcessCameraProvider cameraProvider) {
        Preview preview = new Preview.Builder().build();// 用于显示预览视图的用例
        CameraSelector cameraSelector = new CameraSelector.Builder() // 用于选择设备上的相机
                .requireLensFacing(CameraSelector.LENS_FACING_BACK) // 使用后置相机
                .build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview);
    }

    /**
     * 关闭闪光灯
     */
    public void turnOffFlash() {
        // camera exists only once the provider future has completed and bindCamera ran, so a flash
        // tap before that is ignored and flashOn keeps its old value.
        if (camera == null) {
            return;
        }
        camera.getCameraControl().enableTorch(false);
        setFlashOn(false);
    }

    /**
     * 判断闪光灯是否打开
     */
    public boolean isFlashOn() {
        return flashOn;
    }

    /**
     * Runs as the listener of cameraProviderFuture on the main executor, so the future has already
     * completed and get() does not wait.
     */
    public final void initCamera() {
        try {
            // 将生命周期绑定到所有者，用于在打开相机时提供相机信息，并用于配置相机用例。
            bindCamera(cameraProviderFuture.get());
        } catch (ExecutionException | InterruptedException e) {
        }
    }

    /**
     * 点击闪光灯
     */
    public final void onFlashClick(View view) {
        // Uses the stored flag rather than querying the camera, so each tap alternates on and off.
        if (isFlashOn()) {
            turnOffFlash();
        } else {
            turnOnFlash();
        }
    }

    public final void onBackClick(View view) {
        finish();
    }

    /**
     * 打开闪光灯
     */
    public void turnOnFlash() {
        if (camera == null) {
            return;
        }
        camera.getCameraControl().enableTorch(true);
        setFlashOn(true);
    }

    public void setFlashOn(boolean flashOn) {
        this.flashOn = flashOn;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_painting);

        // 非 VIP 时显示插屏
        if (!DistanceSdk.getScoreManager().isLoggedIn() || !DistanceSdk.getScoreManager().getUser().isVip()) {
            RewardHelper.showInterstitial();
        }

        // The listener is added to the future here, but it can only fire on the main thread after
        // onCreate returns, by which time previewView has been assigned.
        cameraProviderFuture = ProcessCameraProvider.getInstance(this); // 创建一个ProcessCameraProvider实例
        cameraProviderFuture.addListener(this::initCamera, // 该runnable将在主线程上执行。
                ContextCompat.getMainExecutor(this));
        previewView = findViewById(R.id.preview_view);
        paintingView = (SpiritLevel) findViewById(R.id.paintingview);
        //获取传感器管理者
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        //获取加速度传感器
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        //注册监听器
        sensorManager.registerListener(sensorListener, rotationSensor, SensorManager.SENSOR_DELAY_UI);
        flashButton = findViewById(R.id.flash);
        flashButton.setOnClickListener(this::onFlashClick);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this::onBackClick);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消注册
        sensorManager.unregisterListener(this);
        sensorManager.unregisterListener(sensorListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        toggleSensorListening();
    }

    @Override
    public void onResume() {
        super.onResume();
        toggleSensorListening();
    }

    /**
     * Registered once in onCreate at UI rate and removed only in onDestroy, so it is independent
     * of the pause/resume toggle that governs this activity's own listener.
     */
    public SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            sensorEvent.sensor.getType();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };


    @Override
    public void onSensorChanged(SensorEvent event) {
        //手机旋转的角度
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Copies the event array so later events do not change the stored reading. Events from
            // other sensor types keep the previous gravity.
            gravity = event.values.clone();
        }
        // lastValues refers to the same array as gravity; it is not a separate copy.
        lastValues = gravity;  //拿到最新值

        final float temX = lastValues[0];
        final float temY = lastValues[1];
        final float temZ = lastValues[2];

        // Magnitude of the acceleration vector. For example, a phone lying flat face up reads
        // about (0, 0, 9.8), which gives a norm of 9.8.
        double normOfG = sqrt(temX * temX + temY * temY + temZ * temZ);//重力的绝对大小
        //计算出重力和Z轴正向的角度，进而计算出与Y轴的角度。
        double aTemZ = temZ / normOfG;
        if (aTemZ > 1) aTemZ = 1.0;
        else if (aTemZ < -1) aTemZ = -1.0;
        else if (Double.isNaN(aTemZ)) aTemZ = 1.0; // a zero reading: no direction at all
        // Angle between gravity and the screen's Z axis. Flat face up gives acos(1) = 0, and
        // upright in portrait (0, 9.8, 0) gives acos(0) = π/2. A negative Y mirrors the angle into
        // the upper half-turn.
        double horizontal = acos(aTemZ);//加速度和z夹角
        if (temY < 0)
            horizontal = 2 * PI - horizontal;

        // Direction of gravity projected onto the screen plane, measured from the Y axis. For
        // example, (4.9, 4.9, z) gives argv ≈ 0.707 and arg = 45°. A negative X mirrors this to
        // 360° minus the angle, so arg covers the full turn.
        double argv = temY / sqrt(temX * temX + temY * temY);
        if (argv > 1) argv = 1;
        else if (argv < -1) argv = -1;
        else if (Double.isNaN(argv)) argv = 1; // lying flat: no direction in the screen's plane
        double arg = acos(argv);// X轴和 水平线夹角
        if (temX < 0)
            arg = 2 * PI - arg;
        // Display rotation 0..3 is subtracted at 90° each, and the result is not normalised. For
        // example, arg 30° with rotation 1 gives -60°. Values range from -270° up to 360°.
        // 减去屏幕旋转角度（每档 90°）
        double vertical = arg - getWindowManager().getDefaultDisplay().getRotation() * (PI / 2);

        // Folding values above 180 back into range keeps y within 0..180: 0 is face up, 90 is
        // upright and 180 is face down.
        float y = (float) Math.toDegrees(horizontal);
        y = y > 180 ? 360 - y : y;
        float x = (float) Math.toDegrees(vertical);
        AppLogger.log("tester rad2:" + Math.toDegrees(vertical));
        // BigDecimal with HALF_UP rounds to whole degrees, with halves going away from zero. For
        // example, 44.5 becomes 45 and -60.5 becomes -61. The same rounding is applied to the
        // values passed to setAngle.
        AppLogger.log("tester angle 1 : " + new BigDecimal(y).setScale(0, HALF_UP).floatValue());
        AppLogger.log("tester angle 2 : " + new BigDecimal(x).setScale(0, HALF_UP).floatValue());
        //传递最新的角度
        paintingView.setAngle(new BigDecimal(y).setScale(0, HALF_UP).floatValue(), new BigDecimal(x).setScale(0, HALF_UP).floatValue());
    }

    /**
     * Holds the latest accelerometer reading. The initial zero vector is only used if an event of
     * another type arrives first.
     */
    public float[] gravity = new float[3];
    public float[] magnetic = new float[3];
    public float[] rotationMatrix = new float[9];
    public float[] lastValues = new float[3];

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
