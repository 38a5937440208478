/*
 * Measures a straight-line distance with ARCore. Taps on the MeasureView are hit-tested against
 * the current frame; each hit pose goes into poses, its screen point goes into the view's points,
 * and the second point produces result. The session is created in onCreate and is then resumed,
 * paused and closed with the activity lifecycle; if creation fails, the page closes, session stays
 * null, and each use of session checks for that first. clear resets poses, points, result, the
 * hint text and the photo button together, and savePhoto does nothing unless a result exists.
 */
package com.lordavia.mi.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ar.core.HitResult;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.UnavailableException;
import com.lordavia.camerarange.R;
import com.lordavia.camerarange.db.xddistance.PictureInfo;
import com.lordavia.common.MyApp;
import com.lordavia.common.act.BaseActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import camera.CameraController;

/**
 * AR measure: the AR engine hit-tests each tap on the view; two hits give the distance between
 * them in metres, and a third tap starts again. The photo button saves the screen with the result
 * as a picture with the tips "ar".
 */
public class ArActivity extends BaseActivity {
    /**
     * Null when the device cannot run AR; onTap, onResume, onPause and onDestroy each check for
     * this.
     */
    public Session session;
    public MeasureView measureView;
    public TextView resultText;
    public View takePhotoButton;
    /**
     * World poses of the taps, kept in the same order as measureView.points; holds zero, one or
     * two entries.
     */
    public final List<Pose> poses = new ArrayList<>();
    /**
     * The formatted distance of the current pair, or null while fewer than two points are set.
     */
    public String result;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ar);
        measureView = (MeasureView) findViewById(R.id.ar_view);
        resultText = (TextView) findViewById(R.id.tv_ar_result);
        takePhotoButton = findViewById(R.id.btn_ar_takephoto);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_ar_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePhoto();
            }
        });
        measureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onTap(event.getX(), event.getY());
                }
                // Consuming every event, not only ACTION_UP, is what lets the view keep receiving
                // the rest of the gesture after ACTION_DOWN.
                return true;
            }
        });
        // Starts the screen in its empty state, with the hint text shown and the photo button
        // disabled.
        clear();
        try {
            session = new Session(this);
        } catch (UnavailableException e) {
            Toast.makeText(this, R.string.ar_unavailable, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (session != null) {
            try {
                session.resume();
            } catch (CameraNotAvailableException e) {
                Toast.makeText(this, R.string.ar_unavailable, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (session != null) {
            session.pause();
        }
    }

    @Override
    public void onDestroy() {
        if (session != null) {
            session.close();
        }
        super.onDestroy();
    }

    public void onTap(float x, float y) {
        if (session == null) {
            return;
        }
        List<HitResult> hits;
        // The display rotation and size are set before each update so that the tap's view
        // coordinates map onto the current camera image.
        session.setDisplayGeometry(getWindowManager().getDefaultDisplay().getRotation(), measureView.getWidth(), measureView.getHeight());
        try {
            // update returns the latest frame. A camera error is treated like a tap that found no
            // surface.
            hits = session.update().hitTest(x, y);
        } catch (CameraNotAvailableException e) {
            hits = new ArrayList<>();
        }
        if (hits.isEmpty()) {
            Toast.makeText(this, R.string.ar_no_surface, Toast.LENGTH_SHORT).show();
            return;
        }
        // A third tap first clears the old pair, so it becomes the first point of a new
        // measurement.
        if (poses.size() == 2) {
            clear();
        }
        // ARCore orders hits nearest first, so the closest surface is used.
        poses.add(hits.get(0).getHitPose());
        measureView.points.add(new PointF(x, y));
        measureView.invalidate();
        if (poses.size() == 2) {
            Pose a = poses.get(0);
            Pose b = poses.get(1);
            double dx = a.tx() - b.tx();
            double dy = a.ty() - b.ty();
            double dz = a.tz() - b.tz();
            // This is the Euclidean distance between the two translations, which ARCore gives in
            // metres: points at (0,0,0) and (0.3,0.4,0) give 0.5, shown as "0.50 m". DecimalFormat
            // uses the default locale, so the decimal mark may be a comma.
            result = new DecimalFormat("0.00").format(Math.sqrt(dx * dx + dy * dy + dz * dz)) + " m";
            resultText.setText(result);
            takePhotoButton.setEnabled(true);
        }
    }

    public void clear() {
        poses.clear();
        measureView.points.clear();
        measureView.invalidate();
        result = null;
        resultText.setText(R.string.ar_tap_hint);
        takePhotoButton.setEnabled(false);
    }

    /**
     * Saves what the view shows, points and line, with the result text.
     */
    public void savePhoto() {
        // Guards against a call before two points are set; the button is also disabled in that
        // state.
        if (result == null) {
            return;
        }
        // createBitmap throws on a zero width or height, which can happen before layout, so each
        // side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(measureView.getWidth(), 1), Math.max(measureView.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This renders the view through its onDraw, so the picture holds the points and lines
        // drawn there.
        measureView.draw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(48);
        // The text baseline sits 24 px from the left and 72 px from the top, drawn in white at 48
        // px.
        canvas.drawText(result, 24, 72, paint);
        PictureInfo pictureInfo = CameraController.savePicture(this, bitmap, result, "ar");
        // A null picture means saving failed, and nothing is written to the database.
        if (pictureInfo == null) {
            Toast.makeText(this, R.string.save_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        MyApp.getDaoSession().getPictureInfoDao().insert(pictureInfo);
        Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * The AR view: the tapped points and the line between them.
     */
    public static class MeasureView extends View {
        /**
         * Screen points in view pixels, in tap order. ArActivity adds and clears them and then
         * calls invalidate.
         */
        public final List<PointF> points = new ArrayList<>();
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public MeasureView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.YELLOW);
            paint.setStrokeWidth(6);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Each point is drawn as a filled circle of radius 16 px, and each point after the
            // first is joined to the one before it, so two points give one line.
            for (int i = 0; i < points.size(); i++) {
                PointF point = points.get(i);
                canvas.drawCircle(point.x, point.y, 16, paint);
                if (i > 0) {
                    PointF previous = points.get(i - 1);
                    canvas.drawLine(previous.x, previous.y, point.x, point.y, paint);
                }
            }
        }
    }
}
