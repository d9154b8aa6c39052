/*
 * Holds the whole game state on a full-screen canvas with a 240x320 clip, and draws, times and
 * drives it. A thread started by startLoop repaints every 40 ms and moves through the timed
 * screens: the first splash (4), the header splash (3), then the menu, plus the blinking prompt on
 * the picture screen (2). keyPressed changes board, cursor, menu and screen fields, calls
 * placeNewBalls after each dropped ball and asks the midlet to save when leaving the game. A
 * screen must be entered through loadImages, since paint draws the images that loadImages left for
 * it.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pack1.MyMIDlet;

public final class GameCanvas extends Canvas implements Runnable
{
	public MyMIDlet midlet;
	public Tracker tracker;
	public Validator validator;
	
	public boolean running = true;

	public Random random;
	public long frameStart;
	/**
	 * The first splash lasts flashDelay ms, and the header splash ends at 2*flashDelay from the
	 * same start, so with 3000 each one shows for 3 s.
	 */
	public long flashDelay = 3000;
	public boolean hintShown = false;
	public long hintStart;

	public Image menuBackground;
	public Image continueImage;
	public Image fieldImage;
	public Image infoScreen;
	public Image helpScreen;
	public Image exitScreen;
	public Image ballsImage;
	public Image pointerImage;		// указатель на меню
	public Image numbersImage;
	public Image splashImage;
	public Image cursorImage;
	public Image blinkImage;

	public static String menuPath = "/menu/menu.png";
	public static String continuePath = "/menu/continue.png";
	public static String girl1Path = "/girls/1.png";
	public static String girl2Path = "/girls/2.png";
	public static String girl3Path = "/girls/3.png";
	public static String girl4Path = "/girls/4.png";
	public static String girl5Path = "/girls/5.png";
	public static String helpPath = "/menu/help.png";
	public static String exitPath = "/menu/exitconfirm.png";
	public static String fieldPath = "/game/field.png";
	public static String ballsPath = "/game/balls.png";
	public static String numbersPath = "/game/nums.png";
	public static String headPath = "/game/head.png";
	public static String portraitPath = "/game/Portrait.png";
	public static String pointerPath = "/menu/pointer.png";
	public static String cursorPath = "/game/cursor.png";
	public static String pressKeyPath = "/game/pressanykey.png";

	public long blinkPeriod = 1000;
	public boolean blinkOn = false;

	public boolean started = false;
	
	public byte screen = -1; 				// выбирает одно из 5-ти возможных состояний: меню (0), игра (1), экран (2), заставка (3) и фото (4)
	public byte menuChoice = -1;  			//  -1, 0 (меню), 1 (меню с продолжением), 2 (помощь) или 3 (выход)
	public byte previousChoice;
	/**
	 * Pointer row 0..3; row 0 can only be reached when menuChoice is 1, the menu that has the
	 * continue item.
	 */
	public byte menuCursor = 1;

	/**
	 * Each cell is 0 for empty or a colour taken from the 1..5 previews; paint uses the first
	 * index as the horizontal one.
	 */
	public byte[][] board;
	public boolean [][] marked;

	public byte cursorX = 0; 				// координаты курсора
	public byte cursorY = 0;

	/**
	 * Above 10, placeNewBalls drops balls on random cells; at 10 or fewer it uses findEmptyCell
	 * instead.
	 */
	public byte emptyCount = 100;			// кол-во пустых клеток поля
	public int score = 0;	

	public byte nextA;  					// три "цвета" следующих шаров	
	public byte nextB;		
	public byte nextC;	

	public boolean carrying = false; 		// есть ли шарик в руке
	public boolean busy = false;		 	// блокировака управления игровым полем
	/**
	 * pickX and pickY keep the cell a carried ball came from, which the cancel key restores.
	 */
	public byte pickX = 0;
	public byte pickY = 0;

	public byte level = 1;
	public byte spare = 0;

	public boolean unlock30 = false;		//	unlock 30/75/130/200
	public boolean unlock75 = false;
	public boolean unlock130 = false;
	public boolean unlock200 = false;
	
	public GameCanvas() 
	{	
		setFullScreenMode(true);
		random = new Random();
		board = new byte [10][10];
		marked = new boolean [10][10];
	}

	public final byte countEmpty(){
		byte a=0;
		for(int i=0; i<=9; i++)
			for(int j=0; j<=9; j++)
				if(board[i][j]==0) 
					a++;
		return a;
	}

	public final void startLoop()
	{
		// Called from MyMIDlet.startApp after the midlet, tracker and validator references are
		// set.
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * Each digit is cut from a strip of 12-pixel frames: digits 1..9 use frame digit-1 and 0 uses
	 * frame 9 (offset 108). For digit 3 at i = 0 the strip is drawn at 147-24, so frame 2 falls
	 * inside the clip.
	 */
	public final void drawScore(Graphics graphics, int score){
		// Digits are drawn left to right from x 147, one 12-pixel cell each, so a score of 300
		// covers x 147..182.
		String str = Integer.toString(score);
		for(int i = 0; i < str.length(); i++){
			int digit = Integer.parseInt(str.substring(i,i+1));
			graphics.setClip(147+12*i, 43, 12, 14);
				if(digit == 0)
					graphics.drawImage(numbersImage, 147+12*i-108, 43, Graphics.LEFT|Graphics.TOP);		
				else
					graphics.drawImage(numbersImage, 147+12*i-(digit-1)*12, 43, Graphics.LEFT|Graphics.TOP);
			// Restores the full-screen clip so the drawing that follows is not cut off.
			graphics.setClip(0, 0, 240, 320);
		}
	}

	public final void paint(Graphics graphics)
	{
		// Screens 3 and 4 share splashImage, which run swaps from the portrait to the header
		// picture.
		if(screen == 3 || screen == 4)
			graphics.drawImage(splashImage, 0, 0, Graphics.LEFT|Graphics.TOP); 
		if(screen == 1){
			graphics.drawImage(fieldImage, 0, 0, Graphics.LEFT|Graphics.TOP);			//  рисую фон
			for(int i=0; i<=9; i++){
				for(int j=0; j<=9; j++){
					if(board[i][j]!=0){
						// A cell starts at 16+18*i+3*(i+1)-i/2, and the ball is inset by 3 more.
						// Column 0 gives 22, column 1 gives 43 and column 2 gives 63, so cells
						// step 21 px, less one every second column. The sprite strip holds one
						// 12-pixel ball per colour, colour c at offset (c-1)*12, and the clip lets
						// only that frame show.
						graphics.setClip(16+18*i+3*(i+1)-i/2+3, 68+18*j+3*(j+1)-j/2+3, 12, 12);		// отрисовка цветных шариков
						graphics.drawImage(ballsImage, 16+18*i-(board[i][j]-1)*12+3*(i+1)-i/2+3, 68+18*j+3*(j+1)-j/2+3, Graphics.LEFT|Graphics.TOP);
						
					}
				}
			}
			graphics.setClip(0, 0, 240, 320);
			// Uses the same cell origin with -1 instead of +3, so the cursor frame starts 4 px up
			// and left of the ball; anchor 0 counts as top-left.
			graphics.drawImage(cursorImage, 16+18*cursorX+3*(cursorX+1)-cursorX/2-1, 68+18*cursorY+3*(cursorY+1)-cursorY/2-1, 0);	
			// отрисовка курсора, он имеет nocolor прозрачность, так что можно не возитьсяс Clip, достаточно провести смещение этот кадр (-1)
			drawScore(graphics, score);
			// Preview balls use the same strip and clipping as board balls, at x 33, 55 and 77.
			graphics.setClip(33, 281, 12, 12);									// отрисовка предварительных шариков
				graphics.drawImage(ballsImage, 33-(nextA-1)*12, 281, Graphics.LEFT|Graphics.TOP);
			graphics.setClip(55, 281, 12, 12);
				graphics.drawImage(ballsImage, 55-(nextB-1)*12, 281, Graphics.LEFT|Graphics.TOP);
			graphics.setClip(77, 281, 12, 12);	
				graphics.drawImage(ballsImage, 77-(nextC-1)*12, 281, Graphics.LEFT|Graphics.TOP);
			graphics.setClip(0, 0, 240, 320);

		}

		if(screen == 0){
			if(menuChoice==0 | menuChoice==1){
				graphics.drawImage(menuBackground, 0, 0, Graphics.LEFT|Graphics.TOP);
				if(menuChoice==1){
					// Loaded here when missing, because loadImages for the menu loads
					// continueImage only if menuChoice was already 1 when it ran.
					if(continueImage==null)
						try{
							continueImage = Image.createImage(continuePath);
						}
						catch (Exception e){
							}
					graphics.drawImage(continueImage, 32, 114, Graphics.LEFT|Graphics.TOP);
				}
				if(pointerImage==null)
					try{
						pointerImage = Image.createImage(pointerPath);
					}
					catch (Exception e){
					}
				// Pointer y for rows 0..3 is 117, 153, 189 and 226.
				switch(menuCursor){
					case 0:
					graphics.drawImage(pointerImage, 20, 117, Graphics.LEFT|Graphics.TOP);
					break;
					case 1:
					graphics.drawImage(pointerImage, 20, 153, Graphics.LEFT|Graphics.TOP);
					break;
					case 2:
					graphics.drawImage(pointerImage, 20, 189, Graphics.LEFT|Graphics.TOP);
					break;
					case 3:
					graphics.drawImage(pointerImage, 20, 226, Graphics.LEFT|Graphics.TOP);
					break;
				}
			}
			// Help and exit cover the whole screen; a null image throws here and the catch leaves
			// the frame undrawn.
			if(menuChoice==2)
				try{
				graphics.drawImage(helpScreen, 0, 0, Graphics.LEFT|Graphics.TOP);
				} 
				catch(Exception e){
				}
			if(menuChoice==3)
				try{
				graphics.drawImage(exitScreen, 0, 0, Graphics.LEFT|Graphics.TOP);
				}
				catch(Exception e){
				}
		}
		if(screen==2){
			graphics.drawImage(infoScreen, 0, 0, Graphics.LEFT|Graphics.TOP);
			// run flips blinkOn every blinkPeriod, so the prompt shows for 1 s and hides for 1 s.
			if(blinkOn)
				graphics.drawImage(blinkImage, 45, 305, Graphics.LEFT|Graphics.TOP);
		}
	}

	/**
	 * Scans the whole board and keeps the last empty cell in scan order; row chooses whether its
	 * first or second index is returned. Both calls describe the same cell: with empty cells
	 * [2][5] and [7][1] they return 7 and 1. With no empty cell both return 0.
	 */
	public final int findEmptyCell(boolean row)
	{
		int x = 0, y = 0;
		for(int i=0; i<=9; i++)
			for(int j=0; j<=9; j++)
				if(board[i][j]==0){
					if(row)
						x = i;
					else
						y = j;
				}
		if(row)
			return x;
		else
			return y;
	}

	/**
	 * Acts only when every cell is empty. It puts the three previews on distinct random empty
	 * cells, moving i on only after a hit, and then draws new previews.
	 */
	public final void refillBoard(){
		byte counter = 0;
		for(int i=0; i<=9; i++)
			for(int j=0; j<=9; j++)
				if(board[i][j] == 0)
					counter++;
		if(counter==100){
			// ставим три шарика в случайные пустые клетки
			for(int i=0; i<=2; ){
				if(emptyCount>10){
					int a = Math.abs(random.nextInt()%10);
					int b = Math.abs(random.nextInt()%10);
					if(board[a][b]==0){
						if(i==0) board[a][b] = nextA;
						if(i==1) board[a][b] = nextB;
						if(i==2) board[a][b] = nextC;
						i++;
					}
				}
			}
			nextA = (byte)(Math.abs(random.nextInt()%5) + 1);		// выбор нового состояния предварительных шариков
			nextB = (byte)(Math.abs(random.nextInt()%5) + 1);
			nextC = (byte)(Math.abs(random.nextInt()%5) + 1);
		}
	}

	public final void placeNewBalls(){

			int x=0, y=0;
			// While busy, no balls are added.
			if(busy) return;			// если управление заблокировано

			// checkBoard(false) decides whether balls are added at all, and checkBoard(true) runs
			// once they are placed.
			if(validator.checkBoard(false)){			// проверка поля
				// emptyCount is the count from before this call, so all three balls take the same
				// branch. On the random path an occupied cell undoes the i++ with i-- and retries
				// the same preview.
				for(int i=0; i<=2; i++){
					if(emptyCount>10){
						int r = Math.abs(random.nextInt()%10);
						int z = Math.abs(random.nextInt()%10);
						if(board[r][z]==0){
							if(i==0) board[r][z] = nextA;
							if(i==1) board[r][z] = nextB;
							if(i==2) board[r][z] = nextC;
						}
						else
							i--;
						continue;
					}
					// At 10 or fewer empty cells the last empty cell is taken; each filled cell
					// drops out of the next scan, so the balls land on different cells while any
					// remain.
					x = findEmptyCell(true);
					y = findEmptyCell(false);
					if(i==0) board[x][y] = nextA;
					if(i==1) board[x][y] = nextB;
					if(i==2) board[x][y] = nextC;
				}
	
				// Recounted once, after all three balls are placed.
				emptyCount=countEmpty();
				validator.checkBoard(true);
				nextA = (byte)(Math.abs(random.nextInt()%5) + 1);		// выбор нового состояния предварительных шариков
				nextB = (byte)(Math.abs(random.nextInt()%5) + 1);
				nextC = (byte)(Math.abs(random.nextInt()%5) + 1);
				// If the board is now completely empty, refillBoard seeds it with three balls.
				refillBoard();
			}
	}
	
	public final void run(){

		// frameStart is not reset when screen 4 gives way to 3, so screen 3 ends 2*flashDelay =
		// 6000 ms after this point.
		frameStart = System.currentTimeMillis();			// запускаю сплеш

		try{								
			splashImage = Image.createImage(portraitPath);
		}
		catch (Exception e){
		}

		while (running){

			if(screen==3) {																//  если стоит сплеш хедлайна, запускаем меню по завершению
				if(System.currentTimeMillis()-frameStart >= 2*flashDelay){			// замер интервала
					screen=0;
					splashImage = null;
					loadImages((byte)0, (byte)0);
				}
			}

			if(screen==4) {																//  если стоит первый сплеш, запускаем хедлайн по завершению
				if(System.currentTimeMillis()-frameStart >= flashDelay){			// замер интервала
					screen=3;
					splashImage = null;
					try{								
					splashImage = Image.createImage(headPath);
					}
					catch (Exception e){
					}
				}
			}


			if(screen==2){																// моргание надписи "press any key" каждые 1000мс

				// On the picture screen, frameStart times the blink: each blinkPeriod flips
				// blinkOn and restarts the interval.
				if(System.currentTimeMillis()-frameStart >= blinkPeriod){
					if(blinkOn)
						blinkOn = false;
					else
						blinkOn = true;
					frameStart = System.currentTimeMillis();
				}

				// hintShown makes keyPressed ignore every key; it is cleared 1000 ms after
				// hintStart.
				if(hintShown)
					if(System.currentTimeMillis()-hintStart >= 1000)
						hintShown = false;
			}


			// One repaint every 40 ms, about 25 frames per second; the loop ends once the exit key
			// sets running to false.
			this.repaint();
		
			try{
				Thread.sleep(40);
			}
			catch (Exception exception){
				exception.printStackTrace();
			}
		}
	}
	
	public final void loadImages(byte newscreen, byte chosenitem)		// загрузка картинок в память под каждым экран
	{
		// All images are dropped first, so only the new screen's pictures stay referenced.
		menuBackground = null;
		continueImage = null;
		fieldImage = null;
		infoScreen = null;
		helpScreen = null;
		exitScreen = null;
		ballsImage = null;
		pointerImage = null;
		numbersImage = null;
		splashImage = null;
		cursorImage = null;
		blinkImage = null;
		// For screen 0 the pictures follow menuChoice, not chosenitem, so menuChoice must be set
		// before the call.
		switch(newscreen)
		{
			case 0:		// загрузка под меню
			if(menuChoice==0 | menuChoice==1){
				try{
					pointerImage = Image.createImage(pointerPath);
				}
				catch (Exception e){System.out.println("не создали шарик");
				}
				try{
					menuBackground = Image.createImage(menuPath);
				}
				catch (Exception e){
				}
				if(menuChoice==1){
					try{
						continueImage = Image.createImage(continuePath);
					}
					catch (Exception e){System.out.println("не создали продолжить");
					}
				}
			}				
				if(menuChoice==2)
					try{
						helpScreen = Image.createImage(helpPath);
					}
					catch(Exception e1){
					}
				if(menuChoice==3)
					try{
						exitScreen = Image.createImage(exitPath);
					}
					catch (Exception e2){
					}
			break;
			case 1:		// загрузка под игру
				// The four loads share one try, so a failure leaves that image and every one after
				// it null.
				try{
					fieldImage = Image.createImage(fieldPath);
					ballsImage = Image.createImage(ballsPath);
					numbersImage = Image.createImage(numbersPath);
					cursorImage = Image.createImage(cursorPath);
				}
				catch (Exception e3){
				}
			break;
			case 2:		// the picture screen: chosenitem is the picture 1..5
				try{
					// chosenitem picks picture 1..5, so 3 loads girl3Path; any other value throws
					// and both images stay null.
					infoScreen = Image.createImage(new String[]{girl1Path, girl2Path, girl3Path, girl4Path, girl5Path}[chosenitem-1]);
					blinkImage = Image.createImage(pressKeyPath);
				}
				catch (Exception e4){
				}
			break;
		}
	}

	/**
	 * Any exception thrown while handling a key is swallowed.
	 */
	public final void keyPressed(int keyCode)
	{
		boolean pressed = false;
		try{

			if(!hintShown){
				if(screen==1){
					// Soft key -7 leaves the game for the menu with the continue item, puts the
					// pointer on it and saves.
					if(keyCode==-7){
						// нажата софт-клавиша -7 - выход в меню
						loadImages((byte)0, (byte)1);
						screen = 0;
						menuChoice = 1;
						menuCursor = 0;
						started = true;
						midlet.saveGame();							// сохранение записи, не отличается от паузы
						return;
					}
					// With no carried ball the cursor moves within 0..9. With one, the ball moves
					// a single cell with the cursor, and only into an empty cell, so it slides
					// step by step. Both operands of & are evaluated, so at column 9 index 10
					// throws and the catch at the end drops the key.
					pressed = (getGameAction(keyCode)==RIGHT)|(keyCode==KEY_NUM6);
					if(pressed&!busy){
						if(!carrying){  // если шарик не выбран, просто смещение курсора
							if(cursorX<9) cursorX++;			
						}
						else  // если шарик выбран, попытка перемещения в нужную клетку
							if(cursorX<9 & board[cursorX+1][cursorY]==0){
							board[cursorX+1][cursorY]=board[cursorX][cursorY];
							board[cursorX][cursorY]=0;
							cursorX++;
						}
						this.repaint();
						return;
					}
					// The same rules as RIGHT apply here toward column 0, and below for DOWN and
					// UP on the second index.
					pressed = (getGameAction(keyCode)==LEFT)|(keyCode==KEY_NUM4);
					if(pressed&!busy){
						if(!carrying){ 
							if(cursorX>0) cursorX--;			
						}
						else
							if(cursorX>0 & board[cursorX-1][cursorY]==0){
							board[cursorX-1][cursorY]=board[cursorX][cursorY];
							board[cursorX][cursorY]=0;
							cursorX--;
						}
						this.repaint();
						return;
					}
					pressed = (getGameAction(keyCode)==DOWN)|(keyCode==KEY_NUM8);
					if(pressed&!busy){
						if(!carrying){  
							if(cursorY<9) cursorY++;			
						}
						else
							if(cursorY<9 & board[cursorX][cursorY+1]==0){
							board[cursorX][cursorY+1]=board[cursorX][cursorY];
							board[cursorX][cursorY]=0;
							cursorY++;
						}
						this.repaint();
						return;
					}
					pressed = (getGameAction(keyCode)==UP)|(keyCode==KEY_NUM2);
					if(pressed&!busy){
						if(!carrying){ 
							if(cursorY>0) cursorY--;			
						}
						else
							if(cursorY>0 & board[cursorX][cursorY-1]==0){
							board[cursorX][cursorY-1]=board[cursorX][cursorY];
							board[cursorX][cursorY]=0;
							cursorY--;
						}
						this.repaint();
						return;
					}
					// FIRE on a filled cell picks its ball up and records where it came from.
					// Pressed again, it drops the ball where it stands and calls placeNewBalls,
					// even on the pick cell. On an empty cell with nothing carried it only
					// repaints.
					pressed = (getGameAction(keyCode)==FIRE)|(keyCode==KEY_NUM5);
					if(pressed&!busy){
						if(!carrying&board[cursorX][cursorY]!=0){
							carrying = true;
							pickX = cursorX;
							pickY = cursorY;
						}
						else
							if(carrying){
							carrying = false;
							placeNewBalls();
						}
						this.repaint();
						return;
					}
					// The carried ball sits under the cursor, so cancel copies it back to the pick
					// cell and clears the cursor cell.
					if(keyCode==KEY_NUM0&carrying){
						// отмена хода: шарик возвращается в исходную клетку
						carrying = false;
						if(pickX!=cursorX|pickY!=cursorY){
							board[pickX][pickY] = board[cursorX][cursorY];
							board[cursorX][cursorY]=0;
						}
						this.repaint();
						return;
					}
				}



				// -7 and -5 activate the pointed item, except on the help or exit screens.
				if(screen==0){
					pressed = false;
					if(keyCode==-7)
						pressed = true;
					if(keyCode==-5)
						pressed=true;
					if(pressed&menuChoice!=3&menuChoice!=2){
						switch(menuCursor){
							// Continue keeps the board that is already in memory.
							case 0:
								// выбран пункт, продолжение игры
									screen = 1;
									started = true;
									loadImages((byte)1, (byte)0);
									return;
							// New game calls tracker.reset, then asks placeNewBalls for the first
							// three balls.
							case 1:
								// выбран пункт, новая игра
									screen = 1;
									started = true;
									loadImages((byte)1, (byte)0);
									tracker.reset();
									placeNewBalls();
									return;
							// previousChoice keeps 0 or 1, so leaving help or exit brings back the
							// menu with or without the continue item.
							case 2:

								// вызвали помощь
									previousChoice = menuChoice;
									menuChoice = 2;
									loadImages((byte)0, (byte)2);
									return;
							case 3:
								// вызвали выход
									previousChoice = menuChoice;
									menuChoice = 3;
									loadImages((byte)0, (byte)3);
									break;
						}
						return;
					}

					// menuChoice is restored before loadImages because loadImages picks the menu
					// pictures from it.
					if(keyCode==-7&menuChoice==3){
						// вышли из окна выхода нажатием софт-клавиши -7
						menuChoice = previousChoice;
						menuCursor = 3;
						loadImages((byte)0, (byte)3);
					return;
					}

					if(keyCode==-6&menuChoice==2){
						// вышли из помощи нажатием софт-клавиши -6
						menuChoice = previousChoice;
						menuCursor = 2;
						loadImages((byte)0, (byte)2);
					return;
					}
					// Exit stops the run loop, saves and ends the MIDlet; the code then falls
					// through to the cursor keys and the repaint below.
					if(keyCode==-6&menuChoice==3){
						// нажата Exit, завершение программы
						// сохранение записи, не отличается от паузы

						running = false;

						try{
							midlet.saveGame();
							midlet.notifyDestroyed();
						}
						catch(Exception e){}
					}


					// The pointer stays in 1..3 without the continue item and in 0..3 with it.
					pressed = (getGameAction(keyCode)==UP)|(keyCode==KEY_NUM2);
					if(pressed){
						if(menuChoice==0&menuCursor>1)
							menuCursor--;
						if(menuChoice==1&menuCursor>0)
							menuCursor--;
					}

					pressed = (getGameAction(keyCode)==DOWN)|(keyCode==KEY_NUM8);
					if(pressed){
						if((menuChoice==1|menuChoice==0)&menuCursor<3)
							menuCursor++;
					}

					this.repaint();
				}

				// A non-zero validator.update() keeps the picture screen up; zero returns to the
				// game and reloads its images.
				if(screen==2){
					if (validator.update()!=0) {
				this.repaint();
				return;
			}
			
			// возврат к игре
			
			screen = 1;
			loadImages((byte)1, (byte)0);
			return;
				}

		}
		}
		catch (Exception e){
		}

	}

	}
