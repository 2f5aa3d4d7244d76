/*
 * Checks the game model's rules without any view: where apples and shields spawn, how the snake
 * grows, dies and revives, how its speed rises and how a shield's counter runs out.
 */
package com.welrovan.smart.android.snakegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnakeRulesTest {

	@Test
	public void newApplesAndShieldsTakeFreeCellsInsideTheBorder() {
		// Interior is 5 x 4 cells; the new snake lies on 3 of them.
		Point field = new Point(7, 6);
		Snake snake = new Snake(8);
		// Repeated 200 times so that many placements are checked, not just one.
		for (int i = 0; i < 200; i++) {
			Apple apple = new Apple(field, snake, 8, 0xffd60606, 10);
			Shield shield = new Shield(field, snake, apple, 8);
			for (GameElement e : new GameElement[]{apple, shield}) {
				Point p = e.getLocation();
				assertTrue(p.x >= 1 && p.x <= 5 && p.y >= 1 && p.y <= 4);
				assertFalse(snake.occupies(p));
			}
			assertNotEquals(apple.getLocation(), shield.getLocation());
			assertEquals(GameElement.GameElementType.SHIELD, shield.getType());
		}
	}

	@Test
	public void snakeGrowsAfterEatingAndTurnsBackWhenRevived() {
		Snake snake = new Snake(8);
		snake.move();
		// One move from the start puts the head at (6,4) without adding a cell.
		assertEquals(new Point(6, 4), snake.getHead().getLocation());
		assertEquals(3, snake.getCells().size());
		// incSize takes effect on the following move: 3 cells become 4.
		snake.incSize();
		snake.move();
		assertEquals(4, snake.getCells().size());

		snake.kill();
		assertTrue(snake.isDead());
		// Reviving clears the dead state, turns the snake to LEFT and leaves its head at (4,4).
		snake.revive();
		assertFalse(snake.isDead());
		assertEquals(Direction.LEFT, snake.getDirection());
		assertEquals(new Point(4, 4), snake.getHead().getLocation());
	}

	@Test
	public void moveDelayShrinksWithSpeedButStaysPositive() {
		Snake snake = new Snake(8);
		int start = snake.getMoveDelay();
		for (int i = 0; i < 100; i++) {
			// Each raised flag is cleared by increaseSpeed. After 100 increases the delay is still
			// above 0 but below the starting delay.
			snake.enableSpeedNeedsToBeIncrementedFlag();
			assertTrue(snake.speedNeedsToBeIncremented());
			snake.increaseSpeed();
			assertFalse(snake.speedNeedsToBeIncremented());
			assertTrue(snake.getMoveDelay() > 0);
		}
		assertTrue(snake.getMoveDelay() < start);

		// Half a minute of play asks for one more step too.
		for (int i = 0; i < 30; i++) snake.updateClock();
		assertTrue(snake.speedNeedsToBeIncremented());
	}

	@Test
	public void shieldCounterCountsDownAndExpires() {
		Point field = new Point(20, 14);
		Snake snake = new Snake(8);
		Shield shield = new Shield(field, snake, new Apple(field, snake, 8, 0, 10), 8);
		// A new shield starts at 34. Each incCounter call lowers getCounter by one: 33 calls give
		// 1, still live, and the 34th expires it.
		assertEquals(34, shield.getCounter());
		for (int i = 0; i < 33; i++) shield.incCounter();
		assertEquals(1, shield.getCounter());
		assertFalse(shield.hasExpired());
		shield.incCounter();
		assertTrue(shield.hasExpired());
	}
}
