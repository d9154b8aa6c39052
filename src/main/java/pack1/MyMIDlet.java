/*
 * Starts the game and keeps it in the record store "try". The constructor builds the canvas,
 * tracker and validator and shows the canvas. startApp restores saved state into the canvas, links
 * the four objects to each other and starts the canvas thread on the first splash screen. saveGame
 * writes a 12-byte state record and a 100-byte board record, and runs on pause, on destroy and
 * when a load fails.
 */
package pack1;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import unnamed.GameCanvas;
import unnamed.Tracker;
import unnamed.Validator;

public class MyMIDlet extends MIDlet{
	
	private GameCanvas canvas;
	public Tracker tracker;
	public Validator validator;

	private Display display = null;

	public RecordStore store;
	
	public MyMIDlet(){
		display = Display.getDisplay(this);
		tracker = new Tracker();
		validator = new Validator();
		canvas = new GameCanvas();
		display.setCurrent(canvas);
	}
	
	public final void startApp() throws MIDletStateChangeException {
		try{

			// Runs before the references are linked, so it only touches canvas fields and the
			// canvas random source; the saveGame call on failure needs only canvas.
			loadGame();
			canvas.screen=4;
			canvas.midlet = this;
			tracker.canvas = canvas;
			canvas.tracker = tracker;
			canvas.validator = validator;
			validator.canvas = canvas;
			canvas.startLoop();
	  } catch (Exception e) {
		e.printStackTrace();
	  }
	}

	public final void loadGame(){
		try{
			// The store is opened without create, so on first run this throws and the catch below
			// writes a fresh save.
			store = RecordStore.openRecordStore("try", false);
			byte[] buffer = store.getRecord(1);
			// Byte 0 is the started flag; when it is 0 the saved position is ignored and a new
			// game is prepared.
			if(buffer[0] == 1){	
				canvas.started = true;
				canvas.cursorX = buffer[1];
				canvas.cursorY = buffer[2];
				// Score is split over bytes 3 and 8 as the quotient and remainder of division by
				// 128: 300 is saved as 2 and 44 and rebuilt as 2*128+44 = 300, which gives level
				// 300/300+1 = 2.
				canvas.score = buffer[3]*128 + buffer[8];
				canvas.level = (byte)(canvas.score/300 + 1);
				if(canvas.score >= 30)
					canvas.unlock30 = true;
				if(canvas.score >= 75)
					canvas.unlock75 = true;
				if(canvas.score >= 130)
					canvas.unlock130 = true;
				if(canvas.score >= 200)
					canvas.unlock200 = true;
				if(buffer[4]==1)
					canvas.carrying = true;
				else
					canvas.carrying = false;
				canvas.pickX = buffer[5];
				canvas.pickY = buffer[6];
				canvas.emptyCount = buffer[7];
				canvas.nextA = buffer[9];
				canvas.nextB = buffer[10];
				canvas.nextC = buffer[11];

				buffer = store.getRecord(2);

				// Record 2 is ordered by the first index: entry 37 goes to board[3][7], the same
				// i*10+j order saveGame writes.
				for(int i = 0; i < 100; i++)
					canvas.board[i/10][i%10] = buffer[i];

				store.closeRecordStore();
				// Menu choice 1 shows the continue item and choice 0 hides it.
				canvas.menuChoice = 1;
	   			return;
			}
			else{
				store.closeRecordStore();
			}
			// Each preview colour is 1..5, because nextInt()%5 lies in -4..4 and Math.abs turns
			// that into 0..4.
			canvas.nextA = (byte)(Math.abs(canvas.random.nextInt()%5) + 1);
			canvas.nextB = (byte)(Math.abs(canvas.random.nextInt()%5) + 1);
			canvas.nextC = (byte)(Math.abs(canvas.random.nextInt()%5) + 1);
	   		canvas.menuChoice = 0;
		}
		catch(Exception e){
			try{
				store.closeRecordStore();	// a record failed after the store was opened
			}
			catch(Exception e2){
			}
			// Writes the current default canvas state, so the store and both records exist for the
			// next load.
			saveGame();
			canvas.nextA = (byte)(Math.abs(canvas.random.nextInt()%5) + 1);
			canvas.nextB = (byte)(Math.abs(canvas.random.nextInt()%5) + 1);
			canvas.nextC = (byte)(Math.abs(canvas.random.nextInt()%5) + 1);
	   		canvas.menuChoice = 0;
		}
	}

	/**
	 * Record ids depend on order: on an empty store the state is added first (id 1), then the
	 * board (id 2). A failure is printed and the store closed; records not yet written keep
	 * their old values.
	 */
	public final void saveGame(){
		byte[] board = new byte[100];
		byte[] tempStore = new byte[12];
		for(int i = 0; i < 10; i++){
			for(int j = 0; j < 10; j++){
				board[i*10 + j] = canvas.board[i][j];
			}
		}
		if(canvas.started)
			tempStore[0] = 1;
		else
			tempStore[0] = 0;
		tempStore[1] = canvas.cursorX;
		tempStore[2] = canvas.cursorY;
		tempStore[3] = (byte)(canvas.score/128);
		if(canvas.carrying)
			tempStore[4] = 1;
		else
			tempStore[4] = 0;
		tempStore[5] = canvas.pickX;
		tempStore[6] = canvas.pickY;
		tempStore[7] = canvas.emptyCount;
		tempStore[8] = (byte)(canvas.score%128);
		tempStore[9] = canvas.nextA;
		tempStore[10] = canvas.nextB;
		tempStore[11] = canvas.nextC;
		
		try{
			store = RecordStore.openRecordStore("try", true);
			if(store.getNumRecords() > 0){
				store.setRecord(1, tempStore, 0, 12);
				store.setRecord(2, board, 0, 100);
			}
			else{
				store.addRecord(tempStore, 0, 12);
				store.addRecord(board, 0, 100);
			}
			store.closeRecordStore();
		}
		catch(Exception e){
			e.printStackTrace();
			try{
				store.closeRecordStore();
			}
			catch(Exception e2){
			}
			return;
		}
   	}

	public final void pauseApp() {
		// Saving on pause and on destroy keeps the last position for the next startApp.
		saveGame();
	} 

	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		saveGame();
	} 
}
