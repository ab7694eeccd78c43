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

    /** The grey level drawn at the bar's middle (200, 20). */
    private static int middle(View bar) {
        Bitmap picture = Bitmap.createBitmap(400, 40, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(picture));
        return Color.red(picture.getPixel(200, 20));
    }

    /** Job 13: a touch between the insets reports (x - 20) / 360, outside nothing; setProgress moves the thumb. */
    @Test
    public void touchReportsFractionAndSetProgressMovesTheThumb() {
        ColorYellowSeekBar bar = new ColorYellowSeekBar(app);
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 400, 40);
        // The thumb's black core (nothing touched yet) is over the grey middle only once moved there.
        assertTrue(middle(bar) > 100);
        bar.setProgress(0.5f);
        assertTrue(middle(bar) < 20);

        final List<Float> values = new ArrayList<>();
        bar.setOnSeekBarVolueChanleListener(new ColorYellowSeekBar.OnSeekBarVolueChanleListener() {
            @Override
            public void onVolueChange(float value) {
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
