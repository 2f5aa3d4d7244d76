package com.welrovan.smart.android.snakegame;

import android.graphics.Point;

/**
 * A shield on the field, never on the apple's cell. It lasts field.x + field.y moves, more than
 * the longest way to it from anywhere on the field.
 */
public class Shield extends SpecialElement {

	public Shield(Point field, Snake snake, Apple apple, int radius) {
		super(GameElementType.SHIELD, field, snake, apple.getLocation(), field.x + field.y);
	}
}
