/*
 * Lets the user crop a photo, sends the crop for remote detection, and draws numbered circles over
 * the detected objects of the chosen material, then saves the annotated picture with a database
 * record. The "type" extra picks either help mode, which shows a fixed example image, or
 * recognition mode. In recognition mode a scan click checks remaining uses, VIP state and score;
 * cropAndSave writes the crop, startRecognition runs the request on a worker thread and posts a
 * code to RecognitionHandler, which calls drawDetections on success or resetCrop on failure. With
 * no use left, an unlock dialog offers VIP purchase, a reward ad, a score page, or a card
 * verification web page whose status is polled after the user returns. cropFile, destUri, aiData
 * and loadingDialog are shared across these steps; loadingDialog is shown at the scan click and
 * closed on the failure and drawing paths.
 */
package com.lordavia.camerarange;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.distancemeter.api.DistanceSdk;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lordavia.ad.AdBanner;
import com.lordavia.ad.AdFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.camerarange.bean.AiDataInfo;
import com.lordavia.camerarange.db.xddistance.PictureInfo;
import com.lordavia.camerarange.net.entity.ZhongXinCardH5Result;
import com.lordavia.camerarange.net.entity.ZhongXinCardStatusResult;
import com.lordavia.camerarange.utils.StorageUtils;
import com.lordavia.common.MyApp;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.widget.UnLockDialog;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.ScoreRule;
import com.lordavia.commonui.LordaviaWebViewActivity;
import com.lordavia.commonui.vip.act.BeComeVipActivity;
import com.yalantis.ucrop.UCropFragment;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.TransformImageView;
import com.yalantis.ucrop.view.UCropView;

import logging.AppLogger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import dialog.LoadingDialog;

import ads.AdEntity;
import ads.RewardAd;

import market.MarketLauncher;

import promo.DiscountManager;

import core.AiRecognizer;
import storage.CropFileManager;
import core.RewardHelper;
import core.ScoreManager;

import vip.VipChecker;

/**
 * Implements OnClickListener for the back, scan and re-crop views that init wires up.
 */
public class ImageCropActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imageView;
    private UCropView cropView;
    private GestureCropImageView cropImageView;
    private TextView reCropButton;
    private ImageView backButton;
    private TextView scanButton;
    private Uri sourceUri;
    private Uri destUri;
    /**
     * initCropOptions replaces this from the intent extra and falls back to the uCrop default.
     */
    private Bitmap.CompressFormat compressFormat = UCropFragment.DEFAULT_COMPRESS_FORMAT;
    /**
     * Passed to cropAndSaveImage; initCropOptions reads it from the intent, with 90 as the
     * fallback.
     */
    private int compressQuality = 90;
    private ConstraintLayout bottomLayout;
    private ConstraintLayout bottomLayout2;
    private TextView aiNumText;
    //框钢识别
    AiDataInfo aiData = new AiDataInfo();
    private LoadingDialog loadingDialog;

    /**
     * Despite the name, holds the remaining number of uses for the current material, read from
     * RewardHelper at each scan click; zero or less means the user must unlock.
     */
    public int scoreCost;

    /**
     * Reset to zero and incremented per drawn detection in drawDetections; the result text and the
     * saved record both use it.
     */
    private int recognizedCount; //识别数量
    private SharedPreferences measurementPrefs; //测量结果次数json存储sp
    private String cardType; //页面类型


    private String photoPath; //图片路径

    /**
     * Receives the crop; resetCrop swaps in a new file, and the save thread deletes the older one
     * once the annotated copy is stored under another path.
     */
    private File cropFile;

    AiRecognizer aiRecognizer;


    /**
     * Created in onCreate on the main thread, so its messages are handled there; worker threads
     * post codes 0, 1 and 2 to it.
     */
    private RecognitionHandler recognitionHandler;

    //信用卡
    private int cardAttempts ; //信用卡验证次数

    /**
     * Set by requestCardH5; checkCreditCardStatus polls with it, and onActivityResult will not
     * poll when it is empty.
     */
    private String orderId;

    private String materialType; //物料类型

    //广告
    private ViewGroup viewGroup;


    /**
     * Handler for AI recognition results
     */
    private static class RecognitionHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while messages are still queued;
         * handleMessage drops them then, and also after the activity is destroyed.
         */
        private final WeakReference<ImageCropActivity> activityRef;

        private RecognitionHandler(ImageCropActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            ImageCropActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                switch (msg.what) {
                    // Code 0 is posted once the JSON has been parsed into aiData; the check below
                    // covers a parse that gave no object or no boxes.
                    case 0: {
                        // Recognition success - draw detection results
                        if (activity.aiData != null && activity.aiData.getDetection_boxes() != null) {
                            activity.drawDetections(activity.aiData);
                        } else {
                            // No data (an empty answer parses to null) or no detection boxes
                            // means Retrieval failed
                            activity.loadingDialog.dismiss();
                            Toast.makeText(activity, activity.getString(R.string.Identification_failed), Toast.LENGTH_SHORT).show();
                            activity.resetCrop();
                        }
                        break;
                    }
                    // Code 1 comes from a missing token or from an exception during the request or
                    // parsing; resetCrop restores the crop view so the user can try again.
                    case 1: {
                        // Recognition failed
                        Toast.makeText(activity, activity.getString(R.string.Identification_failed), Toast.LENGTH_SHORT).show();
                        activity.loadingDialog.dismiss();
                        activity.resetCrop();
                        break;
                    }
                    // Code 2 comes from the save thread in drawDetections; the drawn result stays
                    // on screen.
                    case 2: {
                        // Save failed
                        Toast.makeText(activity, activity.getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }
        }
    }


    /**
     * Reads the "type" extra to pick a mode: the two help types only show a fixed example, and any
     * other value sets up cropping. In recognition mode "QIANZI" maps to material "stick" and
     * "GANGJIN" to "steel"; other values leave materialType unset.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        Intent intent = getIntent();
        // The handler must exist before any recognition can post to it.
        recognitionHandler = new RecognitionHandler(this);
        //判断页面类型(钢筋 钱紫 钢筋帮助 钱紫帮助)
        cardType = intent.getStringExtra("type");
        // Views are looked up first because both showHelpImage and initCropOptions use them.
        init();

        if (cardType.equals("help_gangjin")) {
            //帮助
            showHelpImage("gangjin");
        } else if (cardType.equals("help_qianzi")) {
            //帮助
            showHelpImage("qianzi");
        } else {
            //识别
            if (cardType.equals("QIANZI")) {
                materialType = "stick";
            } else if (cardType.equals("GANGJIN")) {
                materialType = "steel";
            }
            photoPath = intent.getStringExtra("photopath");
            // Each session gets a new crop file, and destUri points the uCrop output at it.
            cropFile = CropFileManager.createCropFile(CropFileManager.TYPE_IMAGE);
            destUri = Uri.fromFile(cropFile);

            // Needs destUri and cropImageView to be set, because it loads the source into the crop
            // view with that destination.
            initCropOptions();
            // Recognizer state goes in the "ai_msg" preferences file, kept apart from the
            // measurement count file below.
            SharedPreferences aiPreferences = getSharedPreferences("ai_msg", Context.MODE_PRIVATE);
            aiRecognizer = new AiRecognizer(this, aiPreferences, cardType);
            measurementPrefs = getSharedPreferences("measurements_number", Context.MODE_PRIVATE);
        }
    }

    /**
     * Binds the views and registers the transform listener before any image is loaded, so
     * onLoadComplete and onLoadFailure reach this activity.
     */
    private void init() {
        imageView = findViewById(R.id.iv_image);
        backButton = findViewById(R.id.iv_back);
        scanButton = findViewById(R.id.tv_scan);
        reCropButton = findViewById(R.id.tv_reCrop);
        cropView = findViewById(R.id.UCropView);
        bottomLayout = findViewById(R.id.cl_bottom);
        bottomLayout2 = findViewById(R.id.cl_bottom2);
        aiNumText = findViewById(R.id.tv_aiNum);

        cropImageView = cropView.getCropImageView();
        cropImageView.setTransformImageListener(transformListener);
        viewGroup = findViewById(R.id.viewGroup);

        backButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        reCropButton.setOnClickListener(this);
    }


    /**
     * Deletes the photo passed in as "photopath" before closing, so exits through back and through
     * a failed image load both remove it; in help mode photoPath stays null and nothing is
     * deleted.
     */
    @Override
    public void finish() {
        //调用完之后删除图片
        File file = null;
        if (photoPath != null && photoPath != "") {
            file = new File(photoPath);
            if (file.exists()) file.delete();
        }
        super.finish();
    }

    /**
     * Runs the token fetch and recognition on the shared thread pool. Results return through
     * recognitionHandler so that views are only touched on the main thread. aiData is written on
     * the worker thread and read by the handler after the message arrives.
     */
    private void startRecognition() {
        MyApp.getThreadPool().execute(new Runnable() {
            public void run() {
                // A null token ends the run with code 1 and sends no request.
                String token = aiRecognizer.getToken();
                if (token == null) {
                    Message message = recognitionHandler.obtainMessage();
                    message.what = 1;
                    message.sendToTarget();
                    return;
                } else {
                    try {
                        // Sends the file written by cropAndSave, so this must only run after
                        // onBitmapCropped.
                        String resultJson = aiRecognizer.recognize(cropFile.getAbsolutePath(), token);
                        Gson gson = new Gson();
                        // Gson returns null for an empty answer; the handler checks for that under
                        // code 0.
                        aiData = gson.fromJson(resultJson, AiDataInfo.class);
                    } catch (Exception e) {
                        Message message = recognitionHandler.obtainMessage();
                        message.what = 1;
                        message.sendToTarget();
                        e.printStackTrace();
                        return;
                    }
                }
                // Reached only when parsing raised no exception.
                Message message = recognitionHandler.obtainMessage();
                message.what = 0;
                message.sendToTarget();
            }
        });
    }

    /**
     * Creates the observer for a score exchange; on success it adds one use and starts cropping.
     * A refusal or a failed request closes the loading dialog with a message.
     */
    private Observer createRecognitionObserver(String functionName) {
        // Refreshes the cached score before the exchange request is subscribed.
        ScoreManager.getInstance().refreshScore();
        return new Observer() {
            public void handleResult(ResponseResult result) {
                // Code 0 means the rule was consumed. One use is added so that drawDetections can
                // take it again after recognition: remaining uses go 0 → 1 after the exchange and
                // back to 0 once the result is drawn.
                if (result.getCode() == 0) {
                    if (functionName.equals(getString(R.string.score_use_ai_gangjin))) {
                        RewardHelper.addSteelTimes(1);
                        cropAndSave();
                    } else if (functionName.equals(getString(R.string.score_use_ai_qianzi))) {
                        RewardHelper.addStickTimes(1);
                        cropAndSave();
                    }
                    // The success toast appends functionName and shows for either known function.
                    Toast.makeText(ImageCropActivity.this, getString(R.string.exchange_success_tips) + functionName, Toast.LENGTH_SHORT).show();
                } else {
                    // Refused: nothing was exchanged and no crop follows to close the loading dialog.
                    loadingDialog.dismiss();
                    Toast.makeText(ImageCropActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNext(Object o) {
                // The raw Observer receives untyped items, so each one is cast to ResponseResult.
                handleResult((ResponseResult) o);
            }

            @Override
            public void onError(Throwable e) {
                // A network failure ends the run here, because no crop is started.
                loadingDialog.dismiss();
                Toast.makeText(ImageCropActivity.this, R.string.score_network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {}

            @Override
            public void onSubscribe(Disposable d) {}
        };
    }

    /**
     * Writes the current crop rectangle to destUri (cropFile) with the chosen format and quality.
     * On success it swaps the crop view for a plain image view showing the result and starts
     * recognition; on failure it closes the loading dialog and shows a message, leaving the crop
     * view in place.
     */
    private void cropAndSave() {


        cropImageView.cropAndSaveImage(compressFormat, compressQuality, new BitmapCropCallback() {
            public void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                cropView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageURI(resultUri);
                // Recognition has to wait for this callback because it reads cropFile.
                startRecognition();
            }

            public void onCropFailure(@NonNull Throwable t) {
                loadingDialog.dismiss();
                Toast.makeText(ImageCropActivity.this, getString(R.string.cut_fail), Toast.LENGTH_SHORT).show();
            }
        });

    }

    final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint numPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stays 0 until a save succeeds, so the first re-crop is never blocked.
     */
    private long lastCropTime = 0; //上一次裁剪时间

    /**
     * Runs on the main thread from the handler. It takes one use unless the user is a logged-in
     * VIP, decodes the crop into a mutable bitmap, draws a red circle and a white sequence number
     * for each accepted detection, writes the total at the top left, shows the result, and saves
     * it with a database record on a worker thread. Index i of boxes, scores and classes describes
     * one detection, so the three lists must have matching lengths.
     */
    private void drawDetections(AiDataInfo data) {

        //扣次数
        if(!DistanceSdk.getInstance().isLogin() || !DistanceSdk.getInstance().getUser().isVip()){
            // A VIP reported only by VipChecker still uses a count here; only DistanceSdk's
            // logged-in VIP flag skips it.
            if (materialType.equals("steel")) {
                RewardHelper.consumeSteelTimes();
            } else if (materialType.equals("stick")) {
                RewardHelper.consumeStickTimes();
            }
        }

        numPaint.setColor(Color.WHITE);
        // Sequence numbers use 30 px white centred text; the red 40 px pathPaint draws the circles
        // and the total.
        numPaint.setTextSize(30);
        numPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = numPaint.getFontMetrics();

        ArrayList<Integer[]> boxes = data.getDetection_boxes();
        ArrayList<Float> scores = data.getDetection_scores();
        ArrayList<String> classes = data.getDetection_classes();



        // The count starts again for each result, so a repeated scan does not add to the previous
        // total.
        recognizedCount = 0;

        pathPaint.setColor(Color.RED);
        pathPaint.setTextSize(40);

        // Decoded bitmaps are immutable, so the Canvas draws on a mutable ARGB_8888 copy.
        Bitmap checked= BitmapFactory.decodeFile(cropFile.getAbsolutePath()).copy(Bitmap.Config.ARGB_8888,true);
        Canvas canvas=new Canvas(checked);
        Path path=new Path();
        //画圆
        for (int i = 0; i < boxes.size(); i++) {
            // Only detections scoring above 0.5 whose class string equals materialType are drawn;
            // the numbering loop applies the same filter, so circles and numbers match.
            if (scores.get(i) > 0.5) {
                if (classes.get(i).equals(materialType)) {
                    // Box values are read as [top, left, bottom, right]: x uses indexes 1 and 3, y
                    // uses 0 and 2. For box {100, 200, 180, 260} the centre is (230, 140) and the
                    // radius is |200 - 260| / 4 = 15, a quarter of the box width.
                    path.addCircle((boxes.get(i)[1] + boxes.get(i)[3]) / 2.0f, (boxes.get(i)[0] + boxes.get(i)[2]) / 2.0f, Math.abs((boxes.get(i)[1] - boxes.get(i)[3]) / 4.0f), Path.Direction.CCW);
                }
            }
        }
        // All circles are collected in one Path and drawn in a single call; pathPaint keeps the
        // default fill style, so they are filled discs.
        canvas.drawPath(path, pathPaint);




        for (int i = 0; i < boxes.size(); i++) {
            if (scores.get(i) > 0.5) {
                if (classes.get(i).equals(materialType)) {
                    // The running count is also the label, so labels run 1, 2, 3 in list order.
                    recognizedCount++;
                    //画序号
                    RectF rectF = new RectF(boxes.get(i)[1], boxes.get(i)[0], boxes.get(i)[3], boxes.get(i)[2]);

                    // Moves the baseline so the text's vertical middle sits on the box centre.
                    // With metrics top -28 and bottom 8 the text height is 36, so the baseline is
                    // centerY + 18 - 8 = centerY + 10.
                    float baselineY = rectF.centerY() + (fm.bottom - fm.top) / 2 - fm.bottom;
                    canvas.drawText(String.valueOf(recognizedCount), rectF.centerX(), baselineY, numPaint);
                }
            }
        }
        // The total is drawn at (10, 40) in the red 40 px paint, so it is part of the image and
        // stays in the saved file.
        canvas.drawText(String.valueOf(recognizedCount), 10, 40, pathPaint);
        canvas.save();

        // Switches the bottom bar to the result view; recognizedCount is already final at this
        // point.
        runOnUiThread(this::showRecognitionResult);
        loadingDialog.dismiss();
        // The annotated bitmap is shown before the save thread starts.
        imageView.setImageBitmap(checked);
        canvas.rotate(90);
        canvas.save();

        // Saving and the database insert run off the main thread. lastCropTime is set only when
        // the file exists after saving, which starts the 1500 ms re-crop guard. A re-crop before
        // that gives cropFile a new file, so the save deletes the crop it was given.
        final File savedCrop = cropFile;
        MyApp.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Returns the saved path; an empty or missing path counts as a failed save and is
                // reported through code 2.
                String saveDir = StorageUtils.saveBitmap(ImageCropActivity.this, checked);

                //判断图片是否存在并且不为空
                if (!TextUtils.isEmpty(saveDir) && new File(saveDir).exists()) {
                    //保存到数据库
                    lastCropTime = System.currentTimeMillis();
                    // The time is stored as text in this pattern, using the device's default
                    // locale and time zone.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = simpleDateFormat.format(new Date());
                    // The id is passed as null; the path, the count with the suffix shown, the
                    // time text and the kind "ai" make up the record.
                    PictureInfo pictureInfo = new PictureInfo(null, saveDir, recognizedCount + "根", date, "ai");
                    MyApp.getDaoSession().getPictureInfoDao().insert(pictureInfo);

                    //删除
                    if (savedCrop.exists() && !savedCrop.getAbsolutePath().equals(saveDir)) {
                        // The crop copy is removed only when the saved file has a different path,
                        // so a save that reused the crop path does not delete its own output.
                        savedCrop.delete();
                    }

                } else {
                    // Code 2 makes the handler show a save error.
                    Message message = recognitionHandler.obtainMessage();
                    message.what = 2;
                    message.sendToTarget();
                }


            }
        });


    }

    /**
     * 检查信用卡状态
     */
    private void checkCreditCardStatus() {
        // Asks for the card order status once per call, and each response counts as one attempt.
        DistanceSdk.getInstance().getCreditCardStatus(orderId).subscribe(new Observer<ResponseResult<ZhongXinCardStatusResult>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseResult<ZhongXinCardStatusResult> userStatusResult) {
                if (ImageCropActivity.this == null) {
                    return;
                }
                // Every response counts, whether it succeeds or not; onActivityResult resets the
                // count before the first poll.
                cardAttempts++;
                // Status 3 together with code 0 is the only result treated as done; any other code
                // or status leads to a retry or to giving up.
                if (userStatusResult.getCode() == 0 && userStatusResult.getData().getStatus() == 3) {
                    //已经回调
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // The bonus dialog appears only when the "RULE_CREDIT_CARD" rule is cached;
                    // the score is refreshed in either case.
                    ScoreRule scoreRule =ScoreManager.getInstance().getRule("RULE_CREDIT_CARD");

                    if(scoreRule != null){
                        ScoreManager.getInstance().showScoreDialog(ImageCropActivity.this, R.string.credit_card_handle_success, R.string.credit_card_handle_success_title, scoreRule.getRule_score());
                    }

                    //刷新积分
                    ScoreManager.getInstance().refreshScore();
                } else {
                    // With the count reset to 0, responses 1 and 2 each schedule another poll 2000
                    // ms later and response 3 gives up, so one return from the web page gets at
                    // most three polls.
                    if (cardAttempts < 3) {
                        Handler handler = new Handler();
                        handler.postDelayed(() -> checkCreditCardStatus(), 2000);
                    } else {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(ImageCropActivity.this, R.string.credit_card_handle_not, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // An error stops polling without scheduling a retry.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(ImageCropActivity.this, com.lordavia.commonui.R.string.network_error, Toast.LENGTH_SHORT).show();
                AppLogger.e("getCreditCardStatus error:" + e.toString());
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * 获取信用卡验证H5链接
     */
    private void requestCardH5() {
        // The dialog is shared with the scan flow, and whichever path creates it first decides its
        // settings, since onClick is the only place that sets its cancel options.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        // On code 0 both the URL and the order id must be non-empty before the web page opens.
        DistanceSdk.getInstance().createCardH5().subscribe(new Observer<ResponseResult<ZhongXinCardH5Result>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseResult<ZhongXinCardH5Result> h5Result) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (h5Result.getCode() == 0) {
                    // orderId is stored before the emptiness check, so an empty id from the server
                    // also blocks polling later in onActivityResult.
                    orderId = h5Result.getData().getOrderId();
                    if (TextUtils.isEmpty(h5Result.getData().getH5Url()) || TextUtils.isEmpty(orderId)) {
                        Toast.makeText(ImageCropActivity.this, R.string.credit_card_empty, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(ImageCropActivity.this, LordaviaWebViewActivity.class)
                            .putExtra("EXTRA_URL", h5Result.getData().getH5Url())
                            .putExtra("EXTRA_TITLE", getString(R.string.credit_card_handle))
                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Request code 160 sends the return to the polling branch of onActivityResult.
                    ImageCropActivity.this.startActivityForResult(intent, 160);

                } else {
                    Toast.makeText(ImageCropActivity.this, R.string.load_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                AppLogger.e("CardH5Create error:" + e.toString());
                Toast.makeText(ImageCropActivity.this, R.string.load_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Only load events are handled: a finished load fades the crop view in, and a failed load
     * closes the screen through finish, which also deletes the photo.
     */
    private TransformImageView.TransformImageListener transformListener = new TransformImageView.TransformImageListener() {
        @Override
        public void onLoadComplete() {
            cropView.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator());
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onLoadFailure(@NonNull Exception e) {
            finish();
        }

        @Override
        public void onRotate(float currentAngle) {
        }

        @Override
        public void onScale(float currentScale) {
        }
    };

    /**
     * Reads the source image and compression settings from the intent, then loads the crop view.
     * The ratio 0.75 gives a 3:4 frame, which matches the 1200 x 1600 maximum output size.
     */
    private void initCropOptions() {
        Intent intent = getIntent();
        // Uri.parse needs a non-null "image_uri" extra.
        sourceUri = Uri.parse(intent.getStringExtra("image_uri"));
        cropImageView.setTargetAspectRatio(0.75f);
        cropImageView.setMaxResultImageSizeX(1200);
        cropImageView.setMaxResultImageSizeY(1600);

        // The name must match a Bitmap.CompressFormat constant, because valueOf throws
        // IllegalArgumentException for any other name; a missing or empty name falls back to the
        // default.
        String compressionFormatName = intent.getStringExtra("com.yalantis.ucrop.CompressionFormatName");
        Bitmap.CompressFormat compressFormat = null;
        if (!TextUtils.isEmpty(compressionFormatName)) {
            compressFormat = Bitmap.CompressFormat.valueOf(compressionFormatName);
        }
        this.compressFormat = (compressFormat == null) ? UCropFragment.DEFAULT_COMPRESS_FORMAT : compressFormat;
        this.compressQuality = intent.getIntExtra("com.yalantis.ucrop.CompressionQuality", 90);
        try {
            // An exception here is printed and not rethrown, so the screen stays open.
            cropImageView.setImageUri(sourceUri, destUri);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Handles three cases: 160 is the return from the card web page and starts polling; 2 loads
     * destUri into the image view when the result is OK and carries data; any other request code
     * closes the screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 160) {
            // Each return from the web page gets its own three polls.
            cardAttempts = 0;
            if (TextUtils.isEmpty(orderId)) {
                Toast.makeText(this, R.string.credit_card_empty, Toast.LENGTH_LONG).show();
                return;
            }
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            Handler handler = new Handler();
            // The first poll runs 2000 ms after the return, and the loading dialog stays up until
            // polling succeeds, fails or gives up.
            handler.postDelayed(() -> checkCreditCardStatus(), 2000);
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Glide.with(this).load(destUri).into(imageView);
            }
        } else {
            //未知的requestCode
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Back goes through finish, so the input photo is deleted.
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.tv_scan) {

            //检查余额(视频次数 积分 会员)
            if (materialType.equals("steel")) {
                // Reads the remaining uses for the material; materialType is only set in
                // recognition mode.
                scoreCost = RewardHelper.getSteelTimes();
            } else if (materialType.equals("stick")) {
                scoreCost = RewardHelper.getStickTimes();
            }
            // isVip reflects only DistanceSdk's logged-in flag; VipChecker.isVip is checked
            // separately in both branches.
            boolean isVip = DistanceSdk.getInstance().isLogin() && DistanceSdk.getInstance().getUser().isVip();
            // Not logged in: a VipChecker VIP crops at once when isGooglePlay() is true; anyone
            // else needs a remaining use, or else gets the unlock dialog.
            if (!DistanceSdk.getInstance().isLogin()) {
                if (MarketLauncher.getInstance().isGooglePlay() && VipChecker.isVip(this)) {
                    cropAndSave();
                } else {
                    if (scoreCost <= 0) {
                        //需要解锁
                        showUnlockDialog(false);
                        return;
                    } else {
                        //有次数直接识别
                        cropAndSave();
                    }
                }
            } else {
                // Logged in: any VIP crops at once; anyone else spends a remaining use, and with
                // none left trades 30 score points for one. The score must be above 30 here, so 31
                // passes and 30 opens the unlock dialog.
                if (isVip || VipChecker.isVip(this)) {
                    cropAndSave();
                } else {
                    if (scoreCost > 0) {
                        // 有次数直接识别
                        cropAndSave();
                    } else {
                        //判断积分
                        if(ScoreManager.getInstance().getCurrentScore() <= 30){
                            // 积分不足，弹出解锁
                            showUnlockDialog(true);
                            // Returning skips the loading dialog, since nothing has started.
                            return;
                        }
                        // Only the two recognition types map to a rule; exchangeScore consumes the
                        // matching rule and starts the crop through createRecognitionObserver on
                        // success.
                        if (cardType.equals("GANGJIN")) {
                            exchangeScore(30, getString(R.string.score_use_ai_gangjin));
                        } else if (cardType.equals("QIANZI")) {
                            exchangeScore(30, getString(R.string.score_use_ai_qianzi));
                        }

                    }
                }
            }


            // Every path that did not return above reaches this point, so the dialog is up during
            // the crop, the exchange and the recognition; an outside tap does not close it.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.setCancelEnabled(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
            }
            loadingDialog.show();
        } else if (v.getId() == R.id.tv_reCrop) {
            // Re-crop is refused within 1500 ms of the last successful save: a save at t = 10000
            // blocks clicks until t = 11500.
            if (System.currentTimeMillis() - lastCropTime < 1500) {
                Toast.makeText(this, getString(R.string.click_business), Toast.LENGTH_SHORT).show();
                return;
            }
            // resetCrop makes a new crop file, so a save still running deletes only its own older
            // crop.
            resetCrop();

        }
    }

    /**
     * Shows help image only mode
     */
    private void showHelpImage(String type) {
        // Hides the scan bar and the re-crop button, then shows the result bar with the fixed
        // example image and its fixed count text for the given type; an unknown type leaves the
        // image and text unchanged.
        bottomLayout.setVisibility(View.GONE);
        bottomLayout2.setVisibility(View.VISIBLE);
        reCropButton.setVisibility(View.GONE);

        cropView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        if (type.equals("gangjin")) {
            imageView.setImageResource(R.drawable.gangjin_help);
            aiNumText.setText("65");
        } else if (type.equals("qianzi")) {
            imageView.setImageResource(R.drawable.qianzi_help);
            aiNumText.setText("46");
        }
    }

    /**
     * Shows recognition result
     */
    private void showRecognitionResult() {
        // Replaces the scan bar with the result bar and enables re-crop; callers set
        // recognizedCount first.
        bottomLayout.setVisibility(View.GONE);
        bottomLayout2.setVisibility(View.VISIBLE);

        aiNumText.setText(String.valueOf(recognizedCount));
        reCropButton.setVisibility(View.VISIBLE);
    }

    /**
     * Resets crop to initial state
     */
    private void resetCrop() {
        // Restores the scan layout and reloads the same source into the crop view with a new
        // output file, so the next crop does not write over the previous one.
        cropView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.INVISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLayout2.setVisibility(View.GONE);
        aiNumText.setText("");
        reCropButton.setVisibility(View.GONE);

        cropFile = CropFileManager.createCropFile(CropFileManager.TYPE_IMAGE);
        destUri = Uri.fromFile(cropFile);
        try {
            cropImageView.setImageUri(sourceUri, destUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a reward ad from the "reward" strategy. A completed watch adds score points when the
     * user is logged in, or else one use for the page's material; the local loading dialog closes
     * when the ad is ready or reports an error.
     */
    private void showRewardAd() {
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();

        //激励广告
        final AdStrategy adStrategy = AdManager.getInstance().getStrategy("reward");
        // When there is no strategy, or the strategy is marked not to show, the user only sees an
        // error toast.
        if (adStrategy != null && adStrategy.isShow()) {
            final AdBanner adBanner = AdFactory.create(adStrategy);
            adBanner.setCallback(new AdBanner.AdControllerCallback() {
                @Override
                public void onAdFailed() {
                    AppLogger.d(" showAd onInValid");
                    Toast.makeText(ImageCropActivity.this, R.string.show_reward_err, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }

                @Override
                public void onAdLoaded(AdEntity adEntity) {
                    // Only RewardAd entities get the listener, and a second ad from the same
                    // strategy is attached as a backup.
                    if (adEntity instanceof RewardAd) {
                        ((RewardAd) adEntity).setBackupAd(AdFactory.create(adStrategy));
                        adEntity.setListener(new RewardAd.RewardListener() {
                            @Override
                            public void onAdWatchComplete() {
                                AppLogger.d(" showAd onAdWatchComplete");
                                // Logged-in users are rewarded through the score service; everyone
                                // else gets a locally counted use that matches cardType.
                                if (DistanceSdk.getInstance().isLogin()) {
                                    //增加积分
                                    ScoreManager.getInstance().addAdScore(ImageCropActivity.this);
                                } else {
                                    if (cardType.equals("QIANZI")) {
                                        RewardHelper.addStickTimes(1);
                                    } else if (cardType.equals("GANGJIN")) {
                                        RewardHelper.addSteelTimes(1);
                                    }
                                    Toast.makeText(ImageCropActivity.this, getString(R.string.add_times), Toast.LENGTH_SHORT).show();
                                }
                                // Non-VIP users may then see a discount offer under the
                                // "ENTRY_AD_REWARD" entry.
                                if(!MyApp.isVipUser()){
                                    DiscountManager.getInstance().showDiscountIfNeeded(ImageCropActivity.this, "ENTRY_AD_REWARD", null);
                                }
                            }

                            @Override
                            public void onBaseAdError(String log) {
                                AppLogger.d(" showAd onBaseAdError:" + log);
                                Toast.makeText(ImageCropActivity.this, R.string.show_reward_err, Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }

                            // The ad is shown once it reports ready, and then the dialog closes.
                            @Override
                            public void onAdReady() {
                                ((RewardAd) adEntity).show(ImageCropActivity.this);
                                dialog.dismiss();
                            }

                            @Override
                            public void onAdShow() {

                            }

                            @Override
                            public void onAdClick() {

                            }

                            @Override
                            public void onAdClose() {

                            }
                        });
                    }
                }
            });
            adBanner.show(viewGroup);
        } else {
            Toast.makeText(ImageCropActivity.this, R.string.show_reward_err, Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }
    }


    /**
     * Offers the ways to unlock: VIP purchase after a login check, a reward ad, card verification,
     * or the score page in MainActivity; closing the dialog may show a discount offer to non-VIP
     * users.
     */
    private void showUnlockDialog(boolean isScoreGo) {
        UnLockDialog unLockDialog = new UnLockDialog(this, false);
        unLockDialog.showDialog(getSupportFragmentManager());
        unLockDialog.setListener(new UnLockDialog.UnLockListener() {
            @Override
            public void onVipGo() {
                // The VIP page opens only when checkLogin returns true.
                if (DistanceSdk.getInstance().checkLogin(ImageCropActivity.this))
                    startActivity(new Intent(ImageCropActivity.this, BeComeVipActivity.class));
            }

            @Override
            public void onLookAds() {
                showRewardAd();

            }

            @Override
            public void onCreditCard() {
                // 使用信用卡验证
                requestCardH5();


            }

            @Override
            public void close() {
                if(!MyApp.isVipUser()){
                    DiscountManager.getInstance().showDiscountIfNeeded(ImageCropActivity.this, "ENTRY_AD_REWARD", null);
                }
            }

            @Override
            public void onScoreGo() {
                Intent intent = new Intent(ImageCropActivity.this, MainActivity.class);
                intent.putExtra("go_page", 2);
                startActivity(intent);
            }

        });
    }

    /**
     * 兑换计算规则
     *
     * @param score             要兑多少购买这个计算规则
     */
    public void exchangeScore(int score, String functionName) {

        // Does nothing without cached score info. The score must be at least the given amount: a
        // score of 45 against 30 sends the consume request for the rule that matches functionName,
        // while 20 shows a lack-of-score message. An unknown functionName only shows a toast.
        if (ScoreManager.getInstance().getScoreInfo() == null)
            return;
        int currentScore = ScoreManager.getInstance().getScoreInfo().getScore();
        if (currentScore >= score) {
            // 够兑换,弹出兑换
            //开启对应的钢筋 清子功能


            if (functionName.equals(getString(R.string.score_use_ai_gangjin))) {

                // The observer adds a use and starts the crop once the server accepts the
                // exchange.
                DistanceSdk.getInstance().consumeScoreRule("RULE_AI_GANGJIN").subscribe(createRecognitionObserver(functionName));
            } else if (functionName.equals(getString(R.string.score_use_ai_qianzi))) {
                DistanceSdk.getInstance().consumeScoreRule("RULE_AI_QIANZI").subscribe(createRecognitionObserver(functionName));
            } else {
                Toast.makeText(ImageCropActivity.this, getString(R.string.share_wx_default), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.score_lack_score), Toast.LENGTH_SHORT).show();
        }
    }

}
