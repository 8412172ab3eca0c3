/*
 * Animates queued ball moves one cell at a time on the level's draw copies, kept apart from
 * Level's game state. The thread waits on the moves monitor while the queue is empty and resumes
 * only when notified. For the head move it steps posToDraw every moveRate ms, applies the move's
 * block snapshot to blocksToDraw and removes the move. clearMoves empties the queue, so an
 * animation in progress stops at its next check.
 */
package ru.privitia.games.magneticBall;

import android.graphics.Point;

import java.util.LinkedList;

/*
 * Поток анимации передвижения шарика и изменения блоков
 */
class MovingThread extends Thread {
	private View1 view1;
	final LinkedList<Move> moves = new LinkedList<Move>();
	boolean shouldContinue = true;
	int moveRate = 100;
	
	public MovingThread(View1 view1) {
		this.view1 = view1;
	}
	
	public void clearMoves() {
		synchronized (moves) {
			moves.clear();
		}
	}
	
	public void setDestination(Move move) {
		synchronized (moves) {
			moves.add(move);
		}
	}
	
	@Override
	public void run() {
		synchronized (moves) {
			try {
				if (moves.size() == 0)
					moves.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		while (shouldContinue) {
			Move move = moves.getFirst();
			Point course = new Point();
			Point position = view1.level.posToDraw;
			// Each axis moves by the sign of the remaining distance: from (2,5) to (2,1) the
			// course is (0,-1).
			course.x = (move.x > position.x) ? (1) : ((move.x < position.x) ? (-1) : (0));
			course.y = (move.y > position.y) ? (1) : ((move.y < position.y) ? (-1) : (0));
			// A sourceBlock id other than -1 means the move ends against a block, so the ball
			// stops one cell short: destination (2,1) with course (0,-1) becomes (2,2).
			if (move.sourceBlock.id != -1) {
				move.x -= course.x;
				move.y -= course.y;
			}
			// A move cleared by a restart or a change of level stops being drawn.
			while ((position.x != move.x || position.y != move.y) && moves.peek() == move) {
				position.x += course.x;
				position.y += course.y;
				view1.postInvalidate();
				try {
					Thread.sleep(moveRate);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Steps the drawn ball one more cell, onto the block's cell, then copies the snapshot
			// into the drawn block with the same id.
			if (move.sourceBlock.id != -1 && moves.peek() == move) {
				position.x += course.x;
				position.y += course.y;
				for (Block block:view1.level.blocksToDraw)
					if (block.id == move.sourceBlock.id) {
						block.set(move.sourceBlock);
						break;
					}
				view1.postInvalidate();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// drawnTurnsCount follows turnsCount so the target shows open only after its opening
			// move is drawn. A cleared move is not counted.
			synchronized (moves) {
				if (moves.peek() == move) {
					view1.level.drawnTurnsCount++;

					moves.removeFirst();
					if (view1.level.drawnTurnsCount == view1.level.targetOpenTurn) {
						view1.level.targetToDraw.value = 2;
						view1.postInvalidate();
					}
				}
				// wait releases the lock, so producers can add moves while the thread sleeps.
				if (moves.size() == 0) {
					try {
						moves.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}					
				}
			}
		}
	}
}
