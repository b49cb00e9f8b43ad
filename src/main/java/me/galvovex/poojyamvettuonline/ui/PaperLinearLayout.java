/*
 * Draws a paper sheet behind a LinearLayout's children: a white inset rectangle, optional ruled
 * lines and, while highlighted, an outline in the player's colour. Attributes set the rule
 * spacing, colours, stroke width and whether a DiscretePathEffect roughens the edges. highlight,
 * unhighlight and setPlayerColor change the outline and trigger a redraw.
 */
package me.galvovex.poojyamvettuonline.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import poojyam.vettu.app.util.UiUtils;

import me.galvovex.poojyamvettuonline.R;

public class PaperLinearLayout extends LinearLayout {
    /**
     * The constructor overwrites insetX and insetY with 4 dp, so these initial values are never
     * used for drawing.
     */
    public int insetX = 8, insetY = 8, playerColor = Color.GRAY, lineSpacing, accentColor = 0xff3791ff;
    public float strokeWidth;
    public Paint outlinePaint, fillPaint, ruledLinePaint;
    public boolean highlighted = false, ruled = true, roughEdges = true;

    public PaperLinearLayout(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        // Without attributes only lineSpacing gets its 28 dp default; strokeWidth stays 0 and the
        // colours keep their field defaults.
        if (attrs != null) {
            TypedArray a = context.getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.PaperLinearLayout, style, 0);
            playerColor = a.getColor(R.styleable.PaperLinearLayout_outlineColor, Color.GRAY);
            lineSpacing = (int) a.getDimension(
                    R.styleable.PaperLinearLayout_ruleSpacing, UiUtils.dpToPx(28, getContext()));
            ruled = a.getBoolean(R.styleable.PaperLinearLayout_ruled, true);
            roughEdges = a.getBoolean(R.styleable.PaperLinearLayout_roughEdges, true);
            strokeWidth = a.getDimension(
                    R.styleable.PaperLinearLayout_outlineWidth, UiUtils.dpToPx(2, getContext()));
            accentColor = a.getColor(R.styleable.PaperLinearLayout_ruleColor, 0xff3791ff);
            a.recycle();
        }
        else lineSpacing = (int) UiUtils.dpToPx(28, getContext());
        insetX = (int) UiUtils.dpToPx(4, getContext());
        insetY = (int) UiUtils.dpToPx(4, getContext());
        ruledLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ruledLinePaint.setStrokeWidth(UiUtils.dpToPx(0.8f, getContext()));
        ruledLinePaint.setColor(accentColor);
        outlinePaint = new Paint();
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(strokeWidth);
        // insetX doubles as the segment length of the rough edge, so changing the inset also
        // changes the roughness.
        if (roughEdges) outlinePaint.setPathEffect(new DiscretePathEffect(insetX, 8));
        outlinePaint.setColor(playerColor);
        outlinePaint.setShadowLayer(2, 1, 1, 0xff888888);
        setLayerType(LAYER_TYPE_SOFTWARE, outlinePaint);
        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        if (roughEdges) fillPaint.setPathEffect(new DiscretePathEffect(insetX, 8));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setShadowLayer(2, 1, 1, 0xff888888);
        // This second call leaves fillPaint as the layer paint, replacing outlinePaint from the
        // call above.
        setLayerType(LAYER_TYPE_SOFTWARE, fillPaint);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public PaperLinearLayout(Context context) {
        this(context, null);
    }

    public PaperLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldW, int oldH) {
        super.onSizeChanged(width, height, oldW, oldH);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // ViewGroup draws its children after onDraw, so the sheet stays beneath them.
        super.onDraw(canvas);
        canvas.drawRect(insetX, insetY, getWidth() - insetX, getHeight() - insetY, fillPaint);
        // Rules start three insets down and stop two insets above the bottom. With insetY 12 and
        // lineSpacing 84 on a 300 px view, they fall at 36, 120 and 204.
        if (ruled)
            for (int y = insetY * 3; y < getHeight() - insetY * 2; y += lineSpacing)
                canvas.drawLine(insetX, y, getWidth() - insetX, y, ruledLinePaint);
        // The outline is drawn last so it sits over both the fill and the rules.
        if (highlighted)
            canvas.drawRect(insetX, insetY, getWidth() - insetX, getHeight() - insetY, outlinePaint);
    }

    /**
     * Only the outline uses this colour, and the outline shows only while highlighted.
     */
    public void setPlayerColor(int color) {
        playerColor = color;
        outlinePaint.setColor(color);
        invalidate();
    }

    public void highlight() {
        highlighted = true;
        invalidate();
    }

    public void unhighlight() {
        highlighted = false;
        invalidate();
    }

    /** Gives the sheet's fill rough edges, whatever the roughEdges attribute says. */
    public void roughenFill() {
        if (fillPaint != null) fillPaint.setPathEffect(new DiscretePathEffect(insetX, 8));
    }
}
