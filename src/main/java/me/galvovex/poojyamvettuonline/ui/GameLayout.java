/*
 * Draws a board of dots for a line-drawing game and turns touches into line selections. A boolean
 * grid says which dots exist, and onSizeChanged derives cellSize and the offsets that every
 * drawing and touch calculation relies on, so the geometry is only right after layout or setGrid.
 * onDraw paints, from bottom to top, the faint links between existing neighbour dots, the moves
 * with the newest one growing from its midpoint, the dots, the box labels and the finger trail. A
 * short touch is read as a tap near a line and a longer one as a drag from one dot to a neighbour.
 * Either way, the pair of dots goes to the tap listener with the smaller index first.
 */
package me.galvovex.poojyamvettuonline.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import poojyam.vettu.app.util.UiUtils;

import core.game.base.model.Box;
import core.game.base.model.Line;
import core.game.base.util.FontManager;
import core.game.base.util.OnLineTapListener;

import java.util.ArrayList;
import java.util.List;

import me.galvovex.poojyamvettuonline.R;

public class GameLayout extends View {
    /**
     * These are static, so each new instance overwrites these pixel sizes for all instances,
     * converting them from dp with its own context.
     */
    public static int marginX, marginY, dotRadius, lineWidth, gridStrokeWidth, textSizeBase;
    public Context context;

    /**
     * cellSize is the pixel distance between neighbour dots, and offsetX/offsetY is the pixel
     * position of dot (0,0). animProgress is the half-length in pixels of the newest move while it
     * animates.
     */
    public int cols, rows, textColor, offsetX, offsetY, cellSize, animProgress;
    /**
     * Finger trail in view coordinates, created on touch down and cleared on touch up.
     */
    public Path path;
    public int playerColor;
    public Paint wallPaint, dotPaint, gridPaint, pathPaint, shadowPaint;
    public TextPaint labelPaint;
    public Rect textBounds;
    public List<Box> labels;
    /**
     * grid[row][col] tells whether the dot at that position exists; segments and taps are only
     * accepted between existing dots.
     */
    public boolean[][] grid;
    public boolean animationEnabled = true;
    /**
     * Touch positions measured from dot (0,0), not from the view's corner.
     */
    public int downX, downY, upX, upY;
    public List<Line> moves;
    public OnLineTapListener tapListener;

    public GameLayout(Context context) {
        this(context, null, 0, 0);
    }

    public GameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public GameLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public GameLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.context = context;
        marginX = (int) UiUtils.dpToPx(16, context);
        marginY = (int) UiUtils.dpToPx(16, context);
        dotRadius = (int) UiUtils.dpToPx(9, context);
        lineWidth = (int) UiUtils.dpToPx(3, context);
        gridStrokeWidth = (int) UiUtils.dpToPx(4, context);
        textSizeBase = (int) UiUtils.dpToPx(40, context);
        moves = new ArrayList<>();
        labels = new ArrayList<>();
        // Without attributes, grid stays null and rows and cols stay 0 until setGrid is called.
        if (attrs != null) {
            TypedArray a = context.getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.GameLayout, defStyle, defStyleRes);
            try {
                textColor = a.getColor(R.styleable.GameLayout_labelColor, Color.BLACK);
                rows = a.getInteger(R.styleable.GameLayout_dotRows, 4);
                cols = a.getInteger(R.styleable.GameLayout_dotColumns, 4);
                // Every dot exists by default; setGrid can replace this with a board that has
                // gaps.
                grid = new boolean[rows][cols];
                for (int r = 0; r < rows; r++) {
                    for (int c = 0; c < cols; c++) grid[r][c] = true;
                }
            } finally {
                a.recycle();
            }
        }
        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextSize(textSizeBase);
        labelPaint.setColor(textColor);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setTypeface(FontManager.getInstance(this.context).getTypeface());
        textBounds = new Rect();
        wallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wallPaint.setStyle(Paint.Style.STROKE);
        wallPaint.setStrokeWidth(lineWidth);
        wallPaint.setColor(Color.BLACK);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.WHITE);
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(gridStrokeWidth);
        gridPaint.setColor(0xffeeeeee);
        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(gridStrokeWidth);
        // The path effect cuts strokes into pieces about 16 px long that wander up to 3 px, giving
        // a hand-drawn look.
        pathPaint.setPathEffect(new DiscretePathEffect(16, 3));
        pathPaint.setColor(Color.BLACK);
        shadowPaint = new Paint();
        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setPathEffect(new DiscretePathEffect(9, 6));
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setShadowLayer(2, 1, 1, 0xff888888);
        setLayerType(LAYER_TYPE_SOFTWARE, shadowPaint);
    }

    // true when the point lies farther than the margin outside the dot grid
    public final boolean isOutsideGrid(int margin, int x, int y) {
        // Example: with cellSize 100 and margin 25 on a 4-column grid, x from -25 to 325 counts as
        // inside.
        return x < -margin
                || y < -margin
                || y > (rows - 1) * cellSize + margin
                || x > (cols - 1) * cellSize + margin;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // Each dot draws only its links down and to the right, so every segment between
                // existing neighbours is drawn once, and links off the edge fail the bounds check.
                if (isPathFilled(r, c, r + 1, c))
                    drawGridSegment(canvas, r, c, r + 1, c, gridPaint);
                if (isPathFilled(r, c, r, c + 1)) drawGridSegment(canvas, r, c, r, c + 1, gridPaint);
            }
        }
        if (!moves.isEmpty()) {
            int l = moves.size();
            // All moves except the newest are drawn at full length in their player's colour.
            for (int i = 0; i < l - 1; i++) {
                Line move = moves.get(i);
                pathPaint.setColor(move.player.color);
                drawGridSegment(canvas, move.startRow, move.startCol, move.endRow, move.endCol, pathPaint);
            }
            Line lastMove = moves.get(moves.size() - 1);
            pathPaint.setColor(lastMove.player.color);
            // The newest move is drawn from its midpoint outward by animProgress in each
            // direction. For a vertical move with endRow = startRow + 1, cellSize 100 and
            // animProgress 20, it runs from y + 30 to y + 70; at animProgress 50 it spans the
            // whole segment.
            if (lastMove.startCol == lastMove.endCol) {
                int x = offsetX + lastMove.startCol * cellSize, y = offsetY + lastMove.startRow * cellSize;
                canvas.drawLine(
                        x,
                        y + cellSize / 2 + animProgress * (lastMove.startRow - lastMove.endRow),
                        x,
                        y + cellSize / 2 + animProgress * (lastMove.endRow - lastMove.startRow),
                        pathPaint
                );
            } else if (lastMove.startRow == lastMove.endRow) {
                int x = offsetX + lastMove.startCol * cellSize, y = offsetY + lastMove.startRow * cellSize;
                canvas.drawLine(
                        x + cellSize / 2 + animProgress * (lastMove.startCol - lastMove.endCol),
                        y,
                        x + cellSize / 2 + animProgress * (lastMove.endCol - lastMove.startCol),
                        y,
                        pathPaint
                );
            }
        }
        // Dots are drawn after the lines so they cover the line ends, first as a white fill and
        // then as a black outline.
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (grid[r][c]) {
                    drawDot(canvas, r, c, dotPaint);
                    drawDot(canvas, r, c, wallPaint);
                }
            }
        }
        for (int i = 0, l = labels.size(); i < l; i++) {
            Box label = labels.get(i);
            // Bounds come from the first character only, which centres a single-glyph symbol in
            // its box.
            labelPaint.getTextBounds(label.player.symbol, 0, 1, textBounds);
            labelPaint.setColor(label.player.color);
            // Centres the glyph horizontally in box column col; subtracting textBounds.left
            // removes the glyph's side bearing.
            float lx = offsetX
                    + label.col * cellSize
                    + cellSize / 2f
                    - textBounds.width() / 2f
                    - textBounds.left;
            // The baseline is set from the box's bottom edge (row + 1), raised by half the glyph
            // height and by how far the glyph drops below its baseline.
            float ly = offsetY
                    + (label.row + 1) * cellSize
                    - textBounds.height() / 2f
                    - textBounds.bottom;
            // Longer symbols were measured by their first character only, so they get a fixed
            // nudge right and down in proportion to the text size.
            if (label.player.symbol.length() > 1) {
                lx += labelPaint.getTextSize() * .14f;
                ly += labelPaint.getTextSize() * .28f;
            }
            canvas.drawText(label.player.symbol, lx, ly, labelPaint);
        }
        // The finger trail is drawn last, on top of everything, in the current player's colour.
        if (path != null) {
            pathPaint.setColor(playerColor);
            canvas.drawPath(path, pathPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                upX = (int) event.getX() - offsetX;
                upY = (int) event.getY() - offsetY;
                // Movement under a third of a cell on both axes counts as a tap; anything longer
                // is treated as a drag.
                if (Math.abs(downX - upX) < cellSize / 3
                        && Math.abs(downY - upY) < cellSize / 3) {
                    // m is the snap distance: within a quarter cell of a dot, the tap belongs to
                    // that dot's row or column.
                    int m = cellSize / 4;
                    int x = (int) (event.getX() - offsetX), y = (int) (event.getY() - offsetY);
                    if (!isOutsideGrid(m, x, y)) {
                        // v: the tap lies between two columns of dots, h: between two rows
                        boolean v = false, h = false;
                        // Example with cellSize 100 and m 25: x 150 gives xm 50 and col 1 with v
                        // true, so the tap sits between columns 1 and 2. x 180 gives xm 80, which
                        // snaps to col 2, and x 10 stays at col 0.
                        int xm = x % cellSize, ym = y % cellSize, col = x / cellSize, row = y / cellSize;
                        if (xm >= cellSize - m) {
                            col++;
                        } else if (xm > m) v = true;
                        if (ym >= cellSize - m) {
                            row++;
                        } else if (ym > m) h = true;
                        // A tap between columns but on a row picks the horizontal line to the
                        // right of (row, col). A tap between rows but on a column picks the
                        // vertical line below it. Either is reported only if both of its dots
                        // exist.
                        if (tapListener != null) {
                            if (v && h && (isOutOfBounds(row, col)
                                    || isOutOfBounds(row + 1, col + 1)
                                    || !(grid[row][col]
                                            && grid[row][col + 1]
                                            && grid[row + 1][col]
                                            && grid[row + 1][col + 1]))) {
                                // a tap in the middle of a box selects no line
                            } else if (v && !h && isPathFilled(row, col, row, col + 1))
                                tapListener.onLineTap(row, col, row, col + 1);
                            else if (!v && h && isPathFilled(row, col, row + 1, col))
                                tapListener.onLineTap(row, col, row + 1, col);
                        }
                    }
                } else if (!isOutsideGrid(cellSize / 3, downX, downY)
                        && !isOutsideGrid(cellSize / 3, upX, upY)) {
                    // Both ends are rounded to dot indices. Only drags joining two neighbouring
                    // dots in one row or column are reported, with the ends ordered so the smaller
                    // index comes first.
                    int
                            stX = toCell(downX),
                            stY = toCell(downY),
                            endX = toCell(upX),
                            endY = toCell(upY);
                    if (tapListener != null) {
                        if (stY == endY && stX == endX - 1) {
                            tapListener.onLineTap(stY, stX, endY, endX);
                        } else if (stY == endY && endX == stX - 1) {
                            tapListener.onLineTap(stY, endX, endY, stX);
                        } else if (stX == endX && stY == endY - 1) {
                            tapListener.onLineTap(stY, stX, endY, endX);
                        } else if (stX == endX && endY == stY - 1) {
                            tapListener.onLineTap(endY, stX, stY, stX);
                        }
                    }
                }
                // The trail is discarded at the end of every gesture, whether tap or drag.
                path = null;
                invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX() - offsetX;
                downY = (int) event.getY() - offsetY;
                if (animationEnabled) {
                    // With animation off no trail is created, so ACTION_MOVE draws nothing either.
                    if (path == null) path = new Path();
                    path.moveTo(event.getX(), event.getY());
                    invalidate();
                }
                // Returning true on ACTION_DOWN claims the gesture, so this view receives the
                // following MOVE and UP events.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (animationEnabled && path != null) {
                    path.lineTo(event.getX(), event.getY());
                    invalidate();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public void onSizeChanged(int width, int height, int oldW, int oldH) {
        super.onSizeChanged(width, height, oldW, oldH);
        // cellSize divides by cols and rows rather than by the gaps between dots, which leaves
        // half a cell of room around the outer dots inside the margins.
        int w = width - (marginX * 2), h = height - (marginY * 2);
        cellSize = Math.min(w / cols, h / rows);
        // Example: width 1000, marginX 48 and cols 4 give w 904 and, if the height allows,
        // cellSize 226. The dots then span 678 px, so offsetX = (1000 - 678) / 2 = 161 centres
        // them.
        offsetX = (width - (cellSize * (cols - 1))) / 2;
        offsetY = (height - (cellSize * (rows - 1))) / 2;
        // Label size follows the cell size, replacing the textSizeBase set in the constructor.
        labelPaint.setTextSize(cellSize * 0.7f);
        invalidate();
    }

    /**
     * Converts dot indices to pixels using the layout offsets; callers pass neighbour dots, but
     * any two dots give a straight line.
     */
    public final void drawGridSegment(Canvas canvas, int r1, int c1, int r2, int c2, Paint paint) {
        canvas.drawLine(
                offsetX + c1 * cellSize,
                offsetY + r1 * cellSize,
                offsetX + c2 * cellSize,
                offsetY + r2 * cellSize,
                paint
        );
    }

    public final void drawDot(Canvas canvas, int row, int col, Paint dotPaint) {
        canvas.drawCircle(offsetX + col * cellSize, offsetY + row * cellSize, dotRadius, dotPaint);
    }

    public void setGrid(boolean[][] grid) {
        this.grid = grid;
        // rows and cols come from the array's shape, so the grid must be rectangular and have at
        // least one row.
        rows = grid.length;
        cols = grid[0].length;
        // A view already laid out at a fixed size gets no new onSizeChanged from requestLayout.
        if (getWidth() > 0) onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
        requestLayout();
    }

    public void setMovesAndLabels(List<Line> moves, List<Box> labels, int color) {
        // The lists are kept by reference, so later changes the caller makes to them show on the
        // next redraw.
        this.moves = moves;
        if (animationEnabled) {
            // The newest move grows from 0 to half a cell, its full half-length, over 300 ms. The
            // target uses the cellSize at the time of the call.
            ValueAnimator va = ValueAnimator.ofInt(0, this.cellSize / 2);
            va.setDuration(300);
            va.setInterpolator(new AccelerateDecelerateInterpolator());
            va.addUpdateListener(animation -> {
                animProgress = (int) animation.getAnimatedValue();
                invalidate();
            });
            va.start();
        } else animProgress = this.cellSize / 2;
        this.labels = labels;
        playerColor = color;
        invalidate();
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    public void setOnTapListener(OnLineTapListener tapListener) {
        this.tapListener = tapListener;
    }

    /** True only when both ends are inside the grid and both dots exist. */
    public final boolean isPathFilled(int r1, int c1, int r2, int c2) {
        return !(isOutOfBounds(r1, c1) || isOutOfBounds(r2, c2)) && grid[r1][c1] && grid[r2][c2];
    }

    public final boolean isOutOfBounds(int row, int col) {
        return row < 0 || col < 0 || row >= rows || col >= cols;
    }

    /**
     * Rounds a coordinate to a dot index, moving up only within the last third of a cell. With
     * cellSize 90, 150 gives cell 1 with remainder 60, which is at least 60, so the result is 2;
     * 140 leaves remainder 50 and stays at 1.
     */
    public final int toCell(int xy) {
        int cell = xy / cellSize;
        if (xy - cell * cellSize >= cellSize - cellSize / 3) cell++;
        return cell;
    }

    /**
     * Returns the array itself, so changes made through it affect this view.
     */
    public boolean[][] getGrid() {
        return grid;
    }
}
