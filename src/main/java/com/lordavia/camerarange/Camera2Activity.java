/*
 * Measures distance, and then height, from how the phone is tilted, shown over a camera preview.
 * onSensorChanged turns accelerometer and magnetometer readings into an orientation. In distance
 * mode the roll and the target's height give a distance; in height mode the roll and
 * frozenDistance give a height; in both modes the pitch shifts the RectControlView2 overlay. A tap
 * on the photo button freezes the current distance and captures a picture, passing the shown value
 * to the controller. The capture callback stores a PictureInfo in the database and either offers
 * the height stage through Dialog_RequestHeight or ends the measurement. onConfirmRequested and
 * onCancelRequested switch tiltOnlyMode, and onHeightConfirmed changes the target height used by
 * every later reading.
 */
package com.lordavia.camerarange;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.camerarange.db.xddistance.PictureInfo;
import com.lordavia.camerarange.view.Dialog_RequestHeight;
import com.lordavia.camerarange.view.Dialog_camera2_change;
import com.lordavia.camerarange.view.RectControlView2;
import com.lordavia.common.MyApp;
import com.lordavia.common.act.BaseActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import account.UserSession;

import camera.CameraController;

import core.RewardHelper;

import dialog.LoadingDialog;

public class Camera2Activity extends BaseActivity implements SurfaceHolder.Callback, Dialog_RequestHeight.RequestHeightListener,
        RectControlView2.RectControlListener,
        SensorEventListener,
        Dialog_camera2_change.HeightConfirmListener
{

    private String savedValue = "-1";

    private TextView requestDistanceText;
    private TextView requestTitleText;
    private TextView measureResultText;
    private TextView distanceResultText;
    private SurfaceView surfaceView;
    private ImageButton takePhotoButton;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private RectControlView2 rectControlView;
    private boolean sensorIdle = true;
    /**
     * Copied from distance at the moment of the distance photo; the height formula in
     * onSensorChanged measures from it.
     */
    private double frozenDistance;
    /**
     * True while measuring distance, false while measuring height against frozenDistance.
     */
    private boolean tiltOnlyMode = true;
    private ImageButton helpButton;
    private CameraController cameraController;
    /**
     * Latest distance-mode result, in the same metres as the display.
     */
    private double distance;
    /**
     * Target height in centimetres: the formulas divide it by 100, so the default 170 becomes
     * 1.70.
     */
    private double targetHeight;
    private TextView targetManText;
    private LoadingDialog progressDialog;
    /**
     * Tracks whether the preview surface exists. initSurfaceView opens the camera only when it
     * does; otherwise surfaceCreated opens it.
     */
    private boolean surfaceReady;


    private float[] accelerometerValues = new float[3];//加速度传感器数值
    private float[] magnetometerValues = new float[3];//地磁传感器
    /**
     * getOrientation writes azimuth, pitch and roll here, in radians.
     */
    private float[] values = new float[3];//存放计算后的数据
    private float[] rotationMatrix = new float[9];//存放计算后的数据

    /**
     * Pitch in degrees, doubled and truncated, passed to the overlay as its offset.
     */
    private int pitch = 0;
    /**
     * Read from the intent's "type" extra; it selects the controller type and which RewardHelper
     * preparation runs.
     */
    private int cameraType = 0;
    private ImageButton flashButton;
    private ImageView backImage;

    @Override
    public void onHeightCaptured(final float distance, Bitmap bitmap) {

    }


    @Override
    public void onHeightConfirmed(int height) {
        // Takes effect at the next sensor event, which recomputes the displayed value from this
        // height.
        targetHeight = height;
        targetManText.setText("" + targetHeight);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        new StringBuilder().append(" screentest onConfigurationChanged newConfig orientation:").append(newConfig.orientation).append(",screenWidthDp:").append(newConfig.screenWidthDp).append(",screenHeightDp:").append(newConfig.screenHeightDp);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so these calls run first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera2);
        cameraController = CameraController.init(this);
        cameraController.setActivity(this);
        int type = cameraType = getIntent().getIntExtra("type", 0);
        cameraController.setType(type);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);//得到感应器管理
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // The height defaults to 170 cm when the intent has no "height_men" extra.
        targetHeight = getIntent().getIntExtra("height_men", 170);
        initView();
        initData();
        initListener();
        // Runs for users who are not logged in or not VIP; the || short-circuit means getUser() is
        // only reached when a user is logged in.
        if (!UserSession.getInstance().isLoggedIn() || !UserSession.getInstance().getUser().isVip()) {
            if (cameraType == 0) {
                RewardHelper.prepareForDefaultType();
            } else {
                RewardHelper.prepareForOtherType();
            }

        }
        // When no magnetometer is found, a dialog says so; its button only closes it, and a touch
        // outside does not close it.
        if (hasMagneticSensor().booleanValue() == false){
            Dialog dialog = new AlertDialog.Builder(this).setMessage(R.string.sorry_without_sensor)
                    .setPositiveButton(R.string.sorry_without_sensor_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Scans every sensor for one of type TYPE_MAGNETIC_FIELD and stops at the first match; the
     * result is returned as a boxed Boolean.
     */
    public Boolean hasMagneticSensor(){
        boolean flag = false;
        List<Sensor> allSensors;
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        allSensors = sensorManager.getSensorList(Sensor.TYPE_ALL); // 取得全部的感应器对象
        for (Sensor s : allSensors) {
            if (s.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    private void initData() {
        // Permissions are checked once, during onCreate.
        checkPermissions();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the array for the sensor that fired is replaced, with a copy; the other keeps its
        // last reading, and both start as zeros.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelerometerValues = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magnetometerValues = event.values.clone();
        }
        SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magnetometerValues);
        SensorManager.getOrientation(rotationMatrix, values);
        float roll = values[2];
        new StringBuilder().append(roll).append("");
        double result;
        if (tiltOnlyMode) {
            // Distance = height × |tan roll|. With 170 cm and a roll of 60°, that is 1.70 × 1.732
            // ≈ 2.94. The absolute value makes tilts to either side give the same result.
            result = targetHeight / 100.0D * Math.abs(Math.tan(roll));
            distance = result;

        } else {
            // The tangent is taken of the angle from horizontal (π/2 - |roll|). Below horizontal
            // it is subtracted from the height; above horizontal it is added. With 170 cm,
            // frozenDistance 2.0 and a roll of 60°, the result is 1.70 - 2.0 × tan 30° ≈ 0.55; with
            // a roll of 120° it is 1.70 + 1.15 ≈ 2.85. A negative roll mirrors these cases.
            if (roll < 0) {
                if ((roll > -Math.PI / 2D)) {
                    result = (targetHeight / 100.0D) - frozenDistance * Math.abs(Math.tan(Math.PI / 2D + roll));
                } else {
                    result = (targetHeight / 100.0D) + frozenDistance * Math.abs(Math.tan(-roll - Math.PI / 2D));
                }
            } else if (roll < Math.PI / 2D) {
                result = (targetHeight / 100.0D) - frozenDistance * Math.abs(Math.tan(Math.PI / 2D - roll));
            } else {
                result = (targetHeight / 100.0D) + frozenDistance * Math.abs(Math.tan(roll - Math.PI / 2D));
            }
        }
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.applyPattern("0.00");
        // Shown with two decimals in the default locale's format; this displayed string is also
        // what the photo button passes to the controller.
        distanceResultText.setText(decimalFormat.format(result) + "");
        // A pitch of -0.3 rad is about -17.19°, which doubles to -34.38 and truncates to -34.
        pitch = (int) ((float) Math.toDegrees(values[1]) * 2);
        if (rectControlView != null) {
            rectControlView.setPianyix(pitch);
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause each toggle once, so registration follows the visible lifetime as
        // long as the two calls alternate from the idle start.
        toggleSensors();
        initSurfaceView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters both sensors and releases the camera; onResume reopens it.
        toggleSensors();
        closeCamera();
    }

    private void toggleSensors() {
        if (sensorIdle) {
            // Both sensors share this listener, so unregisterListener(this) below removes both
            // together.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
            sensorIdle = false;
        } else {
            sensorManager.unregisterListener(this);
            sensorIdle = true;
        }
    }


    private void initView() {
        progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(false);
        requestDistanceText = (TextView) findViewById(R.id.tv_req_distance);
        requestTitleText = (TextView) findViewById(R.id.tv_req_title);
        distanceResultText = (TextView) findViewById(R.id.tv_result2);
        takePhotoButton = (ImageButton) findViewById(R.id.btn_takephoto2);
        surfaceView = (SurfaceView) findViewById(R.id.fl_bottom_view);
        rectControlView = (RectControlView2) findViewById(R.id.rect_camera2);
        targetManText = (TextView) findViewById(R.id.tv_target_man);
        // Shows the starting height, taken from the intent or the default.
        targetManText.setText("" + targetHeight);
        helpButton = findViewById(R.id.img_camera_help);
        flashButton = findViewById(R.id.img_camera_flash);

        // The captured-distance labels stay hidden until onConfirmRequested shows them for the
        // height stage.
        requestDistanceText.setVisibility(View.GONE);
        requestTitleText.setVisibility(View.GONE);
        measureResultText = findViewById(R.id.tv_measure_result);

        backImage = (ImageView)findViewById(R.id.iv_back) ;
    }

    private void initListener() {
        cameraController.setOnCaptureListener(new CameraController.OnCaptureListener() {
            @Override
            public void onCaptured(final PictureInfo pictureInfo, final boolean isResult) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The capture can finish after the activity is destroyed, and its views
                        // must not be touched then.
                        if (isDestroyed()) return;
                        takePhotoButton.setClickable(true);
                        takePhotoButton.setEnabled(true);

                        // Every capture is stored and reported as saved, whichever stage it came
                        // from.
                        savePictureInfo(pictureInfo);
                        Toast.makeText(Camera2Activity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                        // With isResult set, the measurement ends: the path is shown, the distance
                        // labels are hidden and tiltOnlyMode returns to distance.
                        if (isResult) {
                            Toast.makeText(Camera2Activity.this, getString(R.string.storage_road) + ": " + pictureInfo.getPath(), Toast.LENGTH_SHORT).show();
                            requestDistanceText.setVisibility(View.GONE);
                            requestTitleText.setVisibility(View.GONE);
                            measureResultText.setText(getString(R.string.measure_result1));
                            tiltOnlyMode = true;
                        } else {
                            // The distance is captured: offer the height stage.
                            new Dialog_RequestHeight().show(getFragmentManager(), "dialog_requestheight");
                        }
                    }
                });
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Camera2Activity.this, HelpActivity.class));
            }
        });
        flashButton.setOnClickListener(new View.OnClickListener() {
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
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until the capture callback re-enables it, so a second
                // tap cannot start another capture in the meantime. Without an open camera no
                // capture starts (the controller only shows save_fail), so it stays enabled.
                if (cameraController.camera != null) {
                    takePhotoButton.setClickable(false);
                    takePhotoButton.setEnabled(false);
                }

                // In distance mode the current value is frozen for the height stage and copied to
                // requestDistanceText. For example, a shown 2.94 puts the unrounded distance into
                // frozenDistance and the text 2.94 into the label.
                if (tiltOnlyMode) {
                    frozenDistance = distance;
                    requestDistanceText.setText(distanceResultText.getText());
                    try {
                        cameraController.takePicture(distanceResultText.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // No capture started, so no callback comes to enable the button again.
                        takePhotoButton.setClickable(true);
                        takePhotoButton.setEnabled(true);
                    }
                } else {
                    try {
                        // In height mode the displayed height is passed to takeResultPicture
                        // instead.
                        cameraController.takeResultPicture(distanceResultText.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // No capture started, so no callback comes to enable the button again.
                        takePhotoButton.setClickable(true);
                        takePhotoButton.setEnabled(true);
                    }
                }
            }
        });
        targetManText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the height editing dialog; this activity implements its
                // HeightConfirmListener.
                Dialog_camera2_change fragment = new Dialog_camera2_change();
                fragment.show(getFragmentManager(), "camera2_dialog");
            }
        });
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

    private void savePictureInfo(PictureInfo picInfo) {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("");
        stringBuilder.append(picInfo.getPath());
        stringBuilder.append(" / ");
        stringBuilder.append(picInfo.getDistance());
        stringBuilder.append(" / ");
        stringBuilder.append(picInfo.getTime());
        // The insert runs on a new thread so the database write stays off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long id = MyApp.getDaoSession().getPictureInfoDao().insert(picInfo);
                new StringBuilder().append(id).append("pictureinfo图片插入到DB");
            }
        }).start();
    }


    /**
     * Starts the height stage: the captured-distance labels are shown, and from the next sensor
     * event onSensorChanged computes height from frozenDistance.
     */
    @Override
    public void onConfirmRequested() {
        requestDistanceText.setVisibility(View.VISIBLE);
        requestTitleText.setVisibility(View.VISIBLE);
        measureResultText.setText(getString(R.string.measure_result2));
        tiltOnlyMode = false;
    }

    @Override
    public void onCancelRequested() {
        // Cancelling keeps distance mode, so the next photo is again a distance capture.
        tiltOnlyMode = true;
    }


    private void initSurfaceView() {
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface exists, the camera opens now; otherwise this activity registers for the
        // holder callbacks and surfaceCreated opens it.
        if (surfaceReady) {
            openCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    private void closeCamera() {
        CameraController.getInstance().stopPreview();
        CameraController.getInstance().closeCamera();
    }

    /**
     * Any exception from open is swallowed, which leaves the screen without a preview.
     */
    private void openCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraController.getInstance().open(surfaceHolder);
        } catch (Exception exception) {

        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        new StringBuilder().append(" screentest surfaceCreated hasSurface:").append(surfaceReady);
        // The flag stops a repeated creation callback from opening the camera twice.
        if (!surfaceReady) {
            surfaceReady = true;
            openCamera(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        new StringBuilder().append(" screentest surfaceChanged i:").append(format).append(" , i1:").append(width).append(" , i2:").append(height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Closing before clearing the flag means the next initSurfaceView waits for a fresh
        // surface.
        closeCamera();
        surfaceReady = false;
        new StringBuilder().append(" screentest surfaceDestroyed surfaceHolder:").append(surfaceHolder);
    }

    private void checkPermissions() {
        // checkSelfPermission and requestPermissions are Activity methods available from API 23.
        List list = Arrays.asList(new String[]{"android.permission.CAMERA", "android.permission.READ_PHONE_STATE","android.permission.WRITE_EXTERNAL_STORAGE"});
        List deniedPermissions = new ArrayList();

        Iterator iterator = list.iterator();

        while(iterator.hasNext()) {
            String s = (String)iterator.next();
            // Only permissions not yet granted are collected. They are requested under request
            // code 2.
            if(checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(s);
            }
        }

        // Nothing is requested when all three permissions are already granted.
        if(deniedPermissions.size() != 0) {
            String[] strings = new String[deniedPermissions.size()];
            deniedPermissions.toArray(strings);
            requestPermissions(strings, 2);

        }
    }

}
