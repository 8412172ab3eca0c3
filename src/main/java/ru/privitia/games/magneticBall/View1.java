/*
 * A custom Android view that draws a square puzzle field and turns swipes into turns of the
 * current level. On construction it stores itself in MagneticBallActivity.instance and loads the
 * level chosen there by category and currentLevelId. While its window is visible, a DrawThread and
 * a MovingThread run. On a swipe, handleMotion asks the level for a turn, puts the new ball
 * position into the moving thread and wakes it. When that thread is WAITING, a touch after a win
 * loads the next level and a touch after a loss resets the level.
 */
package ru.privitia.games.magneticBall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.Random;

public class View1 extends View {

    private final Paint borderPaint = new Paint();
    private final Paint netPaint = new Paint();
    private final Paint actBlockPaint = new Paint();
    private final Paint disactBlockPaint = new Paint();
    private final Paint movBlockPaint = new Paint();
    private final Paint targetPaint = new Paint();
    /**
     * targetPaint gets no colour here; onDraw sets it on each draw from the target's state.
     */
    private final Paint playerPaint = new Paint();
    private final Paint starsPaint = new Paint();

    protected Level level;
    Levels levels;

    private int size;
    private int left;
    private int top;
    private int starCellWidth;
    private int starCellHeight;

    private DrawThread drawThread;
    private MovingThread movingThread;
    /**
     * Static, so every View1 instance draws its stars from the same generator.
     */
    private static Random rand = new Random();

    /**
     * -1 in x means no press is pending, so an ACTION_UP without an ACTION_DOWN before it is
     * ignored.
     */
    private PointF touchPos = new PointF(-1, -1);

    public View1(Context context) {
        super(context);
        createPlayfield();
    }

    public View1(Context context, AttributeSet atts) {
        super(context, atts);
        createPlayfield();
    }

    public View1(Context context, AttributeSet atts, int defaultStyle) {
        super(context, atts, defaultStyle);
        createPlayfield();
    }

    private void createPlayfield() {
        MagneticBallActivity.instance.view1 = this;
        Context context = getContext();
        borderPaint.setColor(ContextCompat.getColor(context, R.color.field_border));
        borderPaint.setStrokeWidth(3);
        netPaint.setColor(ContextCompat.getColor(context, R.color.net));
        netPaint.setStrokeWidth(2);
        disactBlockPaint.setColor(ContextCompat.getColor(context, R.color.disactivated_block));
        actBlockPaint.setColor(ContextCompat.getColor(context, R.color.activated_block));
        movBlockPaint.setColor(ContextCompat.getColor(context, R.color.movable_block));
        playerPaint.setColor(ContextCompat.getColor(context, R.color.player));
        starsPaint.setColor(ContextCompat.getColor(context, R.color.stars));
        playerPaint.setAntiAlias(true);
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.sky));
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                handleMotion(motionEvent);
                return true;
            }
        });
        // The level is loaded here, in the constructor, so that setSize and
        // onWindowVisibilityChanged can read level.fieldSize.
        initField();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            drawThread = new DrawThread(this);
            drawThread.start();
            movingThread = new MovingThread(this);
            movingThread.clearMoves();
            movingThread.start();
            // The move rate is inversely proportional to the field size; for example, a field of
            // 10 cells gives 1000 / 10 = 100.
            movingThread.moveRate = 1000 / level.fieldSize;
        } else {

            drawThread.shouldContinue = false;
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The moving thread is interrupted as well as flagged. Interrupt wakes it if it is
            // blocked waiting on moves, where the flag alone would not be seen, so join can
            // return.
            movingThread.shouldContinue = false;
            movingThread.interrupt();
            try {
                movingThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setSize();
    }

    private void setSize() {
        // The cell size is the smaller of the two per-cell quotients, so the square field fits
        // both ways. For example, 1080x1920 with fieldSize 10 gives dw 108 and dh 192, so size is
        // 108, left is 0 and top is (1920 - 1080) / 2 = 420.
        int dw = getWidth() / level.fieldSize;
        int dh = getHeight() / level.fieldSize;
        int newSize;
        if (dw < dh) {
            newSize = dw;
        } else {
            newSize = dh;
        }
        // A zero cell size, when the view is smaller than the field, is skipped.
        if (newSize == 0) return;
        size = newSize;
        left = (getWidth() - size * level.fieldSize) / 2;
        top = (getHeight() - size * level.fieldSize) / 2;
        // Star cell size for the 7x8 grid in onDraw. rand.nextInt needs starCellWidth and
        // starCellHeight above zero, so the view must be at least 7 px wide and 8 px high.
        starCellWidth = this.getWidth() / 7;
        starCellHeight = this.getHeight() / 8;
    }

    void initField() {
        levels = MagneticBallActivity.instance.levels;
        // The level is looked up from the activity's category and currentLevelId, and start() runs
        // on it before it is drawn.
        level = levels.levels.get(MagneticBallActivity.instance.category).get(MagneticBallActivity.instance.currentLevelId);
        level.start();
    }

    void prevLevel() {
        // The bound check uses level.id, not currentLevelId. On the first level, the current level
        // is reset instead of moving back.
        if (level.id - 1 >= 0)
        {
            MagneticBallActivity.instance.currentLevelId--;
            level = levels.levels.get(MagneticBallActivity.instance.category).get(MagneticBallActivity.instance.currentLevelId);
            level.start();
        }
        else
        {
            level.reset();
        }
        initLevel();
    }

    void nextLevel() {
        // On the last level of the category, the same level is reset, so the player replays it.
        if (level.id + 1 < levels.levels.get(MagneticBallActivity.instance.category).size())
        {
            MagneticBallActivity.instance.currentLevelId++;
            level = levels.levels.get(MagneticBallActivity.instance.category).get(MagneticBallActivity.instance.currentLevelId);
            level.start();
        }
        else
        {
            level.reset();
        }
        initLevel();
    }

    private void initLevel() {
        // Queued moves belong to the old level and are dropped. The field is then resized, because
        // the new level's fieldSize may differ.
        movingThread.clearMoves();
        // The label is 1-based, so level.id 0 shows as "1".
        MagneticBallActivity.instance.textLevelId.setText(String.format("%d", level.id + 1));
        MagneticBallActivity.instance.textVTurnsCount.setText(String.format("%d", level.turnsCount));
        MagneticBallActivity.instance.textVTurnsCount.setTextColor(ContextCompat.getColor(getContext(), R.color.turns));
        setSize();
        invalidate();
    }

    void resetLevel() {
        level.reset();
        movingThread.clearMoves();
        MagneticBallActivity.instance.textVTurnsCount.setText(String.format("%d", level.turnsCount));
        // The turns colour is restored here, undoing the turns_over colour that handleMotion may
        // have set.
        MagneticBallActivity.instance.textVTurnsCount.setTextColor(ContextCompat.getColor(getContext(), R.color.turns));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // one randomly placed star in each cell of a 7x8 grid
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 8; y++) {
                // The offsets are drawn anew on every draw, so the stars move each frame. For
                // example, with starCellWidth 154, dx falls in 0..153 and the star sits at x*154 +
                // dx.
                int dx = rand.nextInt(starCellWidth);
                int dy = rand.nextInt(starCellHeight);
                canvas.drawRect(x*starCellWidth + dx, y*starCellHeight + dy, x*starCellWidth + 1 + dx, y*starCellHeight + 1 + dy, starsPaint);
            }
        }

        // the field's grid: cell lines, and the border past which the ball is lost
        int fieldEnd = size * level.fieldSize;
        for (int i = 0; i <= level.fieldSize; i++) {
            Paint linePaint = (i == 0 || i == level.fieldSize) ? borderPaint : netPaint;
            canvas.drawLine(left + size * i, top, left + size * i, top + fieldEnd, linePaint);
            canvas.drawLine(left, top + size * i, left + fieldEnd, top + size * i, linePaint);
        }

        for (Block block : level.blocksToDraw) {
            // A block is shown as activated whenever the field cell under it holds 3, whatever its
            // own value. Otherwise value 4 selects the movable colour.
            if (level.field[block.x][block.y] == 3)
                canvas.drawRect(left + size * block.x + 1, top + size * block.y + 1, left + size * block.x + size - 2, top + size * block.y + size - 2, actBlockPaint);
            else if (block.value == 4) {
                canvas.drawRect(left + size * block.x + 1, top + size * block.y + 1, left + size * block.x + size - 2, top + size * block.y + size - 2, movBlockPaint);
            } else
                canvas.drawRect(left + size * block.x + 1, top + size * block.y + 1, left + size * block.x + size - 2, top + size * block.y + size - 2, disactBlockPaint);
        }

        if (level.gameState != GameState.win) {
            // A target with value 2 fills the cell, inset by 1 and 2 pixels. Any other value gets
            // a smaller square, inset by 3 and 4 pixels.
            if (level.targetToDraw.value == 2) {
                targetPaint.setColor(ContextCompat.getColor(getContext(), R.color.enabled_target));
                canvas.drawRect(left + size * level.targetToDraw.x + 1, top + size * level.targetToDraw.y + 1, left + size * level.targetToDraw.x + size - 2, top + size * level.targetToDraw.y + size - 2, targetPaint);
            } else {
                targetPaint.setColor(ContextCompat.getColor(getContext(), R.color.disabled_target));
                canvas.drawRect(left + size * level.targetToDraw.x + 3, top + size * level.targetToDraw.y + 3, left + size * level.targetToDraw.x + size - 4, top + size * level.targetToDraw.y + size - 4, targetPaint);
            }

            // The ball is drawn only while it is on the field, because a turn can carry it past
            // the border.
            if (level.posToDraw.x >= 0 && level.posToDraw.x < level.fieldSize && level.posToDraw.y >= 0 && level.posToDraw.y < level.fieldSize)
                canvas.drawCircle(left + size * level.posToDraw.x + size / 2, top + size * level.posToDraw.y + size / 2, size / 2, playerPaint);
        } else {
            // On a win, the target fills its whole cell in the activated colour, and the ball is
            // drawn with no bounds check.
            targetPaint.setColor(ContextCompat.getColor(getContext(), R.color.activated_target));
            canvas.drawCircle(left + size * level.posToDraw.x + size / 2, top + size * level.posToDraw.y + size / 2, size / 2, playerPaint);
            canvas.drawRect(left + size * level.targetToDraw.x, top + size * level.targetToDraw.y, left + size * level.targetToDraw.x + size, top + size * level.targetToDraw.y + size, targetPaint);
        }
    }

    private void handleMotion(MotionEvent motionEvent) {
        // WAITING is read as the moving thread being idle. The win and loss taps return early so
        // the same touch is not also taken as a swipe.
        if (movingThread.getState() == Thread.State.WAITING)
        {
            if (level.gameState == GameState.win)
            {
                nextLevel();
                return;
            }
            if (level.gameState == GameState.loose)
            {
                resetLevel();
                return;
            }

        }

        // Touches are ignored while the game state is not ok. This includes a win or loss reached
        // while the moving thread is still busy.
        if (level.gameState == GameState.ok) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                touchPos = new PointF(motionEvent.getX(), motionEvent.getY());
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP && touchPos.x != -1) {
                float deltaX = motionEvent.getX() - touchPos.x;
                float deltaY = motionEvent.getY() - touchPos.y;

                // swipe direction: 0 left, 1 right, 2 up, 3 down
                int touchZone;

                // The dominant axis decides the direction. For example, deltaX -50 and deltaY 20
                // give zone 0 (left), so course becomes (-1, 0). Screen y grows downward, so a
                // negative deltaY means up.
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    if (deltaX < 0)
                        touchZone = 0;
                    else
                        touchZone = 1;
                } else if (Math.abs(deltaX) < Math.abs(deltaY)) {
                    if (deltaY < 0)
                        touchZone = 2;
                    else
                        touchZone = 3;
                } else {
                    // Equal deltas, such as a tap with no movement, leave the direction undecided
                    // and touchPos is not cleared.
                    return;
                }

                // touchPos is cleared so the next ACTION_UP needs a new ACTION_DOWN first.
                touchPos.x = -1;


                Point course = new Point(0, 0);

                if (touchZone == 0)
                    course.x = -1;
                else if (touchZone == 1)
                    course.x = 1;
                else if (touchZone == 2)
                    course.y = -1;
                else
                    course.y = 1;

                // The same Block object is handed to level.turn and then into the Move given to
                // the moving thread.
                Block sourceBlock = new Block(-1);

                int turnsCount = level.turnsCount;
                level.turn(course, sourceBlock);
                // A swipe toward an adjacent block is no turn, so there is no move to draw.
                if (level.turnsCount == turnsCount)
                    return;

                if (level.gameState == GameState.win)
                {
                    Toast.makeText(getContext(), R.string.win_message, Toast.LENGTH_SHORT).show();
                }

                if (level.gameState == GameState.loose)
                {
                    Toast.makeText(getContext(), R.string.losing_message, Toast.LENGTH_SHORT).show();
                }

                MagneticBallActivity.instance.textVTurnsCount.setText(String.format("%d", level.turnsCount));

                // The colour changes only when the count equals the number of blocks plus 2. For
                // example, with 3 blocks that happens on the 5th turn.
                if (level.turnsCount == level.blocks.length + 2)
                {
                    MagneticBallActivity.instance.textVTurnsCount.setTextColor(ContextCompat.getColor(getContext(), R.color.turns_over));
                }

                // The destination is level.pos, the position after the turn, while onDraw draws
                // level.posToDraw.
                movingThread.setDestination(new Move(level.pos.x, level.pos.y, sourceBlock));

                // Java requires holding the moves monitor to call notify. This wakes the moving
                // thread waiting on that monitor.
                synchronized (movingThread.moves) {
                    movingThread.moves.notify();
                }
            }
        }
    }
}
