package unnamed;

/**
 * Puts the canvas into a fresh game: called by the menu's "new game" and by the validator when a
 * full board ends the game.
 */
public final class Tracker
{
	public GameCanvas canvas;

	public final void reset(){
		for(int i=0; i<=9; i++)
			for(int j=0; j<=9; j++){
				canvas.board[i][j] = 0;
				canvas.marked[i][j] = false;
			}
		canvas.score = 0;
		canvas.level = 1;
		canvas.unlock30 = false;
		canvas.unlock75 = false;
		canvas.unlock130 = false;
		canvas.unlock200 = false;
		canvas.carrying = false;
		canvas.cursorX = 0;
		canvas.cursorY = 0;
		canvas.pickX = 0;
		canvas.pickY = 0;
		canvas.emptyCount = 100;
	}
}
