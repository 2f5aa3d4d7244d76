package com.welrovan.smart.android.snakegame;

import android.graphics.Point;

/**
 * An element that stays on the field for a limited number of snake moves. GameView calls
 * incCounter once per move it is not eaten; getCounter gives the moves left, which
 * drawShieldTimer shows.
 */
public class SpecialElement extends GameElement {
	private final int lifetime;
	private int counter;

	protected SpecialElement(GameElementType type, Point field, Snake snake, Point taken, int lifetime) {
		super(type, field, snake, taken);
		this.lifetime = lifetime;
	}

	public void incCounter() {
		counter++;
	}

	public boolean hasExpired() {
		return counter >= lifetime;
	}

	public int getCounter() {
		return lifetime - counter;
	}
}
