/*
 * Asks the view to redraw about ten times a second, sleeping 100 ms between requests, until
 * shouldContinue is cleared.
 */
package ru.privitia.games.magneticBall;

/*
 * Поток перерисовки экрана
 */
class DrawThread extends Thread {
	final private View1 view1;
	boolean shouldContinue = true;
	
	public DrawThread(View1 view1) {
		this.view1 = view1;
	}
	
	@Override
	public void run() {
		while (shouldContinue) {
			view1.postInvalidate();
			try {
				sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
