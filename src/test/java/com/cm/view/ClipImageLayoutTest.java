/*
 * Checks the bitmap ClipImageLayout.clip returns for an 800x400 picture, red on the left half and
 * blue on the right. Before layout the clip is the centred 400-pixel square. After a 400x400
 * layout it is 360 wide, with red left of the frame's centre and blue right of it. A 100-pixel
 * drag to the right then moves the red-blue boundary far enough that x=260 turns red.
 */
package com.cm.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipImageLayoutTest {

    @Test
    public void theClipIsWhatTheFrameShowsAndADragMovesThePicture() {
        ClipImageLayout layout = new ClipImageLayout(RuntimeEnvironment.getApplication(), null);
        Bitmap picture = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // The right half, from x=400 to 800, is painted blue.
        canvas.drawRect(400, 0, 800, 400, blue);
        layout.setImage(picture);
        // The square's 400-pixel side equals the picture's height.
        assertEquals("before layout: the centred square", 400, layout.clip().getWidth());

        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 400);
        Bitmap clip = layout.clip();
        // After layout the frame sets the clip size, not the picture.
        assertEquals(360, clip.getWidth());
        assertEquals(Color.RED, clip.getPixel(100, 180));
        assertEquals(Color.BLUE, clip.getPixel(260, 180));

        View view = layout.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // The touches go to the first child, the view that shows the picture. They go down at
        // x=200, move to 300, then up.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 300, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 300, 200, 0));
        // Moving the picture right carries the red half past x=260.
        assertEquals("dragged right: the red half fills more of the frame", Color.RED, layout.clip().getPixel(260, 180));
    }
}
