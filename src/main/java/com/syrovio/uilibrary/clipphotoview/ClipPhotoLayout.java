package com.syrovio.uilibrary.clipphotoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.co.senab.photoview.PhotoView;

/**
 * A photo (zoom and move it with the fingers) under a fixed clip frame. addClipView(type)
 * puts the frame on: type 0 a square, any other type a 4:3 landscape rectangle, centred with a
 * margin. clipBitmap() cuts out what the frame shows, as a bitmap of the frame's size, writes it
 * to a JPEG file and returns its path.
 */
public class ClipPhotoLayout extends FrameLayout {

    public static final int TYPE_SQUARE = 0;

    private final PhotoView mPhotoView;
    private ClipView mClipView;
    private int mType = TYPE_SQUARE;
    private final Rect mFrame = new Rect();

    public ClipPhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mPhotoView = new PhotoView(context);
        // The photo is added first, so the clip view added later draws on top of it.
        addView(mPhotoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Puts the clip frame of the given type over the photo.
     */
    public void addClipView(int type) {
        mType = type;
        // The clip view is created once; later calls only change the type and recompute the frame.
        if (mClipView == null) {
            mClipView = new ClipView(getContext());
            addView(mClipView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Before layout the size is 0 and the frame stays empty; onSizeChanged fills it in later.
        computeFrame(getWidth(), getHeight());
        mClipView.invalidate();
    }

    /** The photo's view, to load the picture into. */
    public PhotoView getmPhotoView() {
        return mPhotoView;
    }

    /**
     * Cuts out the part of the photo inside the frame (a bitmap of the frame's size), writes it
     * as JPEG into the app's cache folder and returns the file's path; null when the layout has
     * no size yet or the file cannot be written.
     */
    public String clipBitmap() {
        // Recomputed so the cut matches the current size and type.
        computeFrame(getWidth(), getHeight());
        if (mFrame.isEmpty()) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(mFrame.width(), mFrame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Black fills whatever part of the frame the photo does not cover, for example when it is
        // zoomed out.
        canvas.drawColor(Color.BLACK);
        // Moves the frame's top-left to the bitmap origin. The photo draws in its own coordinates,
        // so its offset inside this layout is added.
        canvas.translate(-mFrame.left + mPhotoView.getLeft(), -mFrame.top + mPhotoView.getTop());
        mPhotoView.draw(canvas);

        File dir = new File(getContext().getCacheDir(), "clip");
        if (!dir.exists() && !dir.mkdirs()) {
            // The bitmap is recycled on every exit after it is created.
            bitmap.recycle();
            return null;
        }
        // A timestamp name keeps earlier clips; two calls within the same millisecond share one
        // name.
        File file = new File(dir, "clip_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeFrame(w, h);
    }

    private void computeFrame(int width, int height) {
        if (width <= 0 || height <= 0) {
            mFrame.setEmpty();
            return;
        }
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        // max(1, ...) keeps the frame non-empty on a view smaller than the two margins.
        int frameWidth = Math.max(1, width - 2 * margin);
        int frameHeight;
        if (mType == TYPE_SQUARE) {
            frameWidth = Math.max(1, Math.min(frameWidth, height - 2 * margin));
            frameHeight = frameWidth;
        } else {
            // 4:3 from the width: width 1080 with a 20dp margin at density 3 (60px) gives 960 x
            // 720. If that is too tall, the height limits the frame and the width is height * 4 /
            // 3, rounded down.
            frameHeight = frameWidth * 3 / 4;
            if (frameHeight > height - 2 * margin) {
                frameHeight = Math.max(1, height - 2 * margin);
                frameWidth = frameHeight * 4 / 3;
            }
        }
        // Centred; an odd spare pixel goes to the right or the bottom.
        int left = (width - frameWidth) / 2;
        int top = (height - frameHeight) / 2;
        mFrame.set(left, top, left + frameWidth, top + frameHeight);
    }

    /**
     * Dims everything outside the frame and draws the frame's border; touches pass through to
     * the photo.
     */
    private class ClipView extends View {

        private final Paint mDimPaint = new Paint();
        private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();

        ClipView(Context context) {
            super(context);
            mDimPaint.setColor(0x99000000);
            mBorderPaint.setColor(Color.WHITE);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f,
                    getResources().getDisplayMetrics()));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mFrame.isEmpty()) {
                return;
            }
            mPath.reset();
            // EVEN_ODD makes the frame a hole in the full-view rectangle, so only the area outside
            // it is dimmed.
            mPath.setFillType(Path.FillType.EVEN_ODD);
            mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            mPath.addRect(new RectF(mFrame), Path.Direction.CW);
            canvas.drawPath(mPath, mDimPaint);
            canvas.drawRect(mFrame, mBorderPaint);
        }
    }
}
