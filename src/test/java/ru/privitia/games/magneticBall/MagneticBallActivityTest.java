package ru.privitia.games.magneticBall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's jobs, each played from the activity as a user would: buttons and rows clicked,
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

	static ActivityController<MagneticBallActivity> launch() {
		return Robolectric.buildActivity(MagneticBallActivity.class).setup();
	}

	/** The shown view with this text; fails when there is none. */
	static View find(MagneticBallActivity activity, String text) {
		ArrayList<View> views = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		return views.get(0);
	}

	/** The host's part: tells the window that the app is visible, which starts the board's threads. */
	static View1 showBoard(MagneticBallActivity activity) throws Exception {
		Object root = activity.getWindow().getDecorView().getViewRootImpl();
		root.getClass().getDeclaredMethod("dispatchAppVisibility", boolean.class).invoke(root, true);
		shadowOf(Looper.getMainLooper()).idle();
		return activity.view1;
	}

	/** Swipes over the board by (dx, dy) cells' worth and waits until its move is drawn. */
	static void swipe(View1 board, int dx, int dy) throws Exception {
		float x = board.getWidth() / 2f, y = board.getHeight() / 2f;
		board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + 100 * dx, y + 100 * dy, 0));
		Thread moves = (Thread) field(View1.class, "moveTh").get(board);
		for (int i = 0; i < 200 && (board.level.drawnTurnsCount != board.level.turnsCount
				|| moves.getState() != Thread.State.WAITING); i++)
			Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static java.lang.reflect.Field field(Class<?> type, String name) throws Exception {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
