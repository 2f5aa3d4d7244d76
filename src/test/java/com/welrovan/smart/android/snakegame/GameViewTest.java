/*
 * Drives a GameView attached to a real Robolectric activity, recording the last score the view
 * reports. The snake, apple, shield and tick counter are private, so they are read or cleared
 * through reflection. tap starts or restarts a game. step ticks until the snake has moved, and
 * steerTo swipes toward a cell, so the tests can play the game move by move. The tests cover
 * starting, eating and growing, frame ticking, turn buffering, the shield, death at a wall, the
 * saved high score and restarting.
 */
package com.welrovan.smart.android.snakegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {
	private Activity activity;
	private GameView view;
	/**
	 * Starts at -1 so a test can tell "never reported" from a real score of 0.
	 */
	private long lastScore = -1;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new GameView(activity);
		activity.setContentView(view);
		// Runs the work that setContentView posted to the main looper, so the view is attached
		// before the listener is set and before any test reads its size.
		shadowOf(Looper.getMainLooper()).idle();
		view.setIScoreUpdateListener(new GameView.IScoreUpdateListener() {
			public void onScoreUpdate(long score) { lastScore = score; }
			public void onBestScoreUpdate(long bestScore) { }
			public void onStateChange(GameView.STATE state) { }
		});
	}

	/**
	 * Looks the field up by its name string, so renaming a GameView field breaks these tests only
	 * when they run.
	 */
	private Object field(String name) throws Exception {
		Field f = GameView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(view);
	}

	/** No shield lying on the field, so a test's path never picks one up by chance. */
	private void clearShield() throws Exception {
		Field f = GameView.class.getDeclaredField("specialElement");
		f.setAccessible(true);
		f.set(view, null);
	}

	private Snake snake() throws Exception {
		return (Snake) field("mSnake");
	}

	/**
	 * A down and an up at the same point 10 ms apart, sent through the view's own touch dispatch
	 * like a real tap.
	 */
	private void tap() {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** Ticks until the snake has moved one cell or died. */
	private void step() throws Exception {
		// Copied into a new Point so the loop compares against the position at entry, even if the
		// Point returned by getLocation changes later.
		Point before = new Point(snake().getHead().getLocation());
		// At most 10 updates, and it also stops on death, so callers must check isDead themselves.
		for (int i = 0; i < 10 && !snake().isDead() && snake().getHead().getLocation().equals(before); i++)
			view.update();
	}

	/** Swipes the way a player would: along one axis to the target, then along the other. */
	private void steerTo(Point t) throws Exception {
		Point h = snake().getHead().getLocation();
		Direction d = snake().getDirection();
		// Turns only when the current axis no longer helps: the snake is on the target's column,
		// or the target lies behind it. Example: head (5,4) moving RIGHT, target (3,4) means the
		// same row with h.y >= 2, so it swipes up. When the snake is already heading toward the
		// target, no swipe is sent.
		if (d.isHorizontal() && (t.x == h.x || (t.x > h.x) != (d == Direction.RIGHT))) {
			// On the target's row with the head in row 0 or 1, it turns down, away from the top
			// border. The vertical branch does the same with the left border.
			if (t.y > h.y || (t.y == h.y && h.y < 2)) view.top2bottom(view);
			else view.bottom2top(view);
		} else if (d.isVertical() && (t.y == h.y || (t.y > h.y) != (d == Direction.DOWN))) {
			if (t.x > h.x || (t.x == h.x && h.x < 2)) view.left2right(view);
			else view.right2left(view);
		}
	}

	@Test
	public void tapStartsGameAndEatingAppleScoresAndGrows() throws Exception {
		tap();
		assertEquals(GameView.STATE.RUNNING, view.onReset());

		clearShield();
		// The bitmap is the view's own size. The cell size below, width / 20, assumes 20 columns.
		Bitmap board = Bitmap.createBitmap(view.getmyWidth(), view.getmyHeight(), Bitmap.Config.ARGB_8888);
		view.render(new Canvas(board));
		Apple apple = (Apple) field("apple");
		int cell = view.getmyWidth() / 20;
		Point a = apple.getLocation();
		// The pixel at the centre of the apple's cell must have the apple's colour.
		assertEquals(apple.getColor(), board.getPixel(a.x * cell + cell / 2, a.y * cell + cell / 2));

		// Gives up after 100 steps. Every step must leave the snake alive, and the shield is
		// cleared first so it cannot be picked up on the way.
		for (int guard = 0; !snake().ate(apple); guard++) {
			assertTrue(guard < 100);
			steerTo(apple.getLocation());
			step();
			assertFalse(snake().isDead());
		}
		assertEquals(apple.getScore(), snake().getScore());
		assertEquals(apple.getScore(), lastScore);
		// Still 3 cells right after eating: the growth shows only on the next move, checked at the
		// end.
		assertEquals(3, snake().getCells().size());
		Apple next = (Apple) field("apple");
		assertFalse(snake().occupies(next.getLocation()));
		// Any target will do; one more step is what shows the growth.
		steerTo(new Point(9, 6));
		step();
		assertEquals(4, snake().getCells().size());
	}

	@Test
	public void eachRunningFrameTicksOnceAndTwoQuickSwipesTurnOnce() throws Exception {
		tap();
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		view.draw(canvas); // the first frame may catch up with the time since the game began
		int ticks = (Integer) field("tickCounter");
		for (int i = 0; i < 3; i++)
			view.draw(canvas);
		// While running, each draw call advances tickCounter by exactly one.
		assertEquals(ticks + 3, field("tickCounter"));

		// moving right, up and then left before the next move: the snake turns up, not back
		clearShield();
		view.bottom2top(view);
		view.right2left(view);
		step();
		assertEquals(Direction.UP, snake().getDirection());
		assertFalse(snake().isDead());
	}

	@Test
	public void shieldSavesFromOneWallThenWallKillsAndTapRestarts() throws Exception {
		tap();
		// Gives the snake a shield directly, then steps until the snake has used it up, at most 30
		// steps.
		snake().setHasShield(true);
		for (int i = 0; i < 30 && snake().hasShield(); i++) {
			clearShield();
			step();
		}
		assertFalse(snake().hasShield());
		assertFalse(snake().isDead());
		// The shield absorbed one wall hit and the snake came back heading LEFT, away from the
		// right side.
		assertEquals(Direction.LEFT, snake().getDirection());
		assertTrue(snake().getHead().getLocation().x < 18);

		for (int i = 0; i < 30 && !snake().isDead(); i++) {
			clearShield();
			step();
		}
		assertTrue(snake().isDead());
		// It dies with its head at x = 1, the first column inside the border.
		assertEquals(1, snake().getHead().getLocation().x);
		assertEquals(GameView.STATE.OVER, view.onReset());
		// The high score is stored under "highScore" in the default shared preferences. The -1
		// default makes a missing entry fail the comparison.
		assertEquals(view.getHightscore(), PreferenceManager.getDefaultSharedPreferences(activity).getLong("highScore", -1));

		// A tap in the OVER state starts a new game with a live snake and a score of 0.
		tap();
		assertEquals(GameView.STATE.RUNNING, view.onReset());
		assertFalse(snake().isDead());
		assertEquals(0, snake().getScore());
	}
}
