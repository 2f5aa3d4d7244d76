package com.welrovan.smart.android.snakegame;

import android.graphics.Point;

import java.util.Collections;
import java.util.LinkedList;

/**
 * The snake: cells from head to tail, direction, score, shield and speed. GameView moves it every
 * getMoveDelay() ticks. Each apple eaten, and each SECONDS_PER_SPEEDUP seconds of play, asks for
 * one speed step; every STEPS_PER_TICK steps take one tick off the delay, down to MIN_DELAY.
 */
public class Snake {
	static final int START_DELAY = 6;
	static final int MIN_DELAY = 2;
	static final int STEPS_PER_TICK = 3;
	static final int SECONDS_PER_SPEEDUP = 30;
	static final int START_LENGTH = 3;

	private final LinkedList<Cell> cells = new LinkedList<Cell>();
	private Direction direction;
	private boolean dead;
	private boolean shield;
	private int score;
	private int growth;
	private int speedSteps;
	private boolean speedFlag;
	private int seconds;

	/**
	 * The radius is GameView's drawing size; the snake itself counts in cells.
	 */
	public Snake(int radius) {
		reset();
	}

	/**
	 * A new snake of START_LENGTH cells along row 4, head at column 5, moving right.
	 */
	public void reset() {
		cells.clear();
		for (int i = 0; i < START_LENGTH; i++)
			cells.add(new Cell(5 - i, 4));
		direction = Direction.RIGHT;
		dead = false;
		shield = false;
		score = 0;
		growth = 0;
		speedSteps = 0;
		speedFlag = false;
		seconds = 0;
	}

	/**
	 * One cell forward. The tail stays put while growth from incSize is pending.
	 */
	public void move() {
		Point head = getHead().getLocation();
		cells.addFirst(new Cell(head.x + direction.dx, head.y + direction.dy));
		if (growth > 0)
			growth--;
		else
			cells.removeLast();
	}

	public void kill() {
		dead = true;
	}

	/**
	 * Back to life after a wall hit, turned around so that it never enters the border: the tail
	 * end leads and the snake goes back the way it came.
	 */
	public void revive() {
		dead = false;
		Collections.reverse(cells);
		Point head = cells.get(0).getLocation();
		Point next = cells.get(1).getLocation();
		for (Direction d : Direction.values())
			if (head.x - next.x == d.dx && head.y - next.y == d.dy)
				direction = d;
	}

	public boolean isDead() {
		return dead;
	}

	public boolean ate(GameElement element) {
		return getHead().getLocation().equals(element.getLocation());
	}

	boolean occupies(Point p) {
		for (Cell cell : cells)
			if (cell.getLocation().equals(p))
				return true;
		return false;
	}

	public void incSize() {
		growth++;
	}

	public void incScore(int points) {
		score += points;
	}

	public int getScore() {
		return score;
	}

	public LinkedList<Cell> getCells() {
		return cells;
	}

	public Cell getHead() {
		return cells.getFirst();
	}

	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	public boolean isMovingHorizontally() {
		return direction.isHorizontal();
	}

	public boolean isMovingVertically() {
		return direction.isVertical();
	}

	public boolean hasShield() {
		return shield;
	}

	public void setHasShield(boolean hasShield) {
		shield = hasShield;
	}

	/**
	 * Ticks between two moves, never below MIN_DELAY.
	 */
	public int getMoveDelay() {
		return Math.max(MIN_DELAY, START_DELAY - speedSteps / STEPS_PER_TICK);
	}

	public boolean speedNeedsToBeIncremented() {
		return speedFlag;
	}

	public void enableSpeedNeedsToBeIncrementedFlag() {
		speedFlag = true;
	}

	public void increaseSpeed() {
		speedSteps++;
		speedFlag = false;
	}

	/**
	 * Called once a second while the game runs.
	 */
	public void updateClock() {
		seconds++;
		if (seconds % SECONDS_PER_SPEEDUP == 0)
			speedFlag = true;
	}
}
