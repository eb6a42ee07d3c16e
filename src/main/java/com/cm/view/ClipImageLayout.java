/*
 * Shows a bitmap under a centred square frame, lets one finger pan it and a pinch zoom it, and
 * returns the framed part as a new bitmap. ClipImageLayout only hosts a full-size ClipView and
 * forwards setImage and clip to it. A single Matrix maps bitmap pixels to view pixels. fit
 * rebuilds it when the image or the view size changes, and each gesture edits it and then calls
 * keepFrameCovered so the picture keeps covering the frame. onDraw and clip both draw through that
 * same matrix, so the cropped output matches what is on screen.
 */
package com.cm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The crop view: the picture under a square crop frame; dragging moves it and pinching zooms it. clip()
 * returns the part of the picture inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {

    private final ClipView clipView;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        clipView = new ClipView(context);
        addView(clipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImage(Bitmap bitmap) {
        clipView.setImage(bitmap);
    }

    public Bitmap clip() {
        return clipView.clip();
    }

    private static class ClipView extends View {
        /**
         * Gap in pixels between the frame and the nearer view edge: a 400×600 view gets a
         * 360-pixel square.
         */
        private static final int MARGIN = 20;
        /**
         * Bitmap-to-view transform shared by drawing, cropping and both gestures. fit resets it,
         * and every later change is post-concatenated, so it is expressed in view pixels.
         */
        private final Matrix matrix = new Matrix();
        private final Rect frame = new Rect();
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint shade = new Paint();
        private final Paint border = new Paint();
        private final ScaleGestureDetector scaler;
        private Bitmap bitmap;
        /**
         * Position of the previous touch event. It is updated on every event, including DOWN, so
         * the first MOVE of a drag moves the picture only by the step since that event.
         */
        private float lastX;
        private float lastY;

        ClipView(Context context) {
            super(context);
            shade.setColor(0x99000000);
            border.setColor(Color.WHITE);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(3);
            scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Scaling about the pinch focus keeps the point under the fingers in place;
                    // keepFrameCovered then undoes any zoom-out that would leave part of the frame
                    // empty.
                    matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                            detector.getFocusX(), detector.getFocusY());
                    keepFrameCovered();
                    invalidate();
                    return true;
                }
            });
        }

        void setImage(Bitmap image) {
            bitmap = image;
            fit();
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The side is clamped at 0, so a view narrower than twice MARGIN gets an empty frame
            // instead of an inverted one. A 400×600 view gives side 360 and frame
            // (20,120)-(380,480).
            int side = Math.max(0, Math.min(w, h) - 2 * MARGIN);
            frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
            // Refits on every size change, so any zoom or pan is dropped when the view is resized.
            fit();
        }

        /** Scales the picture to cover the frame and centres it on the frame. */
        private void fit() {
            matrix.reset();
            // With no bitmap, or before layout, the matrix stays at identity.
            if (bitmap == null || frame.isEmpty()) {
                return;
            }
            // Taking the larger ratio makes the picture cover the frame. A 720×1280 bitmap in a
            // 360 frame scales by max(0.5, 0.28) = 0.5, to 360×640, which overflows vertically.
            float scale = Math.max(frame.width() / (float) bitmap.getWidth(), frame.height() / (float) bitmap.getHeight());
            matrix.postScale(scale, scale);
            // The translation comes after the scale, so it is in view pixels: it puts the centre
            // of the scaled bitmap on the centre of the frame.
            matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2, frame.centerY() - bitmap.getHeight() * scale / 2);
        }

        /** Moves the picture back so that it covers the whole frame. */
        private void keepFrameCovered() {
            // Bitmap bounds mapped through the matrix give the picture's current on-screen
            // rectangle.
            RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(shown);
            if (shown.width() < frame.width() || shown.height() < frame.height()) {
                // Zoomed out too far: the picture grows by the larger shortfall about the frame
                // centre. 300×500 against a 360 frame grows by 1.2. The bounds are then mapped
                // again because they changed.
                float grow = Math.max(frame.width() / shown.width(), frame.height() / shown.height());
                matrix.postScale(grow, grow, frame.centerX(), frame.centerY());
                shown.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                matrix.mapRect(shown);
            }
            // Once the picture is at least frame-sized, at most one edge per axis can sit inside
            // the frame, so moving that edge back is enough. A left edge at 30 with frame.left at
            // 20 shifts by -10.
            float dx = shown.left > frame.left ? frame.left - shown.left : shown.right < frame.right ? frame.right - shown.right : 0;
            float dy = shown.top > frame.top ? frame.top - shown.top : shown.bottom < frame.bottom ? frame.bottom - shown.bottom : 0;
            matrix.postTranslate(dx, dy);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Declining touches without a bitmap also keeps keepFrameCovered from reading a null
            // bitmap.
            if (bitmap == null) {
                return false;
            }
            scaler.onTouchEvent(event);
            // Pans only with one pointer and no scale in progress, so finger movement during a
            // pinch is not also applied as a drag.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaler.isInProgress()) {
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                keepFrameCovered();
                invalidate();
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, matrix, paint);
            }
            // Four strips shade the area around the frame without covering its inside.
            canvas.drawRect(0, 0, getWidth(), frame.top, shade);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shade);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, shade);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shade);
            canvas.drawRect(frame, border);
        }

        Bitmap clip() {
            // An empty frame means the view has no usable size. The method then crops the centred
            // square from the bitmap itself, or returns a 1×1 bitmap when there is no image.
            if (frame.isEmpty()) {
                // not laid out: the centred square of the picture
                if (bitmap == null) {
                    return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                }
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
            }
            // The output is frame-sized in view pixels, not bitmap pixels. Shifting the canvas by
            // the frame origin puts the frame's top-left corner at (0,0).
            Bitmap out = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
            if (bitmap != null) {
                Canvas canvas = new Canvas(out);
                canvas.translate(-frame.left, -frame.top);
                canvas.drawBitmap(bitmap, matrix, paint);
            }
            return out;
        }
    }
}
