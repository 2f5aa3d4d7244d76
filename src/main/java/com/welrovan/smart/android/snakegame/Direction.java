package com.welrovan.smart.android.snakegame;

/**
 * The four ways the snake can move. The angle turns the head art, which faces right, clockwise
 * on screen to face the direction.
 */
public enum Direction {
	UP(0, -1, 270),
	DOWN(0, 1, 90),
	LEFT(-1, 0, 180),
	RIGHT(1, 0, 0);

	final int dx;
	final int dy;
	private final int angle;

	Direction(int dx, int dy, int angle) {
		this.dx = dx;
		this.dy = dy;
		this.angle = angle;
	}

	public boolean isHorizontal() {
		return dy == 0;
	}

	public boolean isVertical() {
		return dx == 0;
	}

	public int getAngle() {
		return angle;
	}
}
