/*
 * One Robolectric test drives SnakeGameLayout through its buttons. It inflates layout_game into a
 * page next to a plain View carrying the layout_themes id and stores a best score. It then presses
 * pause, up, left, pause twice, hides the layout and presses restart. After each step it checks
 * the state GameView.onReset returns, the visibility of the controls and of that view, and the
 * score texts.
 */
package com.welrovan.smart.android.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.snakegame.Direction;
import com.welrovan.smart.android.snakegame.GameView;
import com.welrovan.smart.android.snakegame.Snake;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SnakeGameLayoutTest {

	@Test
	public void buttonsStartPauseTurnAndRestartAndBestScoreComesFromPreferences() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Written before the layout is inflated; the best-score text is expected to read 70 from
		// it.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("highScore", 70).commit();
		FrameLayout page = new FrameLayout(activity);
		SnakeGameLayout game = (SnakeGameLayout) LayoutInflater.from(activity).inflate(R.layout.layout_game, page, false);
		View themes = new View(activity);
		themes.setId(R.id.layout_themes);
		page.addView(game);
		page.addView(themes);
		activity.setContentView(page);
		// Runs anything queued on the main looper before initView and onShow are called.
		shadowOf(Looper.getMainLooper()).idle();
		game.initView(new GameView.GameColor());
		game.onShow();

		GameView view = (GameView) game.findViewById(R.id.game_view);
		View controls = game.findViewById(R.id.game_contol_layout);
		assertEquals(View.INVISIBLE, controls.getVisibility());
		assertEquals(View.VISIBLE, themes.getVisibility());
		assertEquals("70", ((TextView) game.findViewById(R.id.tv_best_score)).getText().toString());

		// The same button starts, pauses and resumes; here it starts the game and swaps the
		// controls in for the themes view.
		game.findViewById(R.id.btn_pause).performClick();
		assertEquals(GameView.STATE.RUNNING, view.onReset());
		assertEquals(View.VISIBLE, controls.getVisibility());
		assertEquals(View.INVISIBLE, themes.getVisibility());

		// mSnake is private, so reflection reads the snake to check its direction.
		Field f = GameView.class.getDeclaredField("mSnake");
		f.setAccessible(true);
		Snake snake = (Snake) f.get(view);
		game.findViewById(R.id.up).performClick();
		// At most 10 moves, so a turn that never comes fails the assertion below instead of
		// looping.
		for (int i = 0; i < 10 && snake.getDirection() != Direction.UP; i++)
			view.update(); // a turn comes with the snake's next move
		assertEquals(Direction.UP, snake.getDirection());
		game.findViewById(R.id.left).performClick();
		for (int i = 0; i < 10 && snake.getDirection() != Direction.LEFT; i++)
			view.update();
		assertEquals(Direction.LEFT, snake.getDirection());

		game.findViewById(R.id.btn_pause).performClick();
		assertEquals(GameView.STATE.PAUSED, view.onReset());
		game.findViewById(R.id.btn_pause).performClick();
		assertEquals(GameView.STATE.RUNNING, view.onReset());
		game.onHide();
		assertEquals(GameView.STATE.PAUSED, view.onReset());

		// Restart clears the state and the score but keeps the best score of 70.
		game.findViewById(R.id.btn_restart).performClick();
		assertEquals(GameView.STATE.NONE, view.onReset());
		assertEquals("0", ((TextView) game.findViewById(R.id.tv_score)).getText().toString());
		assertEquals("70", ((TextView) game.findViewById(R.id.tv_best_score)).getText().toString());
	}
}
