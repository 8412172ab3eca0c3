/*
 * Holds a block's id, grid position and value; set copies another block's fields.
 */
package ru.privitia.games.magneticBall;

public class Block {
	int x, y, value;
	int id;
	
	public void set(Block block) {
		id = block.id;
		x = block.x;
		y = block.y;
		value = block.value;
	}
	
	public Block(int id) {
		this.id = id;
	}
}
