package com.welrovan.smart.android.snakegame;

import android.graphics.Point;

/**
 * Food worth score points. GameView tells a booster from a plain apple by its color.
 */
public class Apple extends GameElement {
	private final int color;
	private final int score;

	public Apple(Point field, Snake snake, int radius, int color, int score) {
		super(GameElementType.APPLE, field, snake, null);
		this.color = color;
		this.score = score;
	}

	public int getColor() {
		return color;
	}

	public int getScore() {
		return score;
	}
}
