/*
 * Pairs a ball destination cell with a block snapshot that MovingThread applies once the ball
 * arrives.
 */
package ru.privitia.games.magneticBall;

public class Move {
	int x, y;
	Block sourceBlock;

	public Move(int x, int y, Block sourceBlock) {
		this.x = x;
		this.y = y;
		this.sourceBlock = sourceBlock;
	}
}
