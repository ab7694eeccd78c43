package com.jalbebex.party_speaker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actions.ibluz.manager.BluzManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class LightActivityTest extends AppTestCase {

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private static void touch(View view, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void assertIcon(int drawable, Activity screen, int id) {
        ImageView icon = screen.findViewById(id);
        assertEquals(drawable, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** Job 7: opening shows the speaker's light (red, blue, green order); presets and mode buttons send at once. */
    @Test
    public void showsTheSpeakersLightAndSendsButtons() {
        MainActivity main = openConnected();
        MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 131), 0x125634, 0x50, new byte[0]);
        main.findViewById(R.id.led_imageView).performClick();
        LightActivity screen = openStarted(main, LightActivity.class);
        ColorSeekBar bar = screen.findViewById(R.id.color_seekBar);
        assertEquals(Color.rgb(0x12, 0x34, 0x56), bar.getColor());
        assertEquals(Color.rgb(0x12, 0x34, 0x56), ((ColorPicker) screen.findViewById(R.id.color_picker_view)).getColor());

        click(screen, R.id.button_06);
        assertArrayEquals(new int[]{0x00FF00, 0x50}, speakerLight());
        click(screen, R.id.automatic_control_imageView);
        assertArrayEquals(new int[]{0, 0x51}, speakerLight());
        assertIcon(R.drawable.light_black_hand, screen, R.id.hand_control_imageView);
        assertIcon(R.drawable.light_white_automatic, screen, R.id.automatic_control_imageView);
        // Brightness 0 on the bar makes the colour black, which the hand button sends as red.
        bar.layout(0, 0, 400, 40);
        touch(bar, 20, 20);
        click(screen, R.id.hand_control_imageView);
        assertArrayEquals(new int[]{0xFF0000, 0x50}, speakerLight());
        assertIcon(R.drawable.light_hand_control, screen, R.id.hand_control_imageView);
        assertIcon(R.drawable.light_automatic, screen, R.id.automatic_control_imageView);
    }

    /** Issue 8, the 800 ms throttle: a change goes at once only after an empty tick, else once on the next tick. */
    @Test
    public void changesGoAtMostOncePerTick() {
        MainActivity main = openConnected();
        main.findViewById(R.id.led_imageView).performClick();
        ActivityController<LightActivity> controller =
                Robolectric.buildActivity(LightActivity.class, shadowOf(main).getNextStartedActivity()).create();
        try {
            LightActivity screen = controller.get();
            ColorPicker wheel = screen.findViewById(R.id.color_picker_view);
            wheel.layout(0, 0, 300, 300);
            // The wheel's centre is white; asked before the first tick, the speaker has no light yet.
            touch(wheel, 150, 150);
            int[] held = askLight();
            controller.start().postCreate(null).resume().visible();
            assertArrayEquals(new int[]{0, 0}, held);
            assertArrayEquals(new int[]{0xFFFFFF, 0x50}, speakerLight());
            // The speaker changes; the next tick has nothing pending and sends nothing.
            MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 131), 0, 0x51, new byte[0]);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(800));
            assertArrayEquals(new int[]{0, 0x51}, speakerLight());
            // Brightness 0.2 on the bar now goes at once.
            ColorSeekBar bar = screen.findViewById(R.id.color_seekBar);
            bar.layout(0, 0, 400, 40);
            touch(bar, 92, 20);
            assertArrayEquals(new int[]{0x333333, 0x50}, speakerLight());
            // The change after a send waits for the next tick.
            touch(bar, 380, 20);
            assertArrayEquals(new int[]{0x333333, 0x50}, speakerLight());
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(800));
            assertArrayEquals(new int[]{0xFFFFFF, 0x50}, speakerLight());
        } finally {
            controller.close();
        }
    }

    /** Issue 12: the wheel put back at its size draws again, and a wheel never sized can be taken away. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wheelSurvivesDetach() {
        LightActivity screen = open(LightActivity.class);
        ColorPicker wheel = screen.findViewById(R.id.color_picker_view);
        ViewGroup parent = (ViewGroup) wheel.getParent();
        int index = parent.indexOfChild(wheel);
        parent.removeView(wheel);
        parent.addView(wheel, index);
        idle();
        Bitmap picture = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
        wheel.draw(new Canvas(picture));
        assertNotEquals(0, Color.alpha(picture.getPixel(wheel.getWidth() / 2, wheel.getHeight() / 2)));

        ColorPicker unsized = new ColorPicker(screen);
        parent.addView(unsized, new ViewGroup.LayoutParams(0, 0));
        idle();
        parent.removeView(unsized);
    }

    /** Job 7's guard: with no speaker manager every click is ignored, back included. */
    @Test
    public void clicksWithoutManagerAreIgnored() {
        LightActivity screen = open(LightActivity.class);
        click(screen, R.id.button_06);
        click(screen, R.id.back_imageView);
        assertEquals(0, MainActivity.checkColor);
        assertFalse(screen.isFinishing());
    }
}
