/*
 * Tests the image viewer opened from function buttons. Radar frames step back and forward, and
 * timed playback pauses and stops at the oldest frame. Model images use a segment selector whose
 * segments each list their own images. open() launches the viewer from a tab and stores its time
 * label and step buttons in fields the checks read.
 */
package com.beltavel.lzweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.beltavel.lzweather.activity.ImageViewerActivity;
import com.beltavel.lzweather.activity.MainActivity;
import com.beltavel.lzweather.view.SegmentView;

import org.junit.Test;

public class ImageViewerTest extends TestSupport {
    private TextView time;
    private View pre, next;

    /**
     * Takes the tab index, the function code and the title expected for the first image.
     */
    private ImageViewerActivity open(int tab, String code, String first) {
        MainActivity main = start(MainActivity.class, new Intent());
        click(functionButton(showTab(main, tab), code));
        ImageViewerActivity viewer = next(main, ImageViewerActivity.class);
        time = viewer.findViewById(R.id.tv_time);
        pre = viewer.findViewById(R.id.ib_pre);
        next = viewer.findViewById(R.id.ib_next);
        // Waiting for the first title ensures the image list has loaded before any step.
        waitFor("the first image", () -> shows(first));
        return viewer;
    }

    private boolean shows(String title) {
        return time.getText().toString().equals(title);
    }

    @Test
    public void radarStepsAndPlays() {
        ImageViewerActivity viewer = open(1, "1030", "兰州雷达组合反射率 14:00");
        assertEquals(View.GONE, viewer.findViewById(R.id.ll_type).getVisibility());
        // The newest frame shows first, so only stepping back is possible.
        assertFalse(next.isEnabled());
        assertTrue(pre.isEnabled());
        click(pre);
        assertTrue(shows("兰州雷达组合反射率 13:54") && next.isEnabled());
        click(next);
        assertTrue(shows("兰州雷达组合反射率 14:00") && !next.isEnabled());
        View play = viewer.findViewById(R.id.ib_play);
        click(play);
        // Playback moves one frame back per second: 14:00, then 13:54 after 1000 ms, then 13:48.
        advance(1000);
        assertTrue(shows("兰州雷达组合反射率 13:54"));
        advance(1000);
        assertTrue(shows("兰州雷达组合反射率 13:48"));
        // A second click pauses, so 3000 ms later the frame is still 13:48.
        click(play);
        advance(3000);
        assertTrue(shows("兰州雷达组合反射率 13:48"));
        // Resumed, three more seconds go 13:42, 13:36, 13:30; the oldest frame disables pre, and
        // the next 2000 ms leave it there.
        click(play);
        advance(3000);
        assertTrue(shows("兰州雷达组合反射率 13:30") && !pre.isEnabled());
        advance(2000);
        assertTrue(shows("兰州雷达组合反射率 13:30"));
    }

    @Test
    public void modelSegmentsListTheirOwnImages() {
        ImageViewerActivity viewer = open(2, "2030", "数值预报 24小时降水");
        View segments = viewer.findViewById(R.id.sv_type);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.ll_type).getVisibility());
        touch(segments, 1);
        waitFor("temperature", () -> shows("数值预报 24小时温度"));
        touch(segments, 2);
        waitFor("wind", () -> shows("数值预报 24小时风速"));
        click(pre);
        // In the wind segment one step back reaches 48 hours and disables pre, so that segment
        // lists two images.
        assertTrue(shows("数值预报 48小时风速") && !pre.isEnabled());
    }

    @Test
    public void tapOnTheLastPixelsPicksTheLastSegment() {
        ImageViewerActivity viewer = open(2, "2030", "数值预报 24小时降水");
        SegmentView segments = viewer.findViewById(R.id.sv_type);
        // A width not divisible by 3 makes the last pixel an edge case: with width 100, x is 99,
        // and 99 divided by a truncated segment width of 33 gives 3, one past the last index; the
        // tap must still select 2.
        assertTrue(segments.getWidth() % 3 != 0);
        segments.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, segments.getWidth() - 1, 5, 0));
        assertEquals(2, segments.getSelected());
        waitFor("wind", () -> shows("数值预报 24小时风速"));
    }

    private static void touch(View segments, int i) {
        // Centre of segment i out of three: with width 300, i=1 gives x = 300*1.5/3 = 150.
        float x = segments.getWidth() * (i + 0.5f) / 3;
        segments.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
    }
}
