package ru.privitia.games.magneticBall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's features, each played from the activity as a user would: buttons and rows clicked,
 * swipes dispatched to the board.
 */
@RunWith(RobolectricTestRunner.class)
public class MagneticBallActivityTest {

	/** The start: launch, Play, and the swipes that win level 1 of "Mode 1". */
	@Test
	public void startPlaysLevelOneToAWin() throws Exception {
		MagneticBallActivity activity = launch().get();
		find(activity, "Levels");
		find(activity, "About");
		assertEquals("Level ", Level.levelText);
		System.out.println("Launched: main menu with Play, Levels, About");

		find(activity, "Play").performClick();
		View1 board = showBoard(activity);
		assertEquals("1", activity.textLevelId.getText().toString());
		assertEquals("0", activity.textVTurnsCount.getText().toString());
		System.out.println("Play: board of pack \"" + activity.packFileName + "\", level " + activity.textLevelId.getText());

		swipe(board, 1, 0);
		System.out.println("Swipe right: the ball stops at the blue block, turns " + activity.textVTurnsCount.getText());
		swipe(board, 0, 1);
		System.out.println("Swipe down: the ball reaches the open target, turns " + activity.textVTurnsCount.getText()
				+ ", toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
		assertEquals(GameState.win, board.level.gameState);
		assertEquals("You win!", ShadowToast.getTextOfLatestToast());
	}

	/** Levels: packs, a pack's categories, a category's levels, and the chosen level on the board. */
	@Test
	public void levelsMenuOpensTheChosenLevel() {
		MagneticBallActivity activity = launch().get();
		find(activity, "Levels").performClick();
		assertEquals("[Mode 1]", listed(activity));
		pick(activity, 0);
		assertEquals("[Beginner, Advanced]", listed(activity));
		pick(activity, 1);
		assertEquals("[Level 1, Level 2, Level 3]", listed(activity));
		assertNull(tick(activity, 0));
		pick(activity, 2);
		View1 board = activity.view1;
		assertSame(board.levels.levels.get(1).get(2), board.level);
		assertEquals("3", activity.textLevelId.getText().toString());
		assertEquals("0", activity.textVTurnsCount.getText().toString());
	}

	/** Swipes on level 1 ("Ro..B." is its second row, the ball beside the red block). */
	@Test
	public void swipesFollowTheRules() throws Exception {
		MagneticBallActivity activity = launch().get();
		find(activity, "Play").performClick();
		View1 board = showBoard(activity);
		swipe(board, -1, 0);	// toward the adjacent red block: no turn
		assertEquals("0", activity.textVTurnsCount.getText().toString());
		swipe(board, 1, 0);		// stops before the blue block, which turns red and opens the target
		assertEquals(new Point(3, 1), board.level.pos);
		assertEquals(3, board.level.field[4][1]);
		assertEquals(2, board.level.target.value);
		assertEquals(2, board.level.targetToDraw.value);
		swipe(board, -1, 0);	// stops before the red block
		assertEquals(new Point(1, 1), board.level.pos);
		swipe(board, 1, 0);
		assertEquals(activity.getColor(R.color.turns), activity.textVTurnsCount.getCurrentTextColor());
		swipe(board, -1, 0);	// turn 4: blocks + 2
		assertEquals("4", activity.textVTurnsCount.getText().toString());
		assertEquals(activity.getColor(R.color.turns_over), activity.textVTurnsCount.getCurrentTextColor());
		swipe(board, 0, 1);		// off the field
		assertEquals(GameState.loose, board.level.gameState);
		assertEquals("You lose!", ShadowToast.getTextOfLatestToast());
	}

	/** A tap after a loss restarts, a tap after a win goes on; the buttons change level or restart at the ends. */
	@Test
	public void tapsAndButtonsChangeTheLevel() throws Exception {
		MagneticBallActivity activity = launch().get();
		find(activity, "Play").performClick();
		View1 board = showBoard(activity);
		swipe(board, 1, 0);		// opens the target on turn 1
		swipe(board, 0, -1);	// off the field
		swipe(board, 0, 0);		// a tap restarts
		assertEquals(0, board.level.turnsCount);
		assertEquals(new Point(1, 1), board.level.posToDraw);
		swipe(board, 0, 1);		// turn 1 again, the target still closed
		assertEquals(0, board.level.targetToDraw.value);
		swipe(board, 0, 0);
		swipe(board, 1, 0);
		swipe(board, 0, 1);
		assertEquals(GameState.win, board.level.gameState);
		swipe(board, 0, 0);		// a tap goes to the next level
		assertEquals("2", activity.textLevelId.getText().toString());
		assertEquals(1, board.level.id);

		find(activity, "Previous").performClick();
		assertEquals(0, board.level.id);
		swipe(board, 1, 0);
		roll(board, 0, 1);
		find(activity, "Previous").performClick();	// the first level restarts while the ball rolls
		assertEquals(0, board.level.id);
		assertEquals("0", activity.textVTurnsCount.getText().toString());
		swipe(board, 1, 0);
		assertEquals(new Point(3, 1), board.level.posToDraw);
		assertEquals(1, board.level.drawnTurnsCount);
		roll(board, 0, 1);
		find(activity, "Next").performClick();		// level 2 while the ball rolls
		swipe(board, 0, -1);
		assertEquals(new Point(5, 2), board.level.posToDraw);
		assertEquals(0, board.level.blocksToDraw[2].x);
		find(activity, "Next").performClick();
		swipe(board, -1, 0);
		find(activity, "Next").performClick();		// the last level restarts
		assertEquals("3", activity.textLevelId.getText().toString());
		assertEquals(0, board.level.turnsCount);
	}

	/** About: the app's name, its version name and the about text. */
	@Test
	public void aboutShowsNameVersionAndText() {
		MagneticBallActivity activity = launch().get();
		find(activity, "About").performClick();
		assertEquals("Magnetic Ball 1.0\n" + activity.getString(R.string.msg_about),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Back: board, levels, categories, packs, main menu, then out. */
	@Test
	public void backWalksBackThroughTheMenus() {
		MagneticBallActivity activity = launch().get();
		find(activity, "Levels").performClick();
		pick(activity, 0);
		pick(activity, 1);
		pick(activity, 0);
		back(activity);
		assertEquals("[Level 1, Level 2, Level 3]", listed(activity));
		back(activity);
		assertEquals("[Beginner, Advanced]", listed(activity));
		back(activity);
		assertEquals("[Mode 1]", listed(activity));
		back(activity);
		find(activity, "Play");
		back(activity);
		assertTrue(activity.isFinishing());
		back(activity);		// the system may keep the activity, and the user come back to it
		find(activity, "Play");
	}

	/** Progress: onStop keeps the level and the solved flags for the next start. */
	@Test
	public void progressIsKeptAcrossStarts() throws Exception {
		ActivityController<MagneticBallActivity> controller = launch();
		find(controller.get(), "Play").performClick();
		View1 board = showBoard(controller.get());
		swipe(board, 1, 0);
		swipe(board, 0, 1);
		swipe(board, 0, 0);		// won, on to level 2
		controller.pause().stop();

		MagneticBallActivity activity = launch().get();
		find(activity, "Play").performClick();
		assertEquals("2", activity.textLevelId.getText().toString());
		back(activity);
		find(activity, "Levels").performClick();
		pick(activity, 0);
		pick(activity, 0);
		assertNotNull(tick(activity, 0));
		assertNull(tick(activity, 1));
	}

	/** The board draws the field's border and cell lines. */
	@Test
	public void boardDrawsTheFieldGrid() throws Exception {
		MagneticBallActivity activity = launch().get();
		find(activity, "Play").performClick();
		View1 board = showBoard(activity);
		Canvas canvas = new Canvas();
		board.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		assertEquals(2 * 7, drawn.getLinePaintHistoryCount());
		assertEquals(activity.getColor(R.color.field_border), drawn.getDrawnLine(0).paint.getColor());
		assertEquals(activity.getColor(R.color.net), drawn.getDrawnLine(2).paint.getColor());
	}

	static ActivityController<MagneticBallActivity> launch() {
		return Robolectric.buildActivity(MagneticBallActivity.class).setup();
	}

	/** The shown view with this text; fails when there is none. */
	static View find(MagneticBallActivity activity, String text) {
		ArrayList<View> views = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		return views.get(0);
	}

	static String listed(MagneticBallActivity activity) {
		Adapter adapter = ((ListView) activity.findViewById(R.id.levels_list)).getAdapter();
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(adapter.getItem(i).toString());
		return rows.toString();
	}

	static void pick(MagneticBallActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.levels_list);
		list.performItemClick(null, position, position);
	}

	/** The tick beside a level in the level list, or null. */
	static Drawable tick(MagneticBallActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.levels_list);
		View row = list.getAdapter().getView(position, null, list);
		return ((ImageView) row.findViewById(R.id.rowIcon)).getDrawable();
	}

	static void back(MagneticBallActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The host's part: tells the window that the app is visible, which starts the board's threads. */
	static View1 showBoard(MagneticBallActivity activity) throws Exception {
		Object root = activity.getWindow().getDecorView().getViewRootImpl();
		root.getClass().getDeclaredMethod("dispatchAppVisibility", boolean.class).invoke(root, true);
		shadowOf(Looper.getMainLooper()).idle();
		return activity.view1;
	}

	/** Swipes over the board toward (dx, dy), (0, 0) being a tap, and waits until the move is drawn. */
	static void swipe(View1 board, int dx, int dy) throws Exception {
		Thread moves = touch(board, dx, dy);
		for (int i = 0; i < 200 && (board.level.drawnTurnsCount != board.level.turnsCount
				|| moves.getState() != Thread.State.WAITING); i++)
			Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Swipes toward (dx, dy) and returns while the ball still rolls. */
	static void roll(View1 board, int dx, int dy) throws Exception {
		Thread moves = touch(board, dx, dy);
		for (int i = 0; i < 200 && moves.getState() != Thread.State.TIMED_WAITING; i++)
			Thread.sleep(1);
	}

	/** Dispatches the swipe's touches to the board; returns the board's move thread. */
	static Thread touch(View1 board, int dx, int dy) throws Exception {
		float x = board.getWidth() / 2f, y = board.getHeight() / 2f;
		board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + 100 * dx, y + 100 * dy, 0));
		java.lang.reflect.Field movingThread = View1.class.getDeclaredField("movingThread");
		movingThread.setAccessible(true);
		return (Thread) movingThread.get(board);
	}
}
