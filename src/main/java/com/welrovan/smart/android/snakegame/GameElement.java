package com.welrovan.smart.android.snakegame;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Something lying on the field for the snake to eat. It takes a random free cell inside the
 * border: column 1..field.x-2 and row 1..field.y-2, not under the snake and not on the cell given
 * as taken.
 */
public class GameElement extends Cell {

	public enum GameElementType {
		APPLE,
		SHIELD
	}

	private final GameElementType type;

	protected GameElement(GameElementType type, Point field, Snake snake, Point taken) {
		this(type, freeCell(field, snake, taken));
	}

	private GameElement(GameElementType type, Point cell) {
		super(cell.x, cell.y);
		this.type = type;
	}

	public GameElementType getType() {
		return type;
	}

	private static Point freeCell(Point field, Snake snake, Point taken) {
		List<Point> free = new ArrayList<Point>();
		for (int x = 1; x < field.x - 1; x++) {
			for (int y = 1; y < field.y - 1; y++) {
				Point p = new Point(x, y);
				if (!p.equals(taken) && !snake.occupies(p))
					free.add(p);
			}
		}
		return free.get(new Random().nextInt(free.size()));
	}
}
