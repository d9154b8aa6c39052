/*
 * Checks the menu side of the game: how long the two splashes last, how far the pointer can move
 * with and without a started game, the help and exit screens with their soft keys, and what
 * exiting writes to the record store "try". Each test starts the MIDlet itself, and Phone.stop
 * ends it afterwards.
 */
package pack1;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.GameCanvas;

public class MenuTest {
	static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	GameCanvas canvas;

	@After
	public void stop() throws Exception {
		Phone.stop();
	}

	@Test
	public void splashesLeadToTheMenuWithNewGameChosen() throws Exception {
		long started = System.currentTimeMillis();
		canvas = Phone.start();
		// Screens 4 and 3 are the splashes, and the bounds of 2900 and 5900 ms check that each
		// lasts about three seconds.
		assertEquals(4, canvas.screen);
		Phone.waitFor(() -> canvas.screen == 3, 4000);
		assertTrue(System.currentTimeMillis() - started >= 2900);
		Phone.waitFor(() -> canvas.screen == 0 && canvas.menuBackground != null, 4000);
		assertTrue(System.currentTimeMillis() - started >= 5900);
		// With no game yet, the pointer starts on new game, item 1, and no continue image is
		// loaded.
		assertEquals(0, canvas.menuChoice);
		assertEquals(1, canvas.menuCursor);
		assertNotNull(canvas.pointerImage);
		assertNull(canvas.continueImage);
		assertNull(canvas.splashImage);
	}

	@Test
	public void pointerStaysOnTheItemsShown() throws Exception {
		canvas = Phone.menu();
		// Without a started game UP stops at 1, and four DOWNs stop at 3, the last item.
		canvas.keyPressed(UP);
		assertEquals(1, canvas.menuCursor);
		for (int i = 0; i < 4; i++)
			canvas.keyPressed(DOWN);
		assertEquals(3, canvas.menuCursor);
		// with a started game the menu shows continue, item 0
		canvas.keyPressed(UP);
		canvas.keyPressed(UP);
		canvas.keyPressed(FIRE);
		// RIGHT_SOFT leaves the started game for the menu with menuChoice still 1, and after that
		// UP can reach item 0.
		canvas.keyPressed(RIGHT_SOFT);
		assertEquals(1, canvas.menuChoice);
		canvas.keyPressed(DOWN);
		canvas.keyPressed(UP);
		canvas.keyPressed(UP);
		assertEquals(0, canvas.menuCursor);
	}

	@Test
	public void helpOpensAndLeftSoftKeyClosesIt() throws Exception {
		canvas = Phone.menu();
		canvas.keyPressed(DOWN);
		canvas.keyPressed(FIRE);
		assertEquals(2, canvas.menuChoice);
		assertNotNull(canvas.helpScreen);
		// RIGHT_SOFT does nothing on help, while LEFT_SOFT goes back with the pointer still on
		// help.
		canvas.keyPressed(RIGHT_SOFT);
		assertEquals(2, canvas.menuChoice);
		canvas.keyPressed(LEFT_SOFT);
		assertEquals(0, canvas.menuChoice);
		assertEquals(2, canvas.menuCursor);
		assertNotNull(canvas.menuBackground);
		assertNull(canvas.helpScreen);
	}

	@Test
	public void exitAsksFirstThenSavesAndEnds() throws Exception {
		canvas = Phone.menu();
		canvas.keyPressed(DOWN);
		canvas.keyPressed(DOWN);
		canvas.keyPressed(FIRE);
		assertEquals(3, canvas.menuChoice);
		assertNotNull(canvas.exitScreen);
		// On the exit screen RIGHT_SOFT declines and returns to the menu.
		canvas.keyPressed(RIGHT_SOFT);
		assertEquals(0, canvas.menuChoice);
		assertEquals(3, canvas.menuCursor);
		assertNotNull(canvas.menuBackground);

		canvas.keyPressed(FIRE);
		canvas.score = 427;
		// LEFT_SOFT confirms: the loop stops, the MIDlet ends and the game is saved.
		canvas.keyPressed(LEFT_SOFT);
		assertFalse(canvas.running);
		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
		RecordStore store = RecordStore.openRecordStore("try", false);
		byte[] state = store.getRecord(1);
		// The score is read as state[3]*128 + state[8], so 427 = 3*128 + 43; record 2 holds 100
		// bytes, as many as the board has cells.
		assertEquals(427, state[3] * 128 + state[8]);
		assertEquals(100, store.getRecord(2).length);
		store.closeRecordStore();
	}
}
