package com.syvaria.android.common.widget.popupmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextImageTest {
    private static final String FOX = "The quick brown fox jumps over the lazy dog";
    private final TextImage view = new TextImage(RuntimeEnvironment.getApplication(), null);
    private final Paint paint = new Paint();
    private final ColorDrawable icon = new ColorDrawable(Color.BLUE);
    private final ColorDrawable collet = new ColorDrawable(Color.GRAY);

    {
        // The size TextImage falls back to.
        paint.setTextSize(18);
    }

    private int lineHeight() {
        return (int) Math.ceil(paint.getFontMetrics().descent - paint.getFontMetrics().ascent);
    }

    /** Keeps the text drawn, where and how. */
    private static class Recorder extends Canvas {
        String text;
        float x;
        float y;
        Paint.Align align;
        int color;

        Recorder() {
            super(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.align = paint.getTextAlign();
            this.color = paint.getColor();
        }
    }

    private int width(String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    private Recorder draw(int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Recorder canvas = new Recorder();
        view.draw(canvas);
        return canvas;
    }

    @Test
    public void measuresTextWithSideOrStackedIcon() {
        view.setText("hello");
        view.setIcon(icon);
        view.setIconSize(40, 60);
        view.setPadding(5, 5, 5, 5);
        view.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST));
        assertEquals(width("hello") + 50, view.getMeasuredWidth());
        assertEquals(70, view.getMeasuredHeight());

        view.setIconPosition(4);
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(Math.max(width("hello"), 40) + 10, view.getMeasuredWidth());
        assertEquals(lineHeight() + 70, view.getMeasuredHeight());
    }

    @Test
    public void longTextIsCutAtTheEndOrTheStart() {
        view.setText(FOX);
        String end = draw(120, 40).text;
        assertTrue(end, end.endsWith("...") && FOX.startsWith(end.substring(0, end.length() - 3)));
        assertTrue(width(end) <= 121);
        assertTrue(width(FOX.substring(0, end.length() - 2) + "...") > 120);

        view.setEllipsize(TextUtils.TruncateAt.START);
        String start = draw(120, 40).text;
        assertTrue(start, start.startsWith("...") && FOX.endsWith(start.substring(3)));
        assertTrue(width(start) <= 121);
        assertTrue(width("..." + FOX.substring(FOX.length() - start.length() + 2)) > 120);
    }

    @Test
    public void iconFrameFollowsPositionAndGravity() {
        view.setText("hi");
        view.setTextColor(Color.RED);
        view.setIcon(icon);
        view.setIconSize(40, 30);
        view.setIconCollet(collet);
        view.setIconColletPadding(5);
        view.setGravity(Gravity.CENTER);
        Recorder canvas = draw(200, 100);
        int left = (200 - width("hi") - 40) / 2;
        assertEquals(new Rect(left, 35, left + 40, 65), collet.getBounds());
        assertEquals(new Rect(left + 5, 40, left + 35, 60), icon.getBounds());
        assertEquals(left + 40, canvas.x, 0);
        assertEquals(Color.RED, canvas.color);

        view.setPadding(0, 0, 10, 10);
        view.setIconPosition(4);
        view.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        canvas = draw(200, 100);
        assertEquals(new Rect(150, 60, 190, 90), collet.getBounds());
        assertEquals(190, canvas.x, 0);
        assertEquals(Paint.Align.RIGHT, canvas.align);
        assertEquals(60 - lineHeight() - paint.getFontMetrics().ascent, canvas.y, 0.01);

        view.setIconPosition(3);
        view.setGravity(Gravity.LEFT | Gravity.TOP);
        canvas = draw(200, 100);
        assertEquals(new Rect(width("hi"), 0, width("hi") + 40, 30), collet.getBounds());
        assertEquals(Paint.Align.RIGHT, canvas.align);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void textSizeTakesUnits() {
        view.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_DIP, 10);
        assertEquals(20, view.getTextSize(), 0);
        RuntimeEnvironment.setFontScale(2);
        view.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, 10);
        assertEquals(30, view.getTextSize(), 0);
        view.setTextSizeResource(android.R.dimen.app_icon_size);
        assertEquals(96, view.getTextSize(), 0);
    }
}
