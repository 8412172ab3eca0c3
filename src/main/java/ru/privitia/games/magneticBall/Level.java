package ru.privitia.games.magneticBall;

import android.graphics.Point;

class Level {
	final Point pos = new Point();			// current ball position
	private int visitedBlocksCnt;			// visited blue blocks count
	protected int turnsCount;				// ходов сделано
	protected int drawnTurnsCount;			// нарисовано ходов
	int id;
	Block[] blocks, blocksToDraw;						// блоки
	protected Block[] startBlocks;	// начальные блоки
	int blueBlocksCount;					// синих блоков на уровне (до выставления цели)
	Block target, targetToDraw;					// цель (открывается после посещения всех синих блоков)
	int fieldSize;							// размер поля
	GameState gameState;
	/*
	 * значения поля:         
	 * 0 - свободная ячейка
	 * 1 - синий блок
	 * 2 - цель	- (после того, как цель стала доступна для движения)
	 * 3 - красный
	 * 4 - зеленый блок
	 */
	int[][] field;							// поле fieldSize x fieldSize
	protected int targetOpenTurn;			// ход, с которого цель стала доступной к игре
	protected Point startPos = new Point(); // стартовое положение шарика (читается с уровня)
	boolean isSolved = false;		// разгадан уровень
	protected static String levelText;
	final Point posToDraw = new Point();
	
	public void start() {
		initField();
		reset();
		gameState = GameState.ok;
	}

	private void initField() {
		// Builds a fieldSize by fieldSize int array, every cell starting at 0 (free).
		field = new int[fieldSize][fieldSize];
		for (int i = 0; i < fieldSize; i++) {
			for (int j = 0; j < fieldSize; j++) {
				field[i][j] = 0;
			}
		}
		blocks = new Block[startBlocks.length];
		blocksToDraw = new Block[startBlocks.length];
		for (int i = 0; i < startBlocks.length; i++) {
			blocks[i] = new Block(i);
			blocksToDraw[i] = new Block(i);
		}
		// targetToDraw is a separate copy so the drawn target can lag behind the game state until
		// the animation reaches targetOpenTurn.
		targetToDraw = new Block(0);
		targetToDraw.set(target);
	}
	
	void reset() { // устанавливает уровень на начальные значения
		// Clears each block's old cell before copying the start state, so cells left by moved
		// blocks become free again.
		for (int i = 0; i < startBlocks.length; i++) {
			field[blocks[i].x][blocks[i].y] = 0;
			blocks[i].set(startBlocks[i]);
			blocksToDraw[i].set(startBlocks[i]);
			field[blocks[i].x][blocks[i].y] = startBlocks[i].value;
		}
		// With no blue blocks the target is open from the start.
		int targetValue = (blueBlocksCount == 0) ? 2 : 0;
		target.value = targetValue;
		targetToDraw.value = targetValue;
		field[target.x][target.y] = targetValue;
		posToDraw.set(startPos.x, startPos.y);
		pos.set(startPos.x, startPos.y);
		visitedBlocksCnt = 0;
		turnsCount = 0;
		drawnTurnsCount = 0;
		targetOpenTurn = 0;
		gameState = GameState.ok;
	}
	
	/**
	 * Slides the ball along course until it leaves the field or hits a non-zero cell; sourceBlock
	 * receives the changed block for the animation.
	 */
	void turn(Point course, Block sourceBlock) {
		int steps = 0;
		while ( pos.x >= 0 && pos.y >= 0 && pos.x < fieldSize && pos.y < fieldSize &&
				field[pos.x][pos.y] == 0 ) {
			pos.x += course.x;
			pos.y += course.y;
			steps++;
		}
		// выигрыш
		if (target.value == 2 && pos.x == target.x && pos.y == target.y) {
			gameState = GameState.win;
			isSolved = true;
			sourceBlock.set(target);
		}
		else
		// проигрыш
		if (pos.x < 0 || pos.y < 0 || pos.x >= fieldSize || pos.y >= fieldSize) {
			gameState = GameState.loose;
		}
		else
		// шарик стоит вплотную к блоку - ход не засчитывается
		if (steps == 1) {
			pos.x -= course.x;
			pos.y -= course.y;	
			return;
		}
		else {
			// A non-zero cell that is not the open target is expected to hold one of blocks, so
			// block is assumed non-null here.
			Block block = null;
			for (Block b:blocks) {
				if (b.x == pos.x && b.y == pos.y) {
					block = b;
					break;
				}
			}
			// зеленый блок сдвигается
			if (block.value == 4) {
				field[block.x][block.y] = 0;
				block.x = pos.x + course.x;
				block.y = pos.y + course.y;
				// дошел до края поля
				if (block.x == 0 || block.x == fieldSize - 1 || block.y == 0 || block.y == fieldSize - 1)
					block.value = 3;
				else {
					if ((field[block.x - 1][block.y] != 0 || field[block.x + 1][block.y] != 0 ||
						 field[block.x][block.y - 1] != 0 || field[block.x][block.y + 1] != 0))
						// рядом есть другой блок
						block.value = 3;
				}
				field[block.x][block.y] = block.value;
			}
			else {
				// если блок был синим, то увеличиваем количество пройденных точек
				if (block.value == 1)
					visitedBlocksCnt++;
				block.value = 3;
				field[block.x][block.y] = 3;
				// Ball stops on the cell before the block it hit.
				pos.x -= course.x;
				pos.y -= course.y;
			}
			sourceBlock.set(block);
			// Opens the target once every blue block is visited; targetOpenTurn is the turn number
			// whose animation reveals it.
			if (target.value != 2 && visitedBlocksCnt == blueBlocksCount) {
				target.value = 2;
				targetOpenTurn = turnsCount + 1;
				field[target.x][target.y] = 2;
			}
		}
		turnsCount++;
	}
	
	@Override
	public String toString() {
		return levelText + (id + 1);
	}
}
