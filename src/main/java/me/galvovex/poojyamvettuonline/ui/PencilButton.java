/*
 * Draws a button as a sketchy rectangle with its label in the line colour, and plays a click sound
 * on press when sound is enabled in the app settings. Each instance picks a small random jitter in
 * its constructor, which sets the segment length and deviation of its rough outline, so buttons do
 * not look identical.
 */
package me.galvovex.poojyamvettuonline.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import core.game.base.audio.SoundPlayer;
import core.game.base.util.FontManager;

import poojyam.vettu.app.util.AppSettings;

import java.util.Random;

import me.galvovex.poojyamvettuonline.R;

public class PencilButton extends AppCompatButton {
    public int lineColor;
    public Paint strokePaint, fillPaint;
    public TextPaint textPaint;
    /**
     * jitterX and jitterY fall in -1..2, because 2 - nextInt(4) covers 2, 1, 0 and -1.
     */
    public int insetX = 8, insetY = 8, jitterX, jitterY;

    public PencilButton(Context context) {
        this(context, null, androidx.appcompat.R.attr.buttonStyle);
    }

    public PencilButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PencilButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Without attributes lineColor stays 0, a fully transparent colour, until setLineColor is
        // called.
        if (attrs != null) {
            TypedArray a = context
                    .getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.PencilButton, defStyle, 0);
            lineColor = a.getColor(R.styleable.PencilButton_lineColor, 0xff0099ff);
            a.recycle();
        }
        Random rand = new Random();
        jitterX = 2 - rand.nextInt(4);
        jitterY = 2 - rand.nextInt(4);
        setTypeface(FontManager.getInstance(getContext()).getTypeface());
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5);
        // The segment length is insetX + jitterX, from 7 to 10, and the deviation is jitterY + 6,
        // from 5 to 8.
        strokePaint.setPathEffect(new DiscretePathEffect(insetX + jitterX, jitterY + 6));
        strokePaint.setColor(lineColor);
        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setPathEffect(new DiscretePathEffect(insetX + jitterX, jitterY + 6));
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint = new TextPaint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(
                getContext().getResources().getDimensionPixelSize(R.dimen.dialog_button_size));
        textPaint.setColor(lineColor);
        textPaint.setTypeface(FontManager.getInstance(getContext()).getTypeface());
    }

    @Override
    public void onSizeChanged(int width, int height, int oldW, int oldH) {
        super.onSizeChanged(width, height, oldW, oldH);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The standard button is drawn first, then covered by the white fill and outline, and the
        // label is drawn again on top with textPaint.
        super.onDraw(canvas);
        canvas.drawRect(insetX, insetY, getWidth() - insetX, getHeight() - insetY, fillPaint);
        canvas.drawRect(insetX, insetY, getWidth() - insetX, getHeight() - insetY, strokePaint);
        String text = getText().toString();
        // Centre alignment puts the text's middle at half the width; the baseline sits at half of
        // the height plus the top padding.
        canvas.drawText(
                text,
                getWidth() / 2f,
                (getHeight() + getPaddingTop()) / 2f,
                textPaint
        );
    }

    @Override
    public boolean performClick() {
        if (AppSettings.isSoundEnabled(getContext())) {
            // The sound plays on a new thread for each click, so performClick returns without
            // waiting for it.
            new Thread(() -> SoundPlayer.getInstance().play(getContext(), R.raw.chalk_click)).start();
        }
        return super.performClick();
    }

    public void setLineColor(int color) {
        this.lineColor = color;
        // The fill stays white; only the outline and the label take the new colour.
        if (strokePaint != null) strokePaint.setColor(color);
        if (textPaint != null) textPaint.setColor(color);
        invalidate();
    }
}
