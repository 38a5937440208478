/*
 * Shows a camera preview with an angle overlay and keeps the overlay's readout turned to match how
 * the device is held. The AngleView reports angle strings through onAngleChanged, which writes
 * them to the result text. Accelerometer events in onSensorChanged compute a rotation in degrees
 * that is applied to both the readout and that text. Two toggle switches drive the camera: the
 * open switch starts or closes the preview, and unchecking the lock switch freezes it.
 * angletakephoto either captures a live picture, pausing the accelerometer until the capture
 * callback restarts it, or saves the frozen frame. sensorIdle and isTaking carry that state
 * between the calls, and surfaceIsCreated decides whether the camera opens at once or waits for
 * surfaceCreated.
 */
package com.lordavia.camerarange;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.camerarange.db.xddistance.PictureInfo;
import com.lordavia.camerarange.view.AngleView;
import com.lordavia.camerarange.view.ToggleImageButton;
import com.lordavia.common.act.BaseActivity;

import java.io.IOException;

import camera.AngleCameraController;

public class AngleMeasureActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, SurfaceHolder.Callback,SensorEventListener,AngleView.AngleListener {

    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; initSurfaceView reads it to either
     * open the camera on the existing surface or register for the callback that will open it.
     */
    private boolean surfaceIsCreated;
    private TextView resultAngleText;
    private ToggleImageButton openSwitch;
    private ToggleImageButton lockSwitch;
    private SurfaceView surfaceView;
    private AngleView angleView;
    private AngleCameraController cameraController;

    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * True while the accelerometer is unregistered. toggleSensor flips the registration and this
     * flag together, so callers test the flag first to make sure a toggle moves in the direction
     * they want.
     */
    private boolean sensorIdle = true;
    private ImageButton takePhotoButton;
    /**
     * Set by angletakephoto and cleared by the capture callback or by onPause; while it is set,
     * further taps are ignored.
     */
    private boolean isTaking = false;
    /**
     * True while the lock switch is unchecked; angletakephoto then saves the frozen frame instead
     * of taking a new picture.
     */
    private boolean frozen = false;
    private ImageButton flashBtn;
    private ViewGroup rootView;
    private ImageView backImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);//得到感应器管理
        setContentView(R.layout.activity_angle_measure);
        // The rest of the activity reaches the controller both through this field and through
        // AngleCameraController.getInstance().
        cameraController = AngleCameraController.init(getApplication());
        cameraController.setActivity(this);
        surfaceIsCreated = false;
        // Only the accelerometer is registered; onSensorChanged reads nothing else.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // initView must run first, because initListener attaches listeners to the views it looks
        // up.
        initView();
        initListener();
        SharedPreferences sharedPreferences = getSharedPreferences("measurements_number", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int number = sharedPreferences.getInt("number", 3);

    }

    private void initListener() {
        openSwitch.setOnCheckedChangeListener(this);
        lockSwitch.setOnCheckedChangeListener(this);
        angleView.setListener(this);

        // The callback posts its work to the UI thread before it touches the toast, the isTaking
        // flag and the sensor registration.
        cameraController.setOnCaptureListener(new AngleCameraController.OnCaptureListener() {
            @Override
            public void onCaptured(final PictureInfo pictureInfo, final boolean isSuccess) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isTaking = false;
                        // angletakephoto stopped the accelerometer for a live shot; start it again.
                        if (sensorIdle) {
                            toggleSensor();
                        }
                        if (isSuccess) {
                            Toast.makeText(AngleMeasureActivity.this,getString(R.string.save_success),Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AngleMeasureActivity.this,getString(R.string.save_fail),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        flashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlash(v);
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick(v);
            }
        });
    }

    private void initView() {
        resultAngleText = findViewById(R.id.tv_result_angle);
        openSwitch = findViewById(R.id.camera_swicth_open);
        lockSwitch = findViewById(R.id.camera_swicth_lock);
        // Both switches are checked here, before initListener attaches the listener, so no
        // onCheckedChanged runs; the camera is first opened by onResume through initSurfaceView.
        openSwitch.setChecked(true);
        lockSwitch.setChecked(true);
        surfaceView = findViewById(R.id.surface);
        angleView = findViewById(R.id.angle);
        takePhotoButton = (ImageButton) findViewById(R.id.mbtn_takephoto_angle);
        flashBtn = findViewById(R.id.img_camera_flash);
        rootView = findViewById(R.id.activity_angle_measure);
        backImage = (ImageView)findViewById(R.id.iv_back) ;
    }

    private void toggleFlash(View view) {
        if (cameraController.isFlashOn()) {
            cameraController.turnOffFlash();
        } else {
            cameraController.turnOnFlash();
        }
    }

    private void onBackClick(View view) {
        finish();
    }


    @Override
    public void onAngleChanged(String angle) {
        // The AngleView supplies the number as text; only a space and a degree sign are added.
        resultAngleText.setText(angle+" °");
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // One listener serves both switches, so the view id selects the handler.
        if (compoundButton.getId() == R.id.camera_swicth_open) {
            openCamera(isChecked);
        } else if (compoundButton.getId() == R.id.camera_swicth_lock) {
            onLockChanged(isChecked);
        }
    }

    /**
     * Turning the camera on also checks the lock switch. Its listener then runs
     * onLockChanged(true), whose setChecked(true) on this switch fires nothing because the switch
     * is already checked.
     */
    private void openCamera(boolean open) {
        if (open) {
            if (surfaceView != null) {
                surfaceView.setVisibility(View.VISIBLE);
            }
            lockSwitch.setChecked(true);

            takePhotoButton.setVisibility(View.VISIBLE);
            lockSwitch.setVisibility(View.VISIBLE);
            flashBtn.setVisibility(View.VISIBLE);
            // Opens the camera directly if the surface already exists, otherwise waits for
            // surfaceCreated.
            initSurfaceView();
        } else {
            if (surfaceView != null) {
                surfaceView.setVisibility(View.INVISIBLE);
            }
            takePhotoButton.setVisibility(View.GONE);
            lockSwitch.setVisibility(View.GONE);
            flashBtn.setVisibility(View.GONE);
            closeCamera();
        }
    }

    private void onLockChanged(boolean isLock) {
        if (isLock) {
            // Unlocking returns to live preview: the frozen flag is cleared so the next photo is a
            // fresh capture, and the camera is reopened through initSurfaceView.
            frozen = false;
            if (surfaceView != null) {
                surfaceView.setVisibility(View.VISIBLE);
            }
            // If the open switch was off, this fires openCamera(true), which shows the other
            // controls and also calls initSurfaceView.
            openSwitch.setChecked(true);
            takePhotoButton.setVisibility(View.VISIBLE);
            flashBtn.setVisibility(View.VISIBLE);
            initSurfaceView();
        } else {
            // The photo button stays visible, so a frozen frame can still be saved through
            // angletakephoto; the flash button is hidden while frozen.
            frozen = true;
            flashBtn.setVisibility(View.GONE);
            AngleCameraController.getInstance().freezePreview();
        }
    }

    private void initSurfaceView() {
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // Once the surface exists the camera can be opened straight away; before that, this
        // activity registers as the holder callback and surfaceCreated opens it.
        if (surfaceIsCreated) {
            startPreview(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    private void closeCamera() {
        // The preview is stopped before the camera is closed.
        AngleCameraController.getInstance().stopPreview();
        AngleCameraController.getInstance().closeCamera();
    }

    /**
     * Opens the camera on the given holder. An IOException or RuntimeException is swallowed,
     * which leaves the screen without a preview.
     */
    private void startPreview(SurfaceHolder surfaceHolder) {
        try {
            AngleCameraController.getInstance().open(surfaceHolder);
        } catch (IOException | RuntimeException e) {
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag keeps a repeated creation callback from opening the camera a second time.
        if (!surfaceIsCreated) {
            surfaceIsCreated = true;
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next initSurfaceView wait for a new surface instead of
        // opening on a destroyed one.
        closeCamera();
        surfaceIsCreated = false;
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {


    }

    /**
     * Replaced by a copy of each accelerometer event's values; it starts as zeros.
     */
    private  float[] accelerometerValues=new float[3];//加速度传感器数值
    private  float[] magneticValues=new float[3];//地磁传感器
    private  float[] values=new float[9];//存放计算后的数据
    /**
     * After the first event this refers to the same array as accelerometerValues.
     */
    private float[] lastAccelValues=new float[3];
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // 注意event.values千万不能直接赋给accelerometerValues，
            // 因为这样实际上是把accelerometerValues的地址指向了event.values
            accelerometerValues = event.values.clone();
        }
        lastAccelValues=accelerometerValues;
        // Cosine of the angle between the device's y axis and gravity projected onto the screen
        // plane: y / √(x² + y²). Upright portrait with x = 0, y = 9.8 gives 1, so rot = 0. On its
        // side with x = 9.8, y = 0 it gives 0, so rot = π/2 (90°).
        double cos =lastAccelValues[1]/ Math.sqrt(lastAccelValues[0]*lastAccelValues[0] + lastAccelValues[1]*lastAccelValues[1])  ;
        // Float rounding can push the ratio just past ±1, where acos would return NaN.
        if(cos>1)
        {
            cos=1;
        }else if(cos<-1)
        {
            cos=-1;
        }else if(Double.isNaN(cos))
        {
            cos=1; // lying flat: no direction in the screen's plane
        }
        double rot = Math.acos(cos) ;
        // acos covers only 0 to π, so a negative x selects the other half turn. For example, x =
        // -9.8, y = 0 gives acos(0) = π/2 and rot = 3π/2 (270°).
        if(lastAccelValues[0] < 0.0f)
        {
            rot = 2*Math.PI - rot;
        }
        // getRotation returns 0 to 3 for quarter turns of the display, so each quarter turn is
        // taken off as π/2; with rotation 1, a reading of 90° becomes 0°.
        rot=rot-getWindowManager().getDefaultDisplay().getRotation()* Math.PI / 2f;

        // The readout and the result text get the same angle, so they turn together.
        angleView.setReadoutRotation((float) Math.toDegrees(rot));
        resultAngleText.setRotation((float)Math.toDegrees(rot));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the accelerometer unless a capture callback has already done so.
        if (sensorIdle) {
            toggleSensor();
        }
        initSurfaceView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // During a live photo the accelerometer is already unregistered; a plain toggle here
        // would register it for the background.
        if (!sensorIdle) {
            toggleSensor();
        }
        // closeCamera drops a capture still under way, whose callback then never clears isTaking.
        isTaking = false;
        // The camera is released while paused; onResume reopens it through initSurfaceView.
        closeCamera();
    }

    @Override
    public void onDestroy() {
        // Only the preview is stopped here; the camera is closed in onPause and surfaceDestroyed.
        AngleCameraController.getInstance().stopPreview();
        super.onDestroy();
    }
    /**
     * 公共方法：拍照
     */
    public void angletakephoto(View view) {
        // Taps while a capture is in progress are dropped.
        if (isTaking) return;
        // Set before the call: the frozen frame is saved, and reported, at once.
        isTaking = true;
        if (!frozen) {
            // Unregisters the accelerometer, so onSensorChanged stops turning the readout until
            // the capture callback registers it again.
            toggleSensor();
            cameraController.takePicture(angleView);
        } else {
            // In frozen mode no new picture is taken; the controller saves the frozen frame
            // together with the overlay view.
            AngleCameraController.getInstance().saveFrozenPicture(angleView);
        }
    }

    private void toggleSensor() {
        // Registers at SENSOR_DELAY_NORMAL, the platform's default delivery rate.
        if (sensorIdle) {
            sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
            sensorIdle = false;
        } else {
            // unregisterListener(this) removes every sensor this activity listens to, which here
            // is only the accelerometer.
            sensorManager.unregisterListener(this);
            sensorIdle = true;
        }

    }
}
