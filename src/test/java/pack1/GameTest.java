/*
 * Drives the game by key presses on a running emulated canvas and checks the board, score, screens
 * and saved state that follow. Each test begins from a new game started at the menu. It then
 * shapes the board with clear and put, and either presses keys or calls the validator directly.
 * Phone.stop ends the MIDlet and drops its store after each test. Number keys act as moves as
 * well: NUM5 picks up, NUM2 goes up, NUM6 goes right and NUM0 puts back.
 */
package pack1;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.GameCanvas;

public class GameTest {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7;

	GameCanvas canvas;

	@Before
	public void newGame() throws Exception {
		canvas = Phone.menu();
		// The planted score and ball must be gone after FIRE, which shows that a new game clears
		// the board before it deals.
		canvas.score = 99;
		canvas.board[9][9] = 1;
		canvas.keyPressed(FIRE);
	}

	@After
	public void stop() throws Exception {
		Phone.stop();
	}

	int balls() {
		return 100 - canvas.countEmpty();
	}

	/** Empties the board and puts the cursor on x, y. */
	void clear(int x, int y) {
		// reset also zeroes the cursor, so the cursor is set after it.
		canvas.tracker.reset();
		canvas.cursorX = (byte) x;
		canvas.cursorY = (byte) y;
	}

	/**
	 * Cells are read as x, y pairs, and colour 0 empties a cell.
	 */
	void put(int colour, int... cells) {
		for (int i = 0; i < cells.length; i += 2)
			canvas.board[cells[i]][cells[i + 1]] = (byte) colour;
	}

	@Test
	public void newGameDealsThreeBalls() {
		assertEquals(1, canvas.screen);
		assertEquals(3, balls());
		assertEquals(0, canvas.score);
		for (byte next : new byte[]{canvas.nextA, canvas.nextB, canvas.nextC})
			assertTrue(next >= 1 && next <= 5);
		assertNotNull(canvas.fieldImage);
		assertNotNull(canvas.cursorImage);
	}

	@Test
	public void carriedBallMovesIntoEmptyCellsAndDropBringsThreeNew() {
		clear(0, 0);
		put(1, 0, 0);
		put(2, 0, 2);
		canvas.keyPressed(Canvas.KEY_NUM5);
		assertTrue(canvas.carrying);
		canvas.keyPressed(DOWN);
		canvas.keyPressed(DOWN);		// (0,2) is taken
		canvas.keyPressed(LEFT);		// the edge
		assertEquals(1, canvas.board[0][1]);
		assertEquals(0, canvas.board[0][0]);
		assertEquals(1, canvas.cursorY);

		canvas.keyPressed(Canvas.KEY_NUM0);		// put back
		assertFalse(canvas.carrying);
		assertEquals(1, canvas.board[0][0]);
		assertEquals(0, canvas.board[0][1]);
		assertEquals(2, balls());

		canvas.cursorY = 0;
		// FIRE picks up like NUM5, and NUM6 carries the ball right to (1,0).
		canvas.keyPressed(FIRE);
		canvas.keyPressed(Canvas.KEY_NUM6);
		// The three previewed colours plus the two balls already placed, minus every cell's
		// colour, leave only -95 at index 0 for the 95 empty cells, so the new balls take exactly
		// the previewed colours.
		int[] colours = new int[6];
		colours[canvas.nextA]++;
		colours[canvas.nextB]++;
		colours[canvas.nextC]++;
		canvas.keyPressed(FIRE);
		assertFalse(canvas.carrying);
		assertEquals(1, canvas.board[1][0]);
		assertEquals(5, balls());
		colours[1]++;
		colours[2]++;
		for (int x = 0; x < 10; x++)
			for (int y = 0; y < 10; y++)
				colours[canvas.board[x][y]]--;
		assertArrayEquals(new int[]{-95, 0, 0, 0, 0, 0}, colours);
	}

	@Test
	public void linesOfFiveAreRemovedAndScored() {
		clear(0, 1);
		put(3, 1, 0, 2, 0, 3, 0, 4, 0);
		put(3, 0, 1);
		put(2, 9, 0, 9, 1, 9, 2, 9, 3);
		// FIRE picks up the ball at (0,1), NUM2 carries it up to (0,0), and the drop completes
		// five of colour 3 from (0,0) to (4,0).
		canvas.keyPressed(FIRE);
		canvas.keyPressed(Canvas.KEY_NUM2);
		canvas.keyPressed(FIRE);
		assertEquals(5, canvas.score);
		assertEquals(4, balls());		// the four stay and no new balls come
		assertEquals(2, canvas.board[9][3]);

		put(2, 9, 4);
		assertFalse(canvas.validator.checkBoard(false));
		assertEquals(10, canvas.score);
		// Six in a diagonal score six, giving 16.
		put(4, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5);
		assertFalse(canvas.validator.checkBoard(false));
		assertEquals(16, canvas.score);
		// a ball in two lines counts once
		put(5, 0, 9, 1, 8, 2, 7, 3, 6, 4, 5, 1, 9, 2, 9, 3, 9, 4, 9);
		assertFalse(canvas.validator.checkBoard(false));
		// The diagonal and the line along y=9 share (0,9), so 5 + 5 - 1 = 9 balls go, giving 16 +
		// 9 = 25; the level stays 25/300 + 1 = 1.
		assertEquals(25, canvas.score);
		assertEquals(0, balls());
		assertEquals(100, canvas.emptyCount);
		assertEquals(1, canvas.level);
		assertTrue(canvas.validator.checkBoard(false));
	}

	@Test
	public void scoresUnlockPicturesInTurn() throws Exception {
		clear(5, 5);
		// One line of five takes 71 to 76, past both 30 and 75, yet each update opens only one
		// picture.
		canvas.score = 71;
		put(1, 0, 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 5);
		// The pick and drop at (5,5) lead to the check that removes the five already standing from
		// (0,0) to (4,0).
		canvas.keyPressed(FIRE);
		canvas.keyPressed(FIRE);
		assertEquals(76, canvas.score);
		assertEquals(2, canvas.screen);
		assertTrue(canvas.unlock30);
		assertFalse(canvas.unlock75);
		assertNotNull(canvas.infoScreen);
		assertNotNull(canvas.blinkImage);
		canvas.keyPressed(FIRE);		// ignored in the first second
		assertFalse(canvas.unlock75);

		// Once hintShown clears, the next key counts, and it opens the 75 picture that is still
		// due.
		Phone.waitFor(() -> !canvas.hintShown, 2000);
		canvas.keyPressed(FIRE);
		assertEquals(2, canvas.screen);
		assertTrue(canvas.unlock75);
		assertFalse(canvas.unlock130);
		Phone.waitFor(() -> !canvas.hintShown, 2000);
		// With 130 not reached, the key returns to the board and frees the picture.
		canvas.keyPressed(FIRE);
		assertEquals(1, canvas.screen);
		assertNotNull(canvas.fieldImage);
		assertNull(canvas.infoScreen);
	}

	@Test
	public void fullBoardEndsTheGame() throws Exception {
		// no two neighbours share a colour, so no line can form
		for (int x = 0; x < 10; x++)
			for (int y = 0; y < 10; y++)
				canvas.board[x][y] = (byte) ((x + 2 * y) % 5 + 1);
		// Emptying three cells leaves room for exactly the three balls that follow the drop, so
		// the board fills.
		put(0, 9, 9, 5, 7, 2, 8);
		// A nonzero score makes the reset after the full board visible.
		canvas.score = 20;
		canvas.cursorX = canvas.cursorY = 0;
		canvas.keyPressed(FIRE);
		canvas.keyPressed(FIRE);
		assertEquals(2, canvas.screen);
		assertNotNull(canvas.infoScreen);
		assertEquals(0, canvas.score);
		assertEquals(3, balls());		// a fresh game is dealt behind the picture
		Phone.waitFor(() -> !canvas.hintShown, 2000);
		// Any key, here UP, leaves the picture once the first second has passed, and the dealt
		// balls stay.
		canvas.keyPressed(UP);
		assertEquals(1, canvas.screen);
		assertEquals(3, balls());
	}

	@Test
	public void gameIsSavedAndContinued() {
		clear(4, 6);
		put(2, 4, 4);
		canvas.score = 427;
		// RIGHT_SOFT leaves the game for the menu with continue, item 0, under the pointer; the
		// later load shows the game was saved.
		canvas.keyPressed(RIGHT_SOFT);
		assertEquals(0, canvas.screen);
		assertEquals(1, canvas.menuChoice);
		assertEquals(0, canvas.menuCursor);

		// The state is changed first, so loadGame has to bring back each value.
		canvas.board[4][4] = 0;
		canvas.score = 0;
		canvas.cursorX = 0;
		canvas.menuChoice = 0;
		Phone.midlet.loadGame();
		assertEquals(1, canvas.menuChoice);
		assertEquals(2, canvas.board[4][4]);
		assertEquals(427, canvas.score);
		// Level 2 is 427/300 + 1, and unlock200 comes back true although no picture opened before
		// the save.
		assertEquals(2, canvas.level);
		assertTrue(canvas.unlock200);
		canvas.keyPressed(FIRE);
		assertEquals(1, canvas.screen);
		assertEquals(4, canvas.cursorX);
		assertEquals(1, balls());
	}
}
