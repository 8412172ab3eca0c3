package ru.privitia.games.magneticBall;

/**
 * Outcome of the current level; reset() and start() set it back to ok.
 */
enum GameState {
	ok,		// еще играем
	win,	// мы победили
	loose,  // мы проиграли
}
