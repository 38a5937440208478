/*
 * Draws a semicircular protractor over the view and turns one or two finger touches into angles on
 * it. onTouchEvent keeps up to two touch locations in mActivePointers, keyed by pointer id. On
 * each down or move it calls updateSelection, which converts every location to a degree with
 * calcAngle and records one line vector per touch in angleVectors. onDraw then paints the
 * translucent surround, the 1–179 degree ticks and labels, one accent line per stored vector and
 * the numeric readout from drawAngle, and passes that text to the AngleListener. drawDial draws a
 * variant of the dial on a canvas of another size, mapping stored touches into mappedVectors and
 * marking the selected angles at the rim.
 */
package com.lordavia.camerarange.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lordavia.camerarange.R;

import logging.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class AngleView extends View {
    /**
     * Degrees by which drawAngle turns the readout text around the centre of its discs; set
     * through setReadoutRotation.
     */
    public float rotation;//旋转度数
    public int width;
    /**
     * The protractor's pivot sits at y = height - bottomOffset. onDraw sets this to (height -
     * width/2)/2 so that the half-disc of radius width/2 is centred vertically: for 800×600 it is
     * 100, the pivot is at y 500 and the arc's top is at y 100.
     */
    public float bottomOffset;//画布距离顶部偏移
    public float radius;            //半径值
    public int height;
    /**
     * Current location of each tracked finger, keyed by pointer id; at most two entries are added,
     * because onTouchEvent skips new pointers once two are stored.
     */
    public SparseArray<PointF> mActivePointers;
    /**
     * Vectors of length radius from the pivot towards each touch, appended by calcAngle and drawn
     * by onDraw as accent lines; onTouchEvent clears the list before each recomputation.
     */
    public List<Point> angleVectors;
    public Point lastPoint;//每次触摸后的角度向量
    public List<Point> mappedVectors;
    /**
     * Raw list of Integer pointer ids in the order the fingers went down, holding at most two.
     */
    public List pointerList;
    /**
     * Value shown by the readout: the absolute angle of the last touch processed, or the spread
     * max - min once two or more touches are present.
     */
    public int angle;//角度差
    public int minAngle;//最小点
    public int maxAngle;//最大点
    /**
     * Angles to mark, in touch order: the first touch's angle and, with two touches, the other
     * extreme; rebuilt on every updateSelection.
     */
    public ArrayList<Integer> selectedAngles;
    /**
     * Flat list of rim coordinates, x then y, for each selected angle found by drawDial's tick
     * loop.
     */
    public ArrayList<Float> markerCoords;
    public float tickRadius;
    public float outerRadius;
    public float innerRadius;
    public float angleTextSize;
    public float degreeTextSize;
    public float tickLength;    //刻度线长
    public float smallTextSize;
    public float strokeWidth;
    public AngleListener listener;

    public AngleView(Context context) {
        super(context);
        init(context);
    }

    public AngleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AngleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Converts a touch in view coordinates into a degree: 0 at the left of the pivot, 90 straight
     * up and 180 at the right. It sets angle and lastPoint, appends a vector to angleVectors and
     * requests a redraw.
     */
    public final int calcAngle(Point touchPoint) {
        float center_x = width / 2.0f;
        float center_y = height - bottomOffset;

        // Screen y grows downward, so a y beyond the pivot is below the dial; moving it up to the
        // pivot's level keeps the result within 0–180. This modifies the caller's Point.
        if (touchPoint.getY() > center_y) {
            touchPoint.setY(center_y);
        }

        float from_X = touchPoint.getX() - center_x;
        float from_Y = touchPoint.getY() - center_y;

        double d = Math.sqrt(from_X * from_X + from_Y * from_Y);       //触摸点与中心点的距离
        // Scales the offset to length radius so that the line onDraw draws from it reaches the
        // rim. A touch exactly on the pivot gives d = 0 and a NaN vector.
        lastPoint = new Point((float) (from_X / d * radius), (float) (from_Y / d * radius));
        angleVectors.add(lastPoint);

        // atan(dy/dx) is 0..90 on the left, where dx < 0, and -90..0 on the right, which the +180
        // below shifts to 90..180. Example: offset (-100, -100) gives atan(1) = 45; offset (100,
        // -100) gives -45 + 180 = 135; dx = 0 gives -Infinity, so atan is -90 and the result is
        // 90.
        double octAngleDegree = Math.atan(from_Y / from_X) / Math.PI * 180;

        //弧度转为度数
        angle = (int) Math.round(octAngleDegree);
        // This also covers the pivot itself, where the ratio is NaN, Math.round yields 0, and the
        // result becomes 180.
        if (from_X >= 0)
        {
            angle += 180;
        }
        invalidate();

        return angle;
    }

    /**
     * Draws the readout: two white discs with grey rings (outer 0xff999999, inner 0xff666666)
     * centred at (width/2, 3/5 of height), then the angle text, rotated by rotation around that
     * centre. Positions use integer arithmetic on the int fields and are read in the canvas's
     * current transform; onDraw restores its translation before calling. Returns the text drawn.
     */
    public final String drawAngle(Canvas canvas) {
        String angleString = String.valueOf(angle);
        String angleDegree = String.valueOf(angle % 10);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xff1EB8F8);
        paint.setTextSize(angleTextSize);
        float strWidth = paint.measureText(angleString);//测量字符串宽度
        Rect bounds = new Rect();
        //文本大小存在bounds中
        paint.getTextBounds(angleString, 0, angleString.length(), bounds);

        Paint bigPaint = new Paint();
        bigPaint.setAntiAlias(true);
        bigPaint.setColor(0xff666666);

        bigPaint.setTextSize(degreeTextSize);

        bigPaint.measureText(angleDegree);//测量字符串宽度
        Rect angleRect = new Rect();
        //文本大小存在bounds中
        bigPaint.getTextBounds(angleDegree, 0, angleDegree.length(), angleRect);

        Paint circlePaint = new Paint();
        circlePaint.setColor(0xffffffff);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        Paint button_strokePaint = new Paint();
        button_strokePaint.setAntiAlias(true);
        button_strokePaint.setColor(0xff999999);
        button_strokePaint.setStyle(Paint.Style.STROKE);
        button_strokePaint.setStrokeWidth(strokeWidth);

        // Both discs are filled before any ring is stroked, so the fills cannot paint over the
        // rings.
        canvas.drawCircle(width / 2, height * 3 / 5, outerRadius, circlePaint);
        canvas.drawCircle(width / 2, height * 3 / 5, innerRadius, circlePaint);
        canvas.drawCircle(width / 2, height * 3 / 5, outerRadius, button_strokePaint);
        button_strokePaint.setColor(0xff666666);
        canvas.drawCircle(width / 2, height * 3 / 5, innerRadius, button_strokePaint);

        button_strokePaint.setColor(0xff999999);
        //角度文字跟随一起旋转
        canvas.save();
        canvas.translate(width / 2, height * 3 / 5);
        canvas.rotate(rotation);

        // An x of minus half the string width centres the text horizontally on the origin, and a
        // baseline at half the glyph-bounds height centres it roughly vertically. The restore
        // keeps the rotation from reaching later drawing.
        canvas.drawText(angleString, -strWidth / 2, bounds.height() / 2, paint);
        canvas.restore();
        return angleString;
    }

    public interface AngleListener {
        void onAngleChanged(String angle);
    }

    //极坐标转换器
    public final Point polarToPoint(float radius, double angle) {
        // Returns (r·cos a, r·sin a) after converting degrees to radians; callers negate both
        // parts so that 0 lands left of the pivot and 90 above it. Example: r 100 at 90 gives
        // about (0, 100), which is drawn at (0, -100).
        float x = (float) (radius * Math.cos(angle / 180 * Math.PI));
        float y = (float) (radius * Math.sin(angle / 180 * Math.PI));
        return new Point(x, y);
    }

    /**
     * Builds a straight path as long as the text's measured width, centred on the label point at
     * rad and angle (negated like the ticks) and lying along the arc's tangent, so drawTextOnPath
     * tilts each label with the dial. deg is the tilt from horizontal: its sine gives the
     * segment's vertical extent and its cosine the horizontal one. Example: at angle 90, deg is 0
     * and the segment is horizontal; at angle 10, deg is 80 and the segment is almost vertical.
     */
    public final Path createTextPath(String text, Paint paint, double angle, float rad) {
        double deg = Math.abs(90 - angle);

        double text_width = paint.measureText(text);
        float text_height_float = Math.abs((float) (text_width * Math.sin(deg / 180 * Math.PI)));
        float text_bottom_float = Math.abs((float) (text_width * Math.cos(deg / 180 * Math.PI)));

        Point pivot_point = polarToPoint(rad, angle);
        Point startPoint = new Point();
        Point endPoint = new Point();

        // Both branches run left to right, so labels are never upside down: left of the top the
        // segment rises, and on the right half it falls, matching the tangent on each side.
        if (angle < 90) {
            endPoint.setX(-pivot_point.getX() + text_bottom_float / 2);
            endPoint.setY(-pivot_point.getY() - text_height_float / 2);
            startPoint.setX(-pivot_point.getX() - text_bottom_float / 2);
            startPoint.setY(-pivot_point.getY() + text_height_float / 2);
        } else {
            endPoint.setX(-pivot_point.getX() + text_bottom_float / 2);
            endPoint.setY(-pivot_point.getY() + text_height_float / 2);
            startPoint.setX(-pivot_point.getX() - text_bottom_float / 2);
            startPoint.setY(-pivot_point.getY() - text_height_float / 2);
        }

        Path path = new Path();
        path.moveTo(startPoint.getX(), startPoint.getY());
        path.lineTo(endPoint.getX(), endPoint.getY());
        return path;
    }

    /**
     * Called by every constructor; touch handling and drawing use the lists created here. Sizes
     * are in dp and scaled with the display metrics, so the dial looks alike across densities; the
     * text sizes are dp too, so they do not follow the user's font scale.
     */
    public final void init(Context context) {
        mActivePointers = new SparseArray();
        angleVectors = new ArrayList<>();
        mappedVectors = new ArrayList<>();
        pointerList = new ArrayList();
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        tickLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm);
        smallTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, dm);
        outerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, dm);
        innerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, dm);
        tickRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm);
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm);
        angleTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, dm);
        degreeTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm);
        new StringBuilder().append(angleVectors.size()).append("===init");
    }

    /**
     * Recomputes the angle of every stored touch. Each calcAngle call also appends a vector, sets
     * angle and invalidates. With one touch, angle stays that touch's absolute position; with two
     * or more, it becomes the spread between the extremes. Example: touches at 30 and 120 give
     * selectedAngles [30, 120] and angle 90; in the order 120, 30 they give [120, 30]; equal
     * touches at 60 and 60 give [60, 60] and 0.
     */
    public final void updateSelection(SparseArray<PointF> touches) {
        selectedAngles = new ArrayList<>();
        List<Integer> angleList = new ArrayList<Integer>();
        for (int i = 0, len = touches.size(); i < len; ++i) {
            // A fresh Point is passed so that calcAngle's clamp does not alter the stored PointF.
            int touchAngle = calcAngle(new Point(touches.valueAt(i).x, touches.valueAt(i).y));
            angleList.add(touchAngle);
            AppLogger.debug("alex kedu1:"+touchAngle);
            if(selectedAngles.size()==0){
                selectedAngles.add(touchAngle);
            }
        }

        if (touches.size() > 1) {
            // The starting values are the ends of calcAngle's 0–180 range, so any real angle
            // replaces them.
            int minTouchAngle=180;
            int maxTouchAngle=0;
            for(Integer touchAngle:angleList){
                if(touchAngle<minTouchAngle){
                    minTouchAngle=touchAngle;
                }
                if(touchAngle>maxTouchAngle){
                    maxTouchAngle=touchAngle;
                }
            }
            maxAngle=maxTouchAngle;
            minAngle=minTouchAngle;
            angle = maxAngle- minAngle;
            if(selectedAngles.size()==0){
                selectedAngles.add(maxAngle);
                selectedAngles.add(minAngle);
            }else if(selectedAngles.size()==1){
                // The first entry is one touch's angle; this adds whichever extreme it is not.
                if(selectedAngles.get(0)!=minAngle){
                    selectedAngles.add(minAngle);
                }else{
                    selectedAngles.add(maxAngle);
                }
            }
            invalidate();
        }
    }

    /**
     * The x and y factors compare the canvas size with the previous field values, so they are
     * computed before width and height are overwritten. Both operands are int, so each factor is a
     * whole-number quotient (1080/540 gives 2, 1000/600 gives 1), and width must be non-zero.
     * After that, the geometry fields take the canvas's values, and each stored touch is scaled
     * into mappedVectors.
     */
    public String drawDial(Canvas canvas) {
        mappedVectors.clear();
        markerCoords = new ArrayList<>();
        // Yields 0, 1 or 2 markers according to how many selected angles exist; null counts as
        // none.
        int markerState = (selectedAngles != null && selectedAngles.size() == 1) ? 1 : ((selectedAngles != null && selectedAngles.size() == 2) ? 2 : 0);

        float x_factor = canvas.getWidth() / width;
        float y_factor = canvas.getHeight() / height;
        width = canvas.getWidth();
        height = canvas.getHeight();
        //半径长度默认为画布宽度一半
        bottomOffset = ((canvas.getHeight() - canvas.getWidth() / 2.0f) / 2.0f);

        radius = (width / 2.0f);

        for (int i = 0, len = mActivePointers.size(); i < len; ++i) {
            mapPoint(new Point(mActivePointers.valueAt(i).x, mActivePointers.valueAt(i).y), x_factor, y_factor);
        }
        //移至画布底部
        canvas.translate(width / 2, height - bottomOffset);

        //画刻度线
        Paint paintScale = new Paint();
        paintScale.setAntiAlias(true);
        paintScale.setColor(Color.parseColor("#dfFFFFFF"));
        paintScale.setStrokeWidth(1);
        //绘制刻度
        Paint paintText = new Paint();
        paintText.setAntiAlias(true);
        paintText.setTextSize(smallTextSize);
        paintText.setColor(Color.parseColor("#dfFFFFFF"));
        for (int degree = 1; degree < 180; degree++) {
            Point outerPoint = polarToPoint(radius, degree);
            float stopX = outerPoint.getX();
            float stopY = outerPoint.getY();
            float startRadius = radius - tickLength / 2;

            // Records the rim point of a tick whose degree equals a selected angle, so
            // markerCoords holds x, y for the first selection and then for the second.
            if (markerState > 0) {
                if (degree == selectedAngles.get(0)) {
                    markerCoords.add(stopX);
                    markerCoords.add(stopY);
                }

                if (markerState == 2) {
                    if (degree == selectedAngles.get(1)) {
                        markerCoords.add(stopX);
                        markerCoords.add(stopY);
                    }
                }
            }

            // There are three tick lengths. Every tenth degree (a multiple of 5 that is even) gets
            // a full tick, with its number placed 1.25 text sizes inside it. Other multiples of 5
            // get 3/4 length, and all remaining degrees get half length. Example: 20 gets a full
            // tick and a label, 25 a 3/4 tick, and 23 a half tick.
            if (degree % 5 == 0) {
                if ((degree & 1) == 0) {
                    startRadius = radius - tickLength;
                    String tickString = String.valueOf(degree);
                    Path path = createTextPath(tickString, paintText, degree, radius - tickLength - 5 * smallTextSize / 4);
                    canvas.drawTextOnPath(tickString, path, 0, 0, paintText);
                } else {
                    startRadius = (radius - tickLength * 3 / 4);
                }
            }
            Point innerPoint = polarToPoint(startRadius, degree);
            // Both ends are negated so that polar results, whose positive values point right and
            // down on screen, land on the upper half with degree 0 at the left.
            canvas.drawLine(-innerPoint.getX(), -innerPoint.getY(), -stopX, -stopY, paintScale);
        }

        //刻度线底部封住
        Paint paintCir = new Paint();
        paintCir.setAntiAlias(true);
        paintCir.setColor(0x6fffffff);
        paintCir.setStrokeWidth(1);
        paintCir.setStyle(Paint.Style.STROKE);
        // The rectangle is a square of side width centred on the pivot, because height -
        // 2·bottomOffset equals width/2; for width 800 it spans -400..400. With useCenter true,
        // the 180–360 sweep outlines the upper half and closes it with the diameter.
        RectF myRectF = new RectF();
        myRectF.left = -(width / 2.0f);
        myRectF.top = (bottomOffset * 2 - height);
        myRectF.right = (width / 2.0f);
        myRectF.bottom = (height - bottomOffset * 2);
        canvas.drawArc(myRectF, 180, 180, true, paintCir);

        //垂直向上的刻度
        canvas.drawLine(0, 0, 0, -tickLength, paintScale);

        //半径
        paintScale.setColor(getResources().getColor(R.color.colorAccent));
        paintScale.setAntiAlias(true);
        paintScale.setStrokeWidth(2);

        if (markerState > 0) {
            // Accent lines run from the pivot to the marked rim points, negated like the ticks.
            canvas.drawLine(0, 0, -markerCoords.get(0), -markerCoords.get(1), paintScale);
        }
        if (markerState == 2) {
            canvas.drawLine(0, 0, -markerCoords.get(2), -markerCoords.get(3), paintScale);
        }

        return drawAngle(canvas);
    }


    /**
     * Mirrors calcAngle's vector step for a touch recorded at another size: coordinates are
     * multiplied by the factors before the offset from the pivot is taken, and the vector scaled
     * to radius goes into mappedVectors. No angle is computed; the current angle field is returned
     * unchanged.
     */
    public final int mapPoint(Point touchPoint, float x_factor, float y_factor) {
        float center_x = width / 2.0f;
        float center_y = height - bottomOffset;
        if (touchPoint.getY() * y_factor > center_y) {
            touchPoint.setY(center_y);
        }
        float from_X = touchPoint.getX() * x_factor - center_x;
        float from_Y = touchPoint.getY() * y_factor - center_y;

        double d = Math.sqrt(from_X * from_X + from_Y * from_Y);       //触摸点与中心点的距离
        lastPoint = new Point((float) (from_X / d * radius), (float) (from_Y / d * radius));
        mappedVectors.add(lastPoint);
        new StringBuilder().append(lastPoint.getY()).append("===").append(lastPoint.getX());
        return angle;
    }

    public void setListener(AngleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The geometry is refreshed from the view's size on every draw, and calcAngle reads these
        // fields, so touches are measured against the last drawn size.
        width = getWidth();
        height = getHeight();
        radius = width / 2.0f;

        Paint paint = new Paint();
        paint.setColor(0xffffffff);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        //半径长度默认为画布宽度一半
        bottomOffset = ((height - width / 2.0f) / 2.0f);
        RectF bgCir = new RectF(0, bottomOffset, width, bottomOffset + width);
        canvas.drawArc(bgCir, 180, 180, true, paint);

        Paint xfermodePaint = new Paint();
        xfermodePaint.setAntiAlias(true);
        // SRC_OUT keeps the source only where the destination is empty and clears it where the
        // destination is opaque. The translucent fill therefore covers everything outside the
        // white half-disc, while the half-disc itself becomes transparent.
        xfermodePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        xfermodePaint.setStyle(Paint.Style.FILL);
        xfermodePaint.setColor(0x5fffffff);
        canvas.drawRect(new RectF(0, 0, width, height), xfermodePaint);

        // This save pairs with the restore below, so drawAngle works in untranslated view
        // coordinates.
        canvas.save();

        canvas.translate(width / 2, height - bottomOffset);

        //画刻度线
        Paint paintScale = new Paint();
        paintScale.setAntiAlias(true);
        paintScale.setColor(Color.parseColor("#dfFFFFFF"));
        paintScale.setStrokeWidth(1);
        //绘制刻度
        Paint paintText = new Paint();
        paintText.setAntiAlias(true);
        paintText.setTextSize(smallTextSize);
        paintText.setColor(Color.parseColor("#dfFFFFFF"));
        for (int degree = 1; degree < 180; degree++) {
            Point outerPoint = polarToPoint(radius, degree);
            float stopX = outerPoint.getX();
            float stopY = outerPoint.getY();
            float startRadius = radius - tickLength / 2;
            if (degree % 5 == 0) {
                if ((degree & 1) == 0) {
                    startRadius = radius - tickLength;
                    String tickString = String.valueOf(degree);
                    Path path = createTextPath(tickString, paintText, degree, radius - tickLength - 5 * smallTextSize / 4);
                    canvas.drawTextOnPath(tickString, path, 0, 0, paintText);
                } else {
                    startRadius = (radius - tickLength * 3 / 4);
                }
            }
            Point innerPoint = polarToPoint(startRadius, degree);
            canvas.drawLine(-innerPoint.getX(), -innerPoint.getY(), -stopX, -stopY, paintScale);
        }

        //刻度线底部封住
        Paint paintCir = new Paint();
        paintCir.setAntiAlias(true);
        paintCir.setColor(0x6fffffff);
        paintCir.setStrokeWidth(1);
        paintCir.setStyle(Paint.Style.STROKE);
        RectF myRectF = new RectF();
        myRectF.left = -(width / 2.0f);
        myRectF.top = (bottomOffset * 2 - height);
        myRectF.right = (width / 2.0f);
        myRectF.bottom = (height - bottomOffset * 2);
        canvas.drawArc(myRectF, 180, 180, true, paintCir);

        //垂直向上的刻度
        canvas.drawLine(0, 0, 0, -tickLength, paintScale);
        paintScale.setColor(getResources().getColor(R.color.colorAccent));
        paintScale.setAntiAlias(true);
        paintScale.setStrokeWidth(2);

        // Stored vectors are already screen-direction offsets from the pivot, so unlike the ticks
        // they are drawn without negation.
        for (Point point : angleVectors) {
            canvas.drawLine(0, 0, point.getX(), point.getY(), paintScale);
        }

        canvas.restore();

        String angleString = drawAngle(canvas);
        // The listener receives the readout text on every redraw, not only when the angle changes.
        if (null != listener) {
            listener.onAngleChanged(angleString);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The masked action plus the action index identify the pointer that changed in multi-touch
        // events; its id stays fixed while that finger is down.
        int eventAction = event.getActionMasked();
        int index = event.getActionIndex();
        int activeId = event.getPointerId(index);

        PointF loc = null;
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                //点击一次，赋值一次
                loc = new PointF(event.getX(index), event.getY(index));
                // Only the first two fingers are stored; a third press still triggers the
                // recomputation below but adds nothing. An id equal to the first listed one is not
                // listed twice.
                if (mActivePointers.size() < 2) {
                    if (pointerList.size() == 0) {
                        pointerList.add(activeId);

                    } else if (pointerList.size() == 1) {
                        if ((Integer) pointerList.get(0) != activeId) {
                            pointerList.add(activeId);
                        }
                    }
                    mActivePointers.put(activeId, loc);

                }
                // Cleared as on a move, so earlier touches leave no lines behind.
                angleVectors.clear();
                updateSelection(mActivePointers);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Each move event carries every finger's position. With one tracked finger, each
                // sample overwrites its stored point. With two, each sample goes to whichever
                // stored point is nearer in x, rather than being matched by pointer id.
                int pointerCount = event.getPointerCount();

                for (int i = 0; i < pointerCount; i++) {
                    if (pointerList.size() == 0) {
                        break;
                    } else {
                        if (pointerList.size() == 1 && mActivePointers.size() == 1) {
                            try {
                                // Any exception here ends the loop for this event, leaving the
                                // remaining samples unused.
                                mActivePointers.valueAt((Integer) pointerList.get(0)).y = event.getY(i);
                                mActivePointers.valueAt((Integer) pointerList.get(0)).x = event.getX(i);
                            } catch (Exception e) {
                                break;
                            }
                        } else {
                            try {
                                float move_x_p1 = event.getX(i);
                                // Example: with stored x values of 100 and 500, a sample at x 450
                                // gives differences of 350 and 50, so the second point moves;
                                // equal differences also go to the second.
                                float diff_x_p1 = Math.abs(move_x_p1 - mActivePointers.valueAt((Integer) pointerList.get(0)).x);
                                float diff_x_p2 = Math.abs(move_x_p1 - mActivePointers.valueAt((Integer) pointerList.get(1)).x);
                                if (diff_x_p1 < diff_x_p2) {
                                    mActivePointers.valueAt((Integer) pointerList.get(0)).y = event.getY(i);
                                    mActivePointers.valueAt((Integer) pointerList.get(0)).x = event.getX(i);
                                } else {
                                    mActivePointers.valueAt((Integer) pointerList.get(1)).y = event.getY(i);
                                    mActivePointers.valueAt((Integer) pointerList.get(1)).x = event.getX(i);
                                }

                            } catch (Exception e) {
                                // Failures in the two-finger case are printed, and the loop
                                // continues with the next sample.
                                e.printStackTrace();
                            }
                        }
                    }

                }
                angleVectors.clear();
                updateSelection(mActivePointers);
                invalidate();
                return true;
            // Up, pointer-up and cancel only redraw; stored pointers and ids are kept. Returning
            // true for every action keeps the view receiving the rest of the gesture.
            default:
                invalidate();
                return true;

        }
    }

    /**
     * Only the numeric readout turns, around the centre of its discs; the dial and its lines stay
     * fixed.
     */
    public void setReadoutRotation(float degrees) {
        this.rotation = degrees;
        invalidate();
    }

    /**
     * Mutable pair used both for screen positions and for offsets from the pivot; as an inner
     * class, each instance holds a reference to its AngleView.
     */
    public class Point {
        public float x;
        public float y;

        public Point() {}

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }

        @Override
        public String toString() {
            return "[x:" + x + ", y:" + y + "]";
        }

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
