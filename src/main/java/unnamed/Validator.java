package unnamed;

/**
 * Removes lines of five or more, scores them, opens the pictures that a score unlocks and ends
 * the game on a full board.
 */
public final class Validator
{
	public GameCanvas canvas;

	/**
	 * Returns true when nothing was removed. With placed (after new balls) a board with no empty
	 * cell ends the game: the last picture shows and the tracker starts a fresh game.
	 */
	public final boolean checkBoard(boolean placed){
		int removed = 0;
		for(int i=0; i<=9; i++)
			for(int j=0; j<=9; j++)
				if(canvas.board[i][j]!=0){
					markLine(i, j, 1, 0);		// row, column and both diagonals
					markLine(i, j, 0, 1);
					markLine(i, j, 1, 1);
					markLine(i, j, 1, -1);
				}
		// A ball in two lines is marked once, so it is counted once.
		for(int i=0; i<=9; i++)
			for(int j=0; j<=9; j++)
				if(canvas.marked[i][j]){
					canvas.marked[i][j] = false;
					canvas.board[i][j] = 0;
					removed++;
				}
		canvas.score += removed;
		canvas.level = (byte)(canvas.score/300 + 1);
		canvas.emptyCount = canvas.countEmpty();
		if(removed>0)
			update();
		if(placed&canvas.emptyCount==0){
			showPicture((byte)5);
			canvas.tracker.reset();
		}
		return removed==0;
	}

	/**
	 * Marks the line that starts at x, y and goes by dx, dy, when five or more balls of its colour
	 * stand in it.
	 */
	private void markLine(int x, int y, int dx, int dy){
		byte colour = canvas.board[x][y];
		int length = 0;
		while(x+length*dx>=0 & x+length*dx<=9 & y+length*dy>=0 & y+length*dy<=9
				&& canvas.board[x+length*dx][y+length*dy]==colour)
			length++;
		if(length>=5)
			for(int k=0; k<length; k++)
				canvas.marked[x+k*dx][y+k*dy] = true;
	}

	/**
	 * Opens the next picture whose score has been reached and not shown yet, in the order 30, 75,
	 * 130, 200, and returns its number; 0 when none is due.
	 */
	public final int update(){
		byte picture = 0;
		if(canvas.score>=30&!canvas.unlock30){
			canvas.unlock30 = true;
			picture = 1;
		}
		else if(canvas.score>=75&!canvas.unlock75){
			canvas.unlock75 = true;
			picture = 2;
		}
		else if(canvas.score>=130&!canvas.unlock130){
			canvas.unlock130 = true;
			picture = 3;
		}
		else if(canvas.score>=200&!canvas.unlock200){
			canvas.unlock200 = true;
			picture = 4;
		}
		if(picture!=0)
			showPicture(picture);
		return picture;
	}

	/**
	 * Keys are ignored for the first second; frameStart is the blink timer of "press any key".
	 */
	private void showPicture(byte picture){
		canvas.loadImages((byte)2, picture);
		canvas.screen = 2;
		canvas.hintShown = true;
		canvas.hintStart = System.currentTimeMillis();
		canvas.frameStart = canvas.hintStart;
	}
}
