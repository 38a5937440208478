/*
 * Detail screen for one saved measurement picture, received as the serializable "photoBean" extra.
 * onCreate finds the views, fills the distance and time text and loads the image file through
 * Picasso with the memory cache bypassed, then wires the buttons and adds the floating ad. Delete
 * removes the database entity after a confirm dialog and closes the screen. Share sends the file
 * through a FileProvider URI in a chooser started with request code 11, and the result of that
 * request is reported to the score manager.
 */
package com.lordavia.camerarange;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import dialog.ConfirmDialog;

import com.lordavia.ad.AdFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.camerarange.db.xddistance.PictureInfo;
import com.lordavia.camerarange.view.Myimageview;
import com.lordavia.common.MyApp;
import com.lordavia.common.act.BaseActivity;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

import app.distancemeter.api.DistanceSdk;

import storage.CropFileManager;
import core.ScoreManager;
import x3.ToastUtil;

public class PhotoDetailActivity extends BaseActivity implements View.OnClickListener {

    public PictureInfo pictureInfo;
    public TextView timeTextView;
    public TextView detailTextView;
    public Myimageview imageView;
    public ImageButton shareButton;
    public ImageButton backButton;
    public ImageButton deleteButton;

    /**
     * This activity handles clicks for all three buttons and tells them apart by view id in
     * onClick.
     */
    private void setClickListeners() {
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    //点击事件
    @Override
    public void onClick(View v) {
        // The back button and a confirmed delete both finish the screen. Share uses the path of
        // the picture loaded from the intent.
        if (v.getId() == R.id.detail_back) {//返回
            PhotoDetailActivity.this.finish();
        } else if (v.getId() == R.id.detail_delect) {//删除
            final ConfirmDialog dialog = new ConfirmDialog(PhotoDetailActivity.this);

            dialog.setTitle(R.string.delete_photo);
            dialog.setPositiveButton(R.string.delete_photo_yes, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletes the entity received through the intent, then closes the screen. The
                    // list screen requeries on resume, so the removed picture disappears there.
                    MyApp.getDaoSession().getPictureInfoDao().delete(pictureInfo);
                    PhotoDetailActivity.this.finish();
                }
            });
            dialog.setNegativeButton(R.string.delete_photo_no, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } else if (v.getId() == R.id.detail_share) {
            sharePhoto(pictureInfo.getPath());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 11 is the one sharePhoto uses to start the chooser. Other request codes are
        // ignored here.
        if (requestCode == 11) {//回调分享
            ScoreManager.getInstance().onShareResult(this);
        }
    }


    /**
     * 初始化所有的控件
     */
    private void initViews() {
        timeTextView = (TextView) findViewById(R.id.tv_distance_time);
        detailTextView = (TextView) findViewById(R.id.tv_distance_detail);
        imageView = (Myimageview) findViewById(R.id.iv_photo);
        shareButton = (ImageButton) findViewById(R.id.detail_share);
        backButton = (ImageButton) findViewById(R.id.detail_back);
        deleteButton = (ImageButton) findViewById(R.id.detail_delect);
    }

    private void loadPhoto() {

        // The extra must be present and tips non-null, because tips.equals is called below without
        // a null check.
        pictureInfo = (PictureInfo) getIntent().getSerializableExtra("photoBean");
        String imagePath = pictureInfo.getPath();
        String distance = pictureInfo.getDistance();
        String time = pictureInfo.getTime();
        String tips = pictureInfo.getTips();

        // The text fields are filled only when a distance exists. "angle" adds the degrees unit,
        // "ai" and "ar" show the value as stored, and any other tips value adds the meter unit.
        if (!TextUtils.isEmpty(distance)) {
            if (tips.equals("angle")) {
                detailTextView.setText(distance + "  " + getString(R.string.angle_degrees));
            } else if (tips.equals("ai")) {
                detailTextView.setText(distance);
            } else if (tips.equals("ar")) {
                detailTextView.setText(distance);
            } else {
                detailTextView.setText(distance + "  " + getString(R.string.meter));
            }

            timeTextView.setText(time);
        }

        //加载图片，测距图片按屏幕尺寸缩放
        if (tips.equals("angle") || tips.equals("ai") || tips.equals("ar")) {
            // Both loads skip the memory cache for reading and storing, so every visit decodes the
            // current file from disk.
            Picasso.get().load(new File(imagePath))
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(imageView);
        } else {
            // Pictures not tagged angle, ai or ar are scaled to dimensions taken from the current
            // display.
            Picasso.get().load(new File(imagePath))
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .resize(CropFileManager.getDisplay(this).getHeight(), CropFileManager.getDisplay(this).getWidth())
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(imageView);
        }
    }

    private void addFloatAd(ViewGroup parent) {
        //若VIP直接返回
        if (DistanceSdk.getScoreManager().isLoggedIn()) {
            if (DistanceSdk.getScoreManager().getUser().isVip()) {//vip
                return;
            }
        }

        // VIP users and a missing float strategy both leave the container empty.
        AdStrategy adStrategy = AdManager.getInstance().getStrategy("float_button");
        if (adStrategy == null) return;

        AdFactory.create(adStrategy).show(parent);
    }


    // 分享图片
    public final void sharePhoto(String imagePath) {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        // A null or empty path shows a share-failed toast. The chooser is started only when the
        // path names an existing regular file.
        if (imagePath == null || imagePath.equals("")) {
            ToastUtil.show(this, R.string.share_failed, Toast.LENGTH_SHORT);
        } else {
            File file = new File(imagePath);
            if (file.exists() && file.isFile()) {
                share_intent.setType("image/jpeg");

                FileProvider.getUriForFile(
                        PhotoDetailActivity.this,
                        "com.lordavia.mi.distancemeter.fileprovider",
                        file);

                share_intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(),
                        "com.lordavia.mi.distancemeter.fileprovider",
                        file));
                share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Read permission on the content URI is granted to the chosen app through the flag
                // added above. Request code 11 ties the result to onActivityResult.
                startActivityForResult(Intent.createChooser(share_intent, getString(R.string.share)), 11);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);

        // Order matters: views are looked up before loadPhoto writes into them, and pictureInfo is
        // set before the click handlers can use it.
        initViews();
        loadPhoto();
        setClickListeners();
        addFloatAd(findViewById(R.id.ad_float));
    }

    @Override
    public void onDestroy() {
        // Clears the image view reference before the superclass teardown.
        if (imageView != null) {
            imageView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
