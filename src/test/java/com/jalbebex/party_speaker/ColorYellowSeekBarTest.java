package com.jalbebex.party_speaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorYellowSeekBarTest extends AppTestCase {

    /** The grey level drawn at (x, 20). */
    private static int grey(View bar, int x) {
        Bitmap picture = Bitmap.createBitmap(400, 40, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(picture));
        return Color.red(picture.getPixel(x, 20));
    }

    /**
     * Job 13: setProgress moves the thumb with its grey core, set before layout too; a touch
     * between the insets reports (x - 20) / 360, outside nothing.
     */
    @Test
    public void touchReportsFractionAndSetProgressMovesTheThumb() {
        ColorYellowSeekBar bar = new ColorYellowSeekBar(app);
        bar.setProgress(0.25f);
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 400, 40);
        // A quarter along is x = 110: the thumb's core there is the grey of 0.25, its white rim beside it.
        assertEquals(64, grey(bar, 110), 1);
        assertTrue(grey(bar, 125) > 180);
        bar.setProgress(0.75f);
        assertEquals(191, grey(bar, 290), 1);

        final List<Float> values = new ArrayList<>();
        bar.setOnSeekBarValueChangeListener(new ColorYellowSeekBar.OnSeekBarValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                values.add(value);
            }
        });
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        float[] xs = {20, 380, 110, 19, 381, 200};
        for (int i = 0; i < xs.length; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], xs[i], 20, 0));
        }
        assertEquals("[0.0, 1.0, 0.25]", values.toString());
    }
}
