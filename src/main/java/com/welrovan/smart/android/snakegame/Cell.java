package com.welrovan.smart.android.snakegame;

import android.graphics.Point;

/**
 * One square of the field, in column and row units.
 */
public class Cell {
	protected final Point location;

	public Cell(int x, int y) {
		location = new Point(x, y);
	}

	public Point getLocation() {
		return location;
	}
}
