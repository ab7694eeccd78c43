/*
 * Robolectric tests of the speed screen. They press the slider and the wheel with synthetic
 * touches and advance the main looper to run the screen's poll. A recording Canvas then captures
 * what both controls draw, checking that they show the speed the stub speaker holds. The stub
 * posts its answers to the main looper, so nothing reaches the screen until the looper runs.
 */
package com.jalbebex.party_speaker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.actions.ibluz.manager.BluzManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SpeedActivityTest extends AppTestCase {

    private static void touch(View view, int action, float x, float y) {
        // The arguments are down time, event time, action, x, y and meta state; the event is
        // recycled only after the synchronous dispatch returns.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Runs the screen's one-second poll: it asks the speaker's speed and shows the answer. */
    private static void poll() {
        // Advances the paused main looper's clock by one second and runs every task due by then,
        // including the stub manager's posted answers.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Both controls draw the speed: the wheel as its number, the 400 x 40 slider with its thumb there. */
    private static void assertShown(int speed, SpeedView wheel, SpeedSliderView slider) {
        // Index 0 holds the integer the wheel drew as text, and index 1 the x of the slider's
        // thumb circle. An array is used because the anonymous Canvas can only write to
        // effectively final locals.
        final float[] drawn = new float[2];
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Any non-integer text drawn by the wheel would throw NumberFormatException here.
                drawn[0] = Integer.parseInt(text);
            }

            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                drawn[1] = x;
            }

            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
            }

            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
            }
        };
        wheel.onDraw(canvas);
        assertEquals(speed, drawn[0], 0);
        slider.onDraw(canvas);
        // Maps -99..99 over 360 px from x = 20. For example, -69 gives 20 + 30 * 360 / 198 ≈
        // 74.55, and 0 gives 200. The float divisor keeps the fraction.
        assertEquals(20 + (speed + 99) * 360 / 198f, drawn[1], 0.01);
    }

    /** Job 8 (issue 7): one speed on both controls, sent and answered; answers wait while a control is touched. */
    @Test
    public void controlsShowOneSpeedThatTheSpeakerHolds() {
        MainActivity main = openConnected();
        main.findViewById(R.id.speed_imageView).performClick();
        SpeedActivity screen = openStarted(main, SpeedActivity.class);
        SpeedView wheel = screen.findViewById(R.id.speed_wheelView);
        SpeedSliderView slider = screen.findViewById(R.id.speed_sliderView);
        // Fixed bounds make the controls' geometry match the 400 x 40 slider that assertShown
        // assumes.
        wheel.layout(0, 0, 400, 400);
        slider.layout(0, 0, 400, 40);
        assertShown(0, wheel, slider);
        // x = 74 is -69; the speaker, sent 30 (-69 + 99), answers -69 again.
        touch(slider, ACTION_DOWN, 200, 20);
        touch(slider, ACTION_MOVE, 74, 20);
        touch(slider, ACTION_UP, 74, 20);
        assertShown(-69, wheel, slider);
        poll();
        assertShown(-69, wheel, slider);

        touch(slider, ACTION_DOWN, 74, 20);
        // Sets the stub's speed byte to 119 (speed 20) directly, while a finger is still on the
        // slider.
        MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 131), 0, 0x1000000 | (20 + 99), new byte[0]);
        poll();
        // The poll's answer of 20 is held back while the slider is touched.
        assertShown(-69, wheel, slider);
        touch(slider, ACTION_UP, 74, 20);
        poll();
        // Once released, the next poll's answer of 20 reaches both controls.
        assertShown(20, wheel, slider);

        // Right of the wheel's centre is 66.
        touch(wheel, ACTION_DOWN, 400, 200);
        touch(wheel, ACTION_UP, 400, 200);
        assertShown(66, wheel, slider);
        poll();
        assertShown(66, wheel, slider);
    }

    /** Job 11: disconnected while the speed screen is stopped, it missed 1001; its next poll closes it. */
    @Test
    public void stoppedScreenClosesOnceDisconnected() {
        openConnected();
        ActivityController<SpeedActivity> controller = Robolectric.buildActivity(SpeedActivity.class).setup();
        try {
            controller.pause().stop();
            // The stub disconnects only its connected device and posts the callbacks instead of
            // running them, so the stopped screen sees nothing until the looper runs.
            MainActivity.mBluzConnector.disconnect(MainActivity.mBluzConnector.getConnectedDevice());
            poll();
            assertTrue(controller.get().isFinishing());
        } finally {
            // Closing in finally tears the activity down even when the assertion fails.
            controller.close();
        }
    }
}
