/*
 * Measures a target's distance or height from the live camera preview by combining a known value
 * the user enters with the ruler height that RectControlView reports, and recomputes the readout
 * on every accelerometer or magnetometer event. onCreate reads the mode and known value from the
 * intent, wires views and listeners, and spends one free measurement. onResume and onPause pair
 * sensor registration with camera open and release through the CameraController singleton, and
 * preview waits for the SurfaceHolder callback when the surface does not exist yet. Captures come
 * back through OnCaptureListener, are stored on a background thread and announced by
 * messageHandler.
 */
package com.lordavia.camerarange;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.camerarange.db.xddistance.PictureInfo;
import com.lordavia.camerarange.view.Dialog_camera_change;
import com.lordavia.camerarange.view.RectControlView;
import com.lordavia.common.MyApp;
import com.lordavia.common.act.BaseActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import camera.CameraController;

import util.PrefUtil;

import dialog.HintDialog;

/**
 * 相机测量界面
 *
 */
public class CameraActivity extends BaseActivity  implements RectControlView.OnRulerChangedListener,SensorEventListener,Dialog_camera_change.MeasureConfirmListener, SurfaceHolder.Callback {
    /**
     * Filled in onCreate; getDefaultSensor returns null on a device without that sensor type.
     */
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public Sensor magnetometer;
    /**
     * Latest raw readings, each replaced by a copy of the event values; the sensor that did not
     * fire keeps its previous array.
     */
    public float[] accelerometerReading = new float[3];
    public float[] magnetometerReading = new float[3];
    /**
     * A 3x3 rotation matrix written by getRotationMatrix, and the azimuth, pitch and roll in
     * radians written by getOrientation.
     */
    public float[] rotationMatrix = new float[9];
    public float[] orientationAngles = new float[3];
    public SurfaceView surfaceView;
    public ImageButton flashButton;
    public HintDialog helpDialog;
    public ImageButton helpButton;
    public TextView resultView,titleView,targetView;
    public ImageButton takePhotoButton;

    /**
     * Both targets start equal to the intent's value and change together in onMeasureConfirmed;
     * rulerHeight stays 0 until RectControlView first reports.
     */
    public float targetHeight = -1, rulerHeight,targetDistance = -1;
    public float targetValue;
    /**
     * Hold the last readout formatted to two decimals; the text shown in resultView is also passed
     * to takePicture as the photo's label.
     */
    public String heightResult = "-1", distanceResult = "-1";
    /**
     * sensorIdle is true when the listeners are not registered, so the next toggleSensors
     * call registers them.
     */
    public boolean surfaceReady, sensorIdle = true , isdistance = true;
    public CameraController cameraController;
    public RectControlView rectControlView;
    /**
     * pitch is twice the device pitch in degrees; factor is a calibration value whose default is
     * 34.
     */
    public int pitch = 0, factor,distanceFlag;
    /**
     * Created during construction on the main thread, so it binds to the main Looper; message 0
     * shows a toast with the saved picture path in msg.obj.
     */
    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(CameraActivity.this, getString(R.string.storage_road) + ": " + msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;

            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onRulerChanged(float rulerHeight, Bitmap rulerBitmap) {
        // Only the height feeds the formulas in onSensorChanged; the bitmap is not kept.
        this.rulerHeight = rulerHeight;
    }

    @Override
    public void onCreate(Bundle state) {
        // Window features must be requested before content is added, so these run before
        // super.onCreate and setContentView; the screen stays on while measuring.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(state);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        setContentView(R.layout.activity_camera);

        // With no extras the screen starts in distance mode with a known value of 2 and flag 0.
        isdistance = getIntent().getBooleanExtra("isdistance",true);
        targetValue = getIntent().getFloatExtra("float_progress",2);
        distanceFlag = getIntent().getIntExtra("distance_flag",0);
        targetHeight = targetValue;
        targetDistance = targetValue;
        // init creates the shared controller; later calls reach it through getInstance.
        cameraController = CameraController.init(this);
        cameraController.setActivity(this);
        initViews();
        // Also requests any camera, phone-state or storage permission not yet granted.
        loadFactor();
        setupListeners();

//        剩余免费测量次数减一，默认3次
        SharedPreferences sp = getSharedPreferences("measurements_number", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        int i = sp.getInt("number", 3);
        i = i > 0 ? i - 1 : i;
        edit.putInt("number", i);
        edit.commit();
        // The message only informs; its button has an empty handler, so pressing it just dismisses
        // the dialog.
        if (!hasMagnetometer()){
            Dialog myDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.sorry_without_sensor)//设置对话框显示的内容
                    .setPositiveButton(R.string.sorry_without_sensor_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .create();
            myDialog.setCanceledOnTouchOutside(false);
            myDialog.show();
        }
    }

    /**
     * 判断有没有磁力计传感器
     */
    public Boolean hasMagnetometer() {

            // Scans every sensor and returns true at the first magnetic field sensor found.
            SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> sensors=sm.getSensorList(Sensor.TYPE_ALL);

            for (Sensor sensor:sensors){
                if (sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD){
                    return true;
                }
            }
            return false;
    }


    @Override
    public void onPause() {
        super.onPause();
        // The sensor toggle relies on onResume and onPause alternating: the first onResume
        // registers, each onPause unregisters.
        toggleSensors();
        releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        toggleSensors();
        setupSurface();
    }

    private void initViews() {
        surfaceView = (SurfaceView) this.findViewById(R.id.surface_distance);
        helpDialog = new HintDialog(this);
        helpButton = ( ImageButton ) findViewById(R.id.img_camera_helplong);
        resultView = (TextView) findViewById(R.id.tv_result);
        targetView = ( TextView ) findViewById(R.id.tv_target);
        titleView = ( TextView ) findViewById(R.id.tv_title);
        takePhotoButton = ( ImageButton ) findViewById(R.id.btn_takephoto);
        titleView.setAlpha(0.7f);
        targetView.setAlpha(0.7f);
        targetView.setText(targetValue + "");
        // In distance mode the user supplies the target's height and the readout is a distance;
        // otherwise the reverse.
        if (isdistance){
            titleView.setText(R.string.targerheight);
        }else
        {
            titleView.setText(R.string.targerdistance);
        }
        rectControlView = ( RectControlView ) findViewById(R.id.rect_camera);
        flashButton = ( ImageButton ) findViewById(R.id.img_camera_flash);
    }

    /**
     * Flips between registering both listeners and removing them; the state is only right while
     * calls strictly alternate.
     */
    private void toggleSensors() {
        if (sensorIdle) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
            sensorIdle = false;
        } else {
            sensorManager.unregisterListener(this);
            sensorIdle = true;
        }
    }

    /**
     * The DAO insert runs on a new thread so the database write stays off the UI thread.
     */
    private void insertPictureInfo(final PictureInfo pictureInfo) {
        StringBuilder ss = new StringBuilder();
        ss.append("" + pictureInfo.getPath() + " / " + pictureInfo.getDistance() + " / " + pictureInfo.getTime());
        new Thread(new Runnable() {
            @Override
            public void run() {
                long res = MyApp.getDaoSession().getPictureInfoDao().insert(pictureInfo);

                StringBuilder ss = new StringBuilder();
                ss.append("" + res + "pictureinfo图片插入到DB");
            }
        }).start();
    }

    /**
     * On the first resume the surface is not ready, so preview is deferred to surfaceCreated;
     * after later resumes, if the surface still exists, the camera is opened at once.
     */
    private void setupSurface() {
        SurfaceHolder holder = surfaceView.getHolder();
        if (surfaceReady) {
            startPreview(holder);
        } else {
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

    }
    /**
     * Any exception from open is dropped here, leaving the screen without a preview.
     */
    private void startPreview(SurfaceHolder holder) {
        try {
            CameraController.getInstance().open(holder);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the calibration factor from preferences with default 34, then checks permissions, so
     * the check runs once from onCreate.
     */
    public final void loadFactor() {
        if (distanceFlag == 1){
            factor = PrefUtil.getInt("factor", 34);
        }else{
            factor = PrefUtil.getInt("factor", 34);
        }
        //检查应用权限
        checkPermissions();
    }

    private void checkPermissions() {
        // Only permissions not yet granted are requested, together under request code 1; when all
        // are granted nothing is requested.
        List<String> permissions = Arrays.asList(
                CAMERA, READ_PHONE_STATE,
                WRITE_EXTERNAL_STORAGE
        );
        List<String> list = new ArrayList<>();
        for (String permission : permissions)
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                list.add(permission);

        if (list.size() != 0) {
            String[] requestPermissions = new String[list.size()];
            list.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1);
        }
    }

    public final void setupListeners() {
        // onCaptured may arrive on another thread, so the work is posted to the UI thread and
        // skipped once the activity is destroyed, before views are touched.
        cameraController.setOnCaptureListener(new CameraController.OnCaptureListener() {
            @Override
            public void onCaptured(final PictureInfo pictureInfo, final boolean isResult) {
                CameraActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroyed()) {
                            takePhotoButton.setClickable(true);
                            insertPictureInfo(pictureInfo);
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = pictureInfo.getPath();
                            messageHandler.sendMessage(msg);
                        }
                    }
                });
            }
        });
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks repeat taps until onCaptured makes the button clickable again. Without an
                // open camera no capture starts (the controller only shows save_fail).
                if (cameraController.camera != null) {
                    takePhotoButton.setClickable(false);
                }

                try {
                    cameraController.takePicture( resultView.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    // No capture started, so onCaptured will not make the button clickable again.
                    takePhotoButton.setClickable(true);
                }


            }
        });
        // Stores the current mode under isdistance before opening the dialog, whose confirmation
        // returns through onMeasureConfirmed.
        targetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefUtil.putBoolean("isdistance", isdistance);
                Dialog_camera_change  dialog_camera_change = new Dialog_camera_change();
                // 显示dialog
                dialog_camera_change.show(CameraActivity.this.getFragmentManager(), "dialog_camera");
            }
        });

        helpButton.setOnClickListener( view -> {
            helpDialog.show();
        });

        // Toggles the flash according to the state the controller reports.
        flashButton.setOnClickListener(view -> {
            if (cameraController.isFlashOn()) {
                cameraController.turnOffFlash();
            } else {
                cameraController.turnOnFlash();
            }
        });
    }
    // Called when sensor values change
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            accelerometerReading = event.values.clone();
        else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magnetometerReading = event.values.clone();
        }
        // The inclination matrix is not needed, so null is passed.
        SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerReading, magnetometerReading);
        SensorManager.getOrientation(rotationMatrix, orientationAngles);

        // Converts the pitch from radians and doubles it, truncating to int: 0.5236 rad is 30
        // degrees, giving 60.
        pitch = (int) ((float) Math.toDegrees(orientationAngles[1]) * 2);
        if (rectControlView != null)
            rectControlView.setPianyix(pitch);

        //更新数值
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Horizontal pixels per metre from dots per inch: a 400 dpi screen gives 400 / 0.0254,
        // about 15748.
        double pixelsPerMetre = dm.xdpi / 0.0254;

        // The default factor 34 gives 11; any factor of 23 or below is clamped to 1, so the
        // divisor is never zero or negative.
        int difFac = factor - 23;

        if (difFac <= 0) {
            difFac = 1;
        }
        if (isdistance) {
            // Example: targetHeight 2, difFac 11, rulerHeight 300 px, pixelsPerMetre 15748 gives
            // (2/11/300)*15748, which is 9.54.
            double uiDistanceAsFloat = ((targetHeight / difFac) / rulerHeight) * pixelsPerMetre;
            // The pattern 0.00 keeps two decimals, so 9.5397 becomes 9.54.
            DecimalFormat df = new DecimalFormat();
            String style = "0.00";//定义要显示的数字的格式
            df.applyPattern(style);// 将格式应用于格式化器
            heightResult = (df.format(uiDistanceAsFloat));
            resultView.setText(heightResult);

        } else {

            // Example: targetDistance 2, difFac 11, rulerHeight 300, pixelsPerMetre 15748 gives
            // 2*11*300/15748, which is 0.42.
            double uiHeightAsFloat = (targetDistance * difFac * rulerHeight) / pixelsPerMetre;
            DecimalFormat df = new DecimalFormat();
            String style = "0.00";//定义要显示的数字的格式
            df.applyPattern(style);// 将格式应用于格式化器
            distanceResult = (df.format(uiHeightAsFloat));
            resultView.setText(distanceResult);

        }

    }

    /**
     * Accuracy changes are ignored; every reading is used as delivered.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onMeasureConfirmed( boolean isdistance ,float progress) {
        // One value serves both targets; the mode alone decides which formula in onSensorChanged
        // uses it.
        targetHeight = progress;
        targetDistance = progress;
        this.isdistance = isdistance;
        targetValue = progress;
        targetView.setText( progress +"");
        if (isdistance) {
            titleView.setText(R.string.targerheight);
        }else
        {
            titleView.setText(R.string.targerdistance);
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera only once per created surface, when surfaceReady is still false.
        if (!surfaceReady) {
            surfaceReady = true;
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases the camera and clears the flag so the next setupSurface waits for a new
        // surfaceCreated.
        releaseCamera();
        surfaceReady = false;
    }

    private void releaseCamera() {
        // Preview is stopped before the camera is closed.
        CameraController.getInstance().stopPreview();
        CameraController.getInstance().closeCamera();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
