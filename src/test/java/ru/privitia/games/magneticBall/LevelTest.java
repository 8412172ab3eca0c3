package ru.privitia.games.magneticBall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of one turn, `Level.turn`, on small fields. */
@RunWith(RobolectricTestRunner.class)
public class LevelTest {
	static final Point RIGHT = new Point(1, 0), UP = new Point(0, -1), DOWN = new Point(0, 1);

	@Test
	public void greenBlockIsPushedOneCell() {
		Level level = level(
				"......",
				"o.G...",
				"......",
				"..G.R.",
				"...R..",
				"......");
		level.turn(RIGHT, new Block(-1));	// the ball takes its cell; in the open it stays green
		assertEquals(new Point(2, 1), level.pos);
		assertEquals(0, level.field[2][1]);
		assertEquals(4, level.field[3][1]);
		level.turn(DOWN, new Block(-1));	// beside the red block at (3, 4): red
		assertEquals(new Point(2, 3), level.pos);
		assertEquals(3, level.field[2][4]);
		level.turn(RIGHT, new Block(-1));
		level.turn(UP, new Block(-1));		// at the field's edge: red
		assertEquals(new Point(3, 1), level.pos);
		assertEquals(3, level.field[3][0]);
		assertEquals(4, level.turnsCount);
	}

	@Test
	public void targetOpensAfterTheLastBlueBlockAndWins() {
		Level level = level(
				"o..B.",
				".....",
				"..T..",
				".....",
				"..B..");
		level.turn(RIGHT, new Block(-1));
		assertEquals(new Point(2, 0), level.pos);
		assertEquals(0, level.target.value);
		level.turn(DOWN, new Block(-1));	// over the closed target to the last blue block
		assertEquals(new Point(2, 3), level.pos);
		assertEquals(2, level.field[2][2]);
		assertEquals(2, level.targetOpenTurn);
		level.turn(UP, new Block(-1));
		assertEquals(GameState.win, level.gameState);
		assertTrue(level.isSolved);
	}

	/** A level from rows of cells: o the ball, T the target, B blue, R red, G green. */
	static Level level(String... rows) {
		Level level = new Level();
		level.fieldSize = rows.length;
		level.target = new Block(99);
		ArrayList<Block> blocks = new ArrayList<Block>();
		for (int y = 0; y < rows.length; y++)
			for (int x = 0; x < rows.length; x++) {
				char c = rows[y].charAt(x);
				Block block = c == 'T' ? level.target : new Block(blocks.size());
				block.x = x;
				block.y = y;
				block.value = ".B.RG".indexOf(c);
				if (c == 'o')
					level.startPos = new Point(x, y);
				else if (block.value > 0)
					blocks.add(block);
				if (block.value == 1)
					level.blueBlocksCount++;
			}
		level.startBlocks = blocks.toArray(new Block[0]);
		level.start();
		return level;
	}
}
