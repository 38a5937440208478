/*
 * Camera screen built on CameraX. onCreate wires the buttons and gets the camera provider in the
 * background, and once it is ready the back camera is bound to the activity lifecycle with
 * preview, frame analysis and still capture. A capture writes to a new file, then opens
 * ImageCropActivity with a FileProvider uri; a gallery pick, after the media or storage permission
 * checks, opens the same screen with the picked uri. The "TYPE" intent extra is forwarded to the
 * crop screen. Torch state lives in torchOn and is switched off on every resume.
 */
package com.lordavia.camerarange;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.common.util.concurrent.ListenableFuture;
import com.lordavia.common.act.BaseActivity;

import logging.AppLogger;

import java.io.File;
import java.util.concurrent.ExecutionException;

import permission.PermissionHelper;
import storage.CropFileManager;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AiCameraActivity extends BaseActivity implements View.OnClickListener{
    private Preview preview;
    private ImageCapture imageCapture;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private PreviewView previewView;
    private ImageView backButton, flashButton, takePhotoButton, confirmButton,resetButton;
    private TextView albumTextView;
    private File photoFile;
    private ImageView albumPhotoView;
    /**
     * torchOn mirrors the last torch request; photoTaken is true once a capture has been saved,
     * and then photoFile and photoPath point to that capture.
     */
    private boolean torchOn, photoTaken;
    private String photoPath;
    private ProcessCameraProvider cameraProvider;
    private Camera camera;
    private boolean capturing;
    /**
     * Read from the "TYPE" extra; it is null when the extra is absent and is passed on as is.
     */
    private String cameraType;
    private CameraSelector cameraSelector;
    /**
     * Sets the same values the field defaults already give.
     */
    public AiCameraActivity() {
        this.photoTaken = false;
        this.capturing = false;
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private void bindCamera(ProcessCameraProvider cameraProvider) {
        final CameraControl cameraControl;
        cameraProvider.unbindAll();
        this.preview = new Preview.Builder().build();
        this.cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();
        this.preview.setSurfaceProvider(this.previewView.getSurfaceProvider());
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().build();
        // Frames are delivered on the main thread; each one must be closed, or ImageAnalysis stops
        // delivering new frames.
        imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(this), AiCameraActivity::logFrame);
        this.imageCapture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build();
        this.camera = cameraProvider.bindToLifecycle(this, this.cameraSelector, this.imageCapture, imageAnalysis, this.preview);
        cameraControl = this.camera.getCameraControl();

        // tap on the preview to focus and meter at that point
        this.previewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                PreviewView previewView = AiCameraActivity.this.previewView;
                // Turns the touch coordinates into a metering point in preview space, so focus
                // lands where the user tapped.
                FocusMeteringAction focusMeteringAction = new FocusMeteringAction.Builder(previewView.getMeteringPointFactory().createPoint(event.getX(), event.getY())).build();
                cameraControl.startFocusAndMetering(focusMeteringAction);
                // Returning false leaves the touch event unconsumed.
                return false;

            }
        });
    }

    /**
     * Static so it can serve as a method reference analyzer; it logs the frame timestamp and
     * releases the frame.
     */
    static public void logFrame(ImageProxy image) {
        ImageInfo imageInfo = image.getImageInfo();
        AppLogger.debug("" + imageInfo.getTimestamp());
        image.close();
    }


    /**
     * Every clickable control is routed to this activity's onClick.
     */
    private void init() {
        this.previewView = (PreviewView) findViewById(R.id.previewView);
        this.backButton = (ImageView) findViewById(R.id.iv_back);
        this.flashButton = (ImageView) findViewById(R.id.iv_flash);
        this.takePhotoButton = (ImageView) findViewById(R.id.iv_takephoto);
        this.albumTextView = (TextView) findViewById(R.id.photo_album);
        this.confirmButton = (ImageView) findViewById(R.id.iv_photo_yes);
        this.resetButton = (ImageView) findViewById(R.id.iv_photo_reset);
        this.albumPhotoView = (ImageView) findViewById(R.id.iv_album_photo);

        backButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        albumTextView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }

    /**
     * Does nothing until a camera is bound; otherwise it updates the icon, the torch and the flag
     * together.
     */
    public void turnOffFlash() {
        if (this.camera == null) {
            return;
        }
        this.flashButton.setImageResource(R.drawable.flash_off);
        this.camera.getCameraControl().enableTorch(false);
        setTorchOn(false);
    }

    /**
     * The listener runs on the main executor after the provider future completes, which is when
     * binding can proceed.
     */
    public final void initCameraProvider() {
        this.cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        this.cameraProviderFuture.addListener(new Runnable() {
            @Override
            public final void run() {
                AiCameraActivity.this.bindCameraWhenReady();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    public boolean isTorchOn() {
        return this.torchOn;
    }

    /**
     * The future is already complete when the listener calls this, so get does not block. If get
     * throws, the camera stays unbound and imageCapture stays null, which onClick checks before
     * capturing.
     */
    public final void bindCameraWhenReady() {
        try {
            if (this.cameraProvider != null) {
                this.cameraProvider.unbindAll();
            }
            ProcessCameraProvider provider = this.cameraProviderFuture.get();
            this.cameraProvider = provider;
            bindCamera(provider);

        } catch (ExecutionException ex) {
            // camera is left unbound
        } catch (InterruptedException ex) {
            // camera is left unbound
        }
    }

    public void turnOnFlash() {
        if (this.camera == null) {
            return;
        }
        this.flashButton.setImageResource(R.drawable.flash_on);
        this.camera.getCameraControl().enableTorch(true);
        setTorchOn(true);
    }

    /**
     * The picker opens if the API 33+ media permissions are both granted, or the legacy read and
     * write permissions are both granted. Otherwise the matching pair is requested under request
     * code 1 and the picker is not opened in this call; a later tap repeats the check.
     */
    public final void pickImageFromGallery() {
        int sdkInt = Build.VERSION.SDK_INT;
        if ((sdkInt >= Build.VERSION_CODES.TIRAMISU && PermissionHelper.isGranted("android.permission.READ_MEDIA_IMAGES", this) && PermissionHelper.isGranted("android.permission.READ_MEDIA_VIDEO", this))
                || (PermissionHelper.isGranted("android.permission.READ_EXTERNAL_STORAGE", this) && PermissionHelper.isGranted("android.permission.WRITE_EXTERNAL_STORAGE", this))) {
            Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // Request code 1 is the one onActivityResult matches.
            startActivityForResult(intent, 1);
            return;
        }

        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"}, 1);
            return;
        }
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
    }

    public void setTorchOn(boolean on) {
        this.torchOn = on;
    }

    /**
     * A new file is created for each capture and stored in photoFile before capture starts,
     * because the save callback reads it. Callbacks run on the main executor.
     */
    public void takePhoto() {
        File newFile = CropFileManager.createFile(CropFileManager.TYPE_IMAGE);
        this.photoFile = newFile;
        ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(newFile).build();
        this.imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onError(ImageCaptureException exc) {
                Toast.makeText(AiCameraActivity.this, exc.getMessage(), Toast.LENGTH_LONG).show();
                AppLogger.error("Photo capture failed: ${exc.message}", exc);
                // Clearing the flag lets the next tap try again.
                capturing = false;
            }

            @Override
            public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                AppLogger.info("Photo capture success: ${exc.message}", photoFile.getAbsolutePath());
                photoTaken = true;
                photoPath = photoFile.getAbsolutePath();

                // The authority string must match the FileProvider declared for the app, or
                // getUriForFile throws.
                openImageCrop(FileProvider.getUriForFile(AiCameraActivity.this, "com.lordavia.mi.distancemeter.fileprovider", photoFile));
                // capturing is cleared only after the crop screen has been started.
                capturing = false;

            }
        });
    }

    /**
     * The uri is passed as a string; photopath is added only while photoTaken is set.
     */
    public final void openImageCrop(Uri imageUri) {
        Intent intent = new Intent(this, ImageCropActivity.class);
        intent.putExtra("image_uri", imageUri.toString());
        intent.putExtra("type", this.cameraType);
        if (this.photoTaken) {
            intent.putExtra("photopath", this.photoPath);
        }
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri imageUri;
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 1 results that carry a uri; a pick with no data or no uri is
        // ignored.
        if (requestCode == 1 && data != null && (imageUri = data.getData()) != null) {
            openImageCrop(imageUri);
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.iv_flash) {
            if (isTorchOn()) {
                turnOffFlash();
            } else {
                turnOnFlash();
            }
        } else if (view.getId() == R.id.iv_takephoto) {
            // capturing ignores repeat taps until the capture callback reports back. imageCapture
            // stays null while no camera could be bound.
            if (!capturing && imageCapture != null) {
                capturing = true;
                takePhoto();
            }
        } else if (view.getId() == R.id.photo_album) {
            pickImageFromGallery();
        } else if (view.getId() == R.id.iv_photo_yes) {
            // Reopens the crop screen for the file from the last capture.
            openImageCrop(FileProvider.getUriForFile(this, "com.lordavia.mi.distancemeter.fileprovider", photoFile));
        } else if (view.getId() == R.id.iv_photo_reset) {
            // After a capture, reset deletes the saved file; otherwise it hides the album image
            // and shows the live preview again. In both cases the capture and album controls
            // return and confirm and reset are hidden.
            if (this.photoTaken) {
                if (photoFile.exists()) {
                    photoFile.delete();
                }
                this.photoTaken = false;
            } else {
                this.albumPhotoView.setVisibility(View.GONE);
                previewView.setVisibility(View.VISIBLE);
            }

            this.takePhotoButton.setVisibility(View.VISIBLE);
            this.albumTextView.setVisibility(View.VISIBLE);
            this.confirmButton.setVisibility(View.GONE);
            this.resetButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_camera);

        cameraType = getIntent().getStringExtra("TYPE");

        init();

        // finish only schedules the close; the rest of onCreate still runs.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            finish();
        }

        initCameraProvider();
    }

    @Override
    public void onResume() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            finish();
        }
        // The flag is cleared directly because turnOffFlash returns early while no camera is
        // bound, for example on the first resume.
        setTorchOn(false);
        turnOffFlash();
        super.onResume();
    }
}
