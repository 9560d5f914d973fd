import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's full-screen Canvas. It creates the splash screen, the sound player, the menus and
 * each LevelData, runs the frame loop on its own thread, routes every key to the current scene and
 * keeps the progress and settings that are stored in RMS.
 */
class GameMain extends Canvas implements Runnable, GameConstants {

	// ==================================================================
	// FIELD DECLARATIONS
	// ==================================================================

	/**
	 * Nodes on each level's stage map. A node clear moves selectedNode on while it is below the
	 * level's count minus one, so the last node is the one whose goal opens the next level.
	 */
	static int[] levelNodeCount = { 7, 9, 10, 8, 10, 11, 11, 11, 11 };
	/**
	 * Coin packages offered by the purchase exchange; betAmount indexes this table.
	 */
	static int[] codeValues = { 100, 300, 500 };
	static Random random = new Random();

	chicks app;
	SplashScreen splash;
	SoundPlayer sound;
	LevelData level;
	Thread thread;
	int frameDelay = 100;
	boolean musicEnabled = true;

	int screenWidth;
	int screenHeight;
	int bottomY = 181;
	int originX;
	int originY;
	int clipX;
	int clipY;
	int clipWidth;
	int clipHeight;
	int farScrollX;
	int nearScrollX;

	/**
	 * 1 while the splash runs, 2 once it has ended, 0 for the menus chosen by menuState, 3 for the
	 * exit dialog and 4 for play.
	 */
	int sceneState = 1;
	/**
	 * 10 is the main menu, 20 the stage map, 30 the ranking and 40 the purchase.
	 */
	int menuState;
	int menuIndex;
	int nextScene;
	int stageLoadError;
	int playedMode;
	boolean cheatsEnabled;

	int selectedLevel;
	int selectedNode;
	int unlockedLevels;
	int unlockedNodes;
	byte savedLevel;
	byte savedNode;
	int stagePart;
	byte furthestStagePart;
	byte[] levelStars = new byte[9 * 12];
	int[] scores = new int[5];
	int[] bestCombos = new int[5];
	int gold;
	byte[] chapterSeen = new byte[16];
	byte[] hintShown = new byte[7];
	int[] inventoryIds = { -1 };
	int equippedSlot = -1;

	int volume;
	int optionLevel;
	byte vibration;

	int listCursor;
	int listScroll;

	int rankingMode;
	int rankingState;
	String[][] records = new String[4][];
	byte[] codeEntry = new byte[11];
	int codeLength;
	int betAmount;
	int dialogStep;
	int[] purchaseValues = new int[3];

	Image plateImage;
	Image smallPlateImage;
	Image keyIcon;
	Image cursorImage;
	Image okCancelImage;
	Image fruitImage;
	Image menuExplainImage;
	Image backWordImage;
	Image arrowImage;
	Image numberImage;
	Image signImage;
	Image scoreBackImage;
	Image[] itemIcons = new Image[11];
	Image[] farLayerImages = new Image[6];
	Image[] nearLayerImages = new Image[5];

	// ==================================================================
	// CONSTRUCTORS
	// ==================================================================

	GameMain(chicks app) {
		this.app = app;
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		// Menus and result screens are laid out for 176x220 and centred on larger screens.
		originX = (screenWidth - 176) >> 1;
		originY = (screenHeight - 220) >> 1;
		clipWidth = screenWidth;
		clipHeight = screenHeight;
		MatrixFont.getInstance().loadFont("font");
		sound = new SoundPlayer(this);
		splash = new SplashScreen(this);
		loadGame();
	}

	// ==================================================================
	// GAME LOOP
	// ==================================================================

	void startGame() {
		splash.loadCharacterImages();
		thread = new Thread(this);
		thread.start();
	}

	public void run() {
		while (thread != null) {
			long start = System.currentTimeMillis();
			repaint();
			serviceRepaints();
			sound.tick();
			long wait = frameDelay - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Each paint advances the current scene by one frame and draws it.
	 */
	protected void paint(Graphics g) {
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		switch (sceneState) {
		case 1:
			splash.renderFrame(g);
			break;
		case 2:
			splash.releaseBackgroundImages();
			showMenu(10);
			break;
		case 3:
			splash.drawExitDialog(g);
			break;
		case 4:
			level.paintFrame(g);
			if (nextScene != 0) {
				leaveStage();
			}
			break;
		default:
			paintMenu(g);
			break;
		}
	}

	protected void keyPressed(int key) {
		switch (sceneState) {
		case 1:
			splash.handleSoftKey(key);
			break;
		case 3:
			splash.handleKey(key);
			break;
		case 4:
			level.keyPressed(key);
			break;
		case 0:
			menuKeyPressed(key);
			break;
		}
	}

	/**
	 * Builds a stage of the given variant: 1 plays selectedLevel and selectedNode from the stage
	 * map, 2 to 5 are the endless modes. A chapter dialogue that starts here is marked as seen.
	 */
	void startStage(int variant) {
		sound.stop(false);
		nextScene = 0;
		level = new LevelData(this, variant);
		if (level.state == 1020 || level.state == 1030) {
			chapterSeen[selectedNode == 0 ? selectedLevel : 9 + selectedNode] = 1;
		}
		sceneState = 4;
	}

	/**
	 * Acts on the scene that LevelData asked for: 1 and 4 go back to the stage map, 3 to the
	 * ranking of mode playedMode and 5 to the main menu.
	 */
	void leaveStage() {
		int scene = nextScene;
		nextScene = 0;
		sound.stop(false);
		level.releaseAll();
		level = null;
		if (scene == 3) {
			rankingMode = playedMode;
			showMenu(30);
		} else if (scene == 5) {
			showMenu(10);
		} else {
			showMenu(20);
		}
	}

	void showMenu(int state) {
		sceneState = 0;
		menuState = state;
		menuIndex = 0;
		rankingState = 0;
		dialogStep = 0;
		if (state == 20) {
			sound.playInternal(WORLD_MAP_MUSIC_PATH, 100, true, 5);
		} else if (state == 10) {
			sound.playInternal(TITLE_MUSIC_PATH, 100, true, 5);
		}
	}

	// ==================================================================
	// MENUS
	// ==================================================================

	static final String[] MENU_ITEMS = { "Story", "Endless 1", "Endless 2", "Endless 3", "Endless 4",
			"Ranking", "Shop", "Exit" };

	void paintMenu(Graphics g) {
		MatrixFont font = MatrixFont.getInstance();
		clearScreen(g);
		g.setColor(0xFFFFFF);
		switch (menuState) {
		case 10:
			for (int i = 0; i < MENU_ITEMS.length; i++) {
				g.setColor(i == menuIndex ? 0xFFFF00 : 0xFFFFFF);
				font.drawString(g, MENU_ITEMS[i], screenWidth >> 1, originY + 30 + i * 22, 17);
			}
			break;
		case 20:
			// One row per level up to the highest unlocked one; each node shows its stars.
			for (int lv = 0; lv <= lastLevel(); lv++) {
				int y = originY + 10 + lv * 22;
				g.setColor(lv == selectedLevel ? 0xFFFF00 : 0xFFFFFF);
				font.drawString(g, String.valueOf(lv + 1), originX, y, 20);
				for (int node = 0; node <= lastNode(lv); node++) {
					int x = originX + 16 + node * 14;
					g.setColor(lv == selectedLevel && node == selectedNode ? 0xFFFF00 : 0x808080);
					g.drawRect(x, y, 12, 14);
					g.setColor(0xFFFFFF);
					font.drawString(g, String.valueOf(levelStars[lv * 12 + node]), x + 3, y + 1, 20);
				}
			}
			if (stageLoadError == 2000) {
				g.setColor(0xFF0000);
				font.drawString(g, "Stage file missing", screenWidth >> 1, screenHeight - 30, 17);
			}
			break;
		case 30:
			font.drawString(g, "Ranking " + (rankingMode + 1) + ": " + scores[rankingMode], screenWidth >> 1,
					originY + 20, 17);
			if (rankingState == 1) {
				font.drawString(g, "...", screenWidth >> 1, originY + 60, 17);
			} else if (rankingState == 2) {
				for (int i = 0; i < 4 && !"0".equals(records[i][0]); i++) {
					font.drawString(g, records[i][0] + ". " + records[i][1] + " " + records[i][2], originX + 20,
							originY + 60 + i * 22, 20);
				}
			} else if (rankingState == 5) {
				g.setColor(0xFF0000);
				font.drawString(g, "No connection", screenWidth >> 1, originY + 60, 17);
			}
			break;
		case 40:
			font.drawString(g, "Coins " + codeValues[betAmount] + "  (" + gold + ")", screenWidth >> 1, originY + 20, 17);
			font.drawString(g, new String(codeEntry, 0, codeLength), screenWidth >> 1, originY + 50, 17);
			if (dialogStep == 3) {
				font.drawString(g, purchaseValues[0] + " " + purchaseValues[1] + " " + purchaseValues[2],
						screenWidth >> 1, originY + 80, 17);
			} else if (dialogStep == 5) {
				font.drawString(g, "Paid", screenWidth >> 1, originY + 80, 17);
			} else if (dialogStep == 8 || dialogStep == 7) {
				g.setColor(0xFF0000);
				font.drawString(g, "Not paid", screenWidth >> 1, originY + 80, 17);
			} else if (dialogStep == 6 || dialogStep == 9) {
				g.setColor(0xFF0000);
				font.drawString(g, "No connection", screenWidth >> 1, originY + 80, 17);
			} else if (dialogStep != 0) {
				font.drawString(g, "...", screenWidth >> 1, originY + 80, 17);
			}
			break;
		}
	}

	/**
	 * Raw codes as the rest of the game reads them: the arrows -1 to -4 or 2, 8, 4, 6 for up, down,
	 * left and right, fire -5 or 5.
	 */
	void menuKeyPressed(int key) {
		int action = key == -1 || key == KEY_CODE_2 ? UP : key == -2 || key == KEY_CODE_8 ? DOWN
				: key == -3 || key == KEY_CODE_4 ? LEFT : key == -4 || key == KEY_CODE_6 ? RIGHT
				: key == -5 || key == KEY_CODE_5 ? FIRE : 0;
		switch (menuState) {
		case 10:
			if (action == UP && --menuIndex < 0) {
				menuIndex = MENU_ITEMS.length - 1;
			} else if (action == DOWN && ++menuIndex >= MENU_ITEMS.length) {
				menuIndex = 0;
			} else if (action == FIRE) {
				sound.play(SELECT_SOUND_PATH, 1);
				if (menuIndex == 0) {
					showMenu(20);
				} else if (menuIndex <= 4) {
					startStage(menuIndex + 1);
				} else if (menuIndex == 5) {
					showMenu(30);
				} else if (menuIndex == 6) {
					codeLength = 0;
					codeEntry = new byte[11];
					showMenu(40);
				} else {
					splash.loadButtonImages();
					sceneState = 3;
				}
				return;
			}
			if (action == UP || action == DOWN) {
				sound.play(CURSOR_SOUND_PATH, 1);
			}
			break;
		case 20:
			stageLoadError = 0;
			if (action == UP && selectedLevel > 0) {
				selectedLevel--;
			} else if (action == DOWN && selectedLevel < lastLevel()) {
				selectedLevel++;
			} else if (action == LEFT && selectedNode > 0) {
				selectedNode--;
			} else if (action == RIGHT && selectedNode < lastNode(selectedLevel)) {
				selectedNode++;
			} else if (action == FIRE) {
				stagePart = 0;
				startStage(1);
				return;
			} else if (key == -7) {
				showMenu(10);
				return;
			}
			if (selectedNode > lastNode(selectedLevel)) {
				selectedNode = lastNode(selectedLevel);
			}
			break;
		case 30:
			if (key == -7) {
				showMenu(10);
			} else if (rankingState != 1 && action == LEFT) {
				rankingMode = (rankingMode + 4) % 5;
				rankingState = 0;
			} else if (rankingState != 1 && action == RIGHT) {
				rankingMode = (rankingMode + 1) % 5;
				rankingState = 0;
			} else if (rankingState != 1 && action == FIRE) {
				rankingState = 1;
				new SocketWorker(this, 0).start();
			}
			break;
		case 40:
			if (key == -7) {
				showMenu(10);
			} else if (dialogStep == 0 && key >= 48 && key <= 57 && codeLength < 11) {
				codeEntry[codeLength++] = (byte) key;
			} else if (dialogStep == 0 && key == 42 && codeLength > 0) {
				codeEntry[--codeLength] = 0;
			} else if (dialogStep == 0 && action == LEFT) {
				betAmount = (betAmount + codeValues.length - 1) % codeValues.length;
			} else if (dialogStep == 0 && action == RIGHT) {
				betAmount = (betAmount + 1) % codeValues.length;
			} else if (dialogStep == 0 && action == FIRE && codeLength >= 10) {
				dialogStep = 1;
				new SocketWorker(this, 1).start();
			} else if (dialogStep == 3 && action == FIRE) {
				dialogStep = 4;
				new SocketWorker(this, 3).start();
			}
			break;
		}
	}

	int lastLevel() {
		return unlockedLevels < 8 ? unlockedLevels : 8;
	}

	int lastNode(int lv) {
		if (lv == unlockedLevels && unlockedNodes < levelNodeCount[lv] - 1) {
			return unlockedNodes;
		}
		return levelNodeCount[lv] - 1;
	}

	/**
	 * The pause menu's list page: the best score and best combo of each mode, one row each, with
	 * the row at listCursor marked.
	 */
	void paintScoreList(Graphics g, boolean inGame) {
		paintMenuFrame(g);
		drawImage(g, menuExplainImage, originX + 43, originY + 14, 20);
		int rows = 5;
		for (int i = listScroll; i < listScroll + rows && i < scores.length; i++) {
			int y = originY + 50 + (i - listScroll) * 30;
			drawImage(g, backWordImage, originX + 10, y, 20);
			g.setColor(i == listCursor ? 0xFFFF00 : 0xFFFFFF);
			MatrixFont.getInstance().drawString(g, (i + 1) + "  " + scores[i] + "  " + bestCombos[i],
					originX + 20, y + 4, 20);
		}
		drawButtons(g, 0, 1, 1);
	}

	void listKeyPressed(int key, boolean inGame) {
		if ((key == -1 || key == KEY_CODE_2) && listCursor > 0) {
			listCursor--;
		} else if ((key == -2 || key == KEY_CODE_8) && listCursor < scores.length - 1) {
			listCursor++;
		}
		if (listCursor < listScroll) {
			listScroll = listCursor;
		} else if (listCursor >= listScroll + 5) {
			listScroll = listCursor - 4;
		}
	}

	// ==================================================================
	// NETWORK CALLBACKS (called on the SocketWorker thread)
	// ==================================================================

	void setRankingRow(int index, String rank, String name, String score) {
		records[index] = new String[] { rank, name, score };
		if (index == 3) {
			rankingState = 2;
		}
	}

	/**
	 * Status 1 accepts the number and goes on to the query; anything else ends the purchase.
	 */
	void onCodeEntered(byte status) {
		if (status == 1) {
			dialogStep = 2;
			new SocketWorker(this, 2).start();
		} else {
			dialogStep = 7;
		}
	}

	void onPurchaseOk(int value1, int value2, int value3) {
		purchaseValues[0] = value1;
		purchaseValues[1] = value2;
		purchaseValues[2] = value3;
		dialogStep = 3;
	}

	/**
	 * Status 1 means paid: the package's coins are granted and saved. Anything else grants
	 * nothing.
	 */
	void handleConfirm(byte status) {
		if (status == 1) {
			gold += codeValues[betAmount];
			saveGame();
			dialogStep = 5;
		} else {
			dialogStep = 8;
		}
	}

	// ==================================================================
	// SAVE DATA
	// ==================================================================

	/**
	 * Record 1 holds the progress and record 2 the settings; a record not saved yet is empty.
	 */
	void loadGame() {
		try {
			RecordStore store = RecordStore.openRecordStore("chicks", true);
			if (store.getNumRecords() >= 2 && store.getRecordSize(1) > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				unlockedLevels = in.readInt();
				unlockedNodes = in.readInt();
				in.readFully(levelStars);
				savedLevel = in.readByte();
				savedNode = in.readByte();
				for (int i = 0; i < 5; i++) {
					scores[i] = in.readInt();
					bestCombos[i] = in.readInt();
				}
				gold = in.readInt();
				in.readFully(chapterSeen);
				furthestStagePart = in.readByte();
				inventoryIds[0] = in.readInt();
				equippedSlot = in.readInt();
			}
			if (store.getNumRecords() >= 2 && store.getRecordSize(2) > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(2)));
				volume = in.readInt();
				optionLevel = in.readInt();
				vibration = in.readByte();
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		selectedLevel = savedLevel;
		selectedNode = savedNode;
	}

	void saveGame() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(unlockedLevels);
			out.writeInt(unlockedNodes);
			out.write(levelStars);
			out.writeByte(savedLevel);
			out.writeByte(savedNode);
			for (int i = 0; i < 5; i++) {
				out.writeInt(scores[i]);
				out.writeInt(bestCombos[i]);
			}
			out.writeInt(gold);
			out.write(chapterSeen);
			out.writeByte(furthestStagePart);
			out.writeInt(inventoryIds[0]);
			out.writeInt(equippedSlot);
			writeRecord(1, bytes.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void saveSettings() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(volume);
			out.writeInt(optionLevel);
			out.writeByte(vibration);
			writeRecord(2, bytes.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both records are created together on the first save, so record ids 1 and 2 always exist
	 * afterwards.
	 */
	void writeRecord(int id, byte[] data) throws Exception {
		RecordStore store = RecordStore.openRecordStore("chicks", true);
		while (store.getNumRecords() < 2) {
			store.addRecord(new byte[0], 0, 0);
		}
		store.setRecord(id, data, 0, data.length);
		store.closeRecordStore();
	}

	/**
	 * The equipped item is only read back by reset, so using it up leaves it in place.
	 */
	void consumeItem(int slot, boolean used) {
	}

	// ==================================================================
	// DRAWING HELPERS
	// ==================================================================

	/**
	 * Paths may come with or without the leading '/'. A missing image gives null.
	 */
	Image loadImage(String path) {
		try {
			return Image.createImage(path.charAt(0) == '/' ? path : "/" + path);
		} catch (Exception e) {
			System.out.println("load_Image:" + path + " don't exist!");
			return null;
		}
	}

	void drawImage(Graphics g, Image img, int x, int y, int anchor) {
		g.drawImage(img, x, y, anchor);
	}

	/**
	 * Copies the source rectangle (sx, sy, w, h) with its top-left corner at (x, y) by clipping
	 * the whole image to it, then restores the clip kept in clipX, clipY, clipWidth and
	 * clipHeight. A rectangle past the image's edge draws nothing there.
	 */
	void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h) {
		g.clipRect(x, y, w, h);
		g.drawImage(img, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Draws value with a digit strip of ten equal cells so that it ends at rightX, and returns the
	 * x of its first digit.
	 */
	int drawNumberRight(Graphics g, Image digits, int value, int rightX, int y) {
		String text = String.valueOf(value);
		int w = digits.getWidth() / 10;
		int x = rightX - text.length() * w;
		drawNumberLeft(g, digits, value, x, y);
		return x;
	}

	/**
	 * Draws value starting at leftX and returns the x just after its last digit.
	 */
	int drawNumberLeft(Graphics g, Image digits, int value, int leftX, int y) {
		String text = String.valueOf(value);
		int w = digits.getWidth() / 10;
		for (int i = 0; i < text.length(); i++) {
			drawRegion(g, digits, leftX, y, (text.charAt(i) - '0') * w, 0, w, digits.getHeight());
			leftX += w;
		}
		return leftX;
	}

	/**
	 * The 176-wide plate, centred, h pixels tall from y; its last 6 rows close the panel.
	 */
	void drawPlate(Graphics g, int y, int h) {
		int x = (screenWidth - 176) >> 1;
		drawRegion(g, plateImage, x, y, 0, 0, 176, h - 6);
		drawRegion(g, plateImage, x, y + h - 6, 0, plateImage.getHeight() - 6, 176, 6);
	}

	/**
	 * The 102-wide small plate, centred, h pixels tall from y.
	 */
	void drawSmallPlate(Graphics g, int y, int h) {
		int x = (screenWidth - 102) >> 1;
		drawRegion(g, smallPlateImage, x, y, 0, 0, 102, h - 6);
		drawRegion(g, smallPlateImage, x, y + h - 6, 0, smallPlateImage.getHeight() - 6, 102, 6);
	}

	void drawTitleBar(Graphics g, int x, int y, int w) {
		drawRegion(g, scoreBackImage, x, y, 0, 0, w, scoreBackImage.getHeight());
	}

	void clearScreen(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * The menu frame on a cleared screen: the plate behind the 176x220 layout and the fruit
	 * border over it.
	 */
	void paintMenuFrame(Graphics g) {
		clearScreen(g);
		drawPlate(g, originY, 220);
		drawImage(g, fruitImage, originX, originY, 20);
	}

	void drawMenuBackground(Graphics g, int left, int right, int mode) {
		paintMenuFrame(g);
		drawButtons(g, left, right, mode);
	}

	/**
	 * Soft-key icons from the 37x26 cells of keyIcon: cell left in the bottom-left corner and, in
	 * mode 1, cell right in the bottom-right corner.
	 */
	void drawButtons(Graphics g, int left, int right, int mode) {
		drawRegion(g, keyIcon, 2, screenHeight - 28, left * 37, 0, 37, 26);
		if (mode == 1) {
			drawRegion(g, keyIcon, screenWidth - 39, screenHeight - 28, right * 37, 0, 37, 26);
		}
	}

	/**
	 * Loads the two parallax layers of a world: the far pieces into farLayerImages and the near
	 * pieces into nearLayerImages. With reload false, pieces already loaded are kept.
	 */
	void loadBackgrounds(int world, boolean reload) {
		for (int i = 0; i < farLayerImages.length; i++) {
			if (i >= FAR_PIECE_COUNTS[world]) {
				farLayerImages[i] = null;
			} else if (reload || farLayerImages[i] == null) {
				farLayerImages[i] = loadImage("/bg_" + world + "_" + i + ".png");
			}
		}
		for (int i = 0; i < nearLayerImages.length; i++) {
			if (i >= NEAR_PIECE_COUNTS[world]) {
				nearLayerImages[i] = null;
			} else if (reload || nearLayerImages[i] == null) {
				nearLayerImages[i] = loadImage("/bgs_" + world + "_" + i + ".png");
			}
		}
	}

	/**
	 * Sky and ground in the world's two colours, then the far layer (427 wide, scrolled by
	 * farScrollX) and the near layer (570 wide, scrolled by nearScrollX), both standing on bottomY.
	 */
	void paintBackground(Graphics g, int world) {
		g.setColor(SKY_COLORS[world]);
		g.fillRect(0, 0, screenWidth, bottomY);
		g.setColor(GROUND_COLORS[world]);
		g.fillRect(0, bottomY, screenWidth, screenHeight - bottomY);
		for (int base = farScrollX; base < screenWidth; base += FAR_LAYER_WIDTH) {
			for (int i = 0; i < FAR_PIECE_INDEXES[world].length; i++) {
				Image piece = farLayerImages[FAR_PIECE_INDEXES[world][i]];
				if (piece != null) {
					g.drawImage(piece, base + FAR_PIECE_X[world][i],
							bottomY - FAR_LAYER_TOP + FAR_PIECE_Y[world][i], 20);
				}
			}
		}
		for (int base = nearScrollX; base < screenWidth; base += NEAR_LAYER_WIDTH) {
			for (int i = 0; i < NEAR_PIECE_INDEXES[world].length; i++) {
				Image piece = nearLayerImages[NEAR_PIECE_INDEXES[world][i]];
				if (piece != null) {
					g.drawImage(piece, base + NEAR_PIECE_X[world][i],
							bottomY - NEAR_LAYER_TOP + NEAR_PIECE_Y[world][i], 20);
				}
			}
		}
	}

	// ==================================================================
	// STATIC HELPERS
	// ==================================================================

	/**
	 * With little true the bytes are read least significant first, the order of the stage files
	 * and of the server's fields.
	 */
	static int readInt(byte[] b, int off, boolean little) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			value |= (b[off + (little ? i : 3 - i)] & 0xff) << (8 * i);
		}
		return value;
	}

	static void writeInt(byte[] b, int off, int value) {
		for (int i = 0; i < 4; i++) {
			b[off + i] = (byte) (value >> (8 * i));
		}
	}

	/**
	 * Four ASCII digits as a number; bytes that are not digits count as 0.
	 */
	static int readDigits4(byte[] b, int off) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int digit = b[off + i] - '0';
			value = value * 10 + (digit >= 0 && digit <= 9 ? digit : 0);
		}
		return value;
	}

	/**
	 * sin and cos of an angle in degrees, scaled so that 1024 is 1.
	 */
	static int sinDeg(int deg) {
		return (int) Math.floor(Math.sin(Math.toRadians(deg)) * 1024 + 0.5);
	}

	static int cosDeg(int deg) {
		return sinDeg(deg + 90);
	}

	/**
	 * The angle in degrees, 0 to 359, of the point (dx, dy) where dy grows downwards.
	 */
	static int angleOf(int dx, int dy) {
		int deg = (int) Math.floor(Math.toDegrees(Math.atan2(-dy, dx)) + 0.5);
		return deg < 0 ? deg + 360 : deg;
	}

	static int randomInt(int n) {
		return (random.nextInt() >>> 1) % n;
	}

	/**
	 * A whole number from a to b, both included.
	 */
	static int randomRange(int a, int b) {
		return a + randomInt(b - a + 1);
	}

	/**
	 * Whether the box (x1, y1, w1, h1) meets the box (x2, y2, w2, h2) shrunk by mx on its left
	 * and right and by my on its top and bottom; negative margins enlarge it.
	 */
	static boolean hitTest(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2, int mx, int my) {
		return x1 + w1 > x2 + mx && x1 < x2 + w2 - mx && y1 + h1 > y2 + my && y1 < y2 + h2 - my;
	}

	/**
	 * The middle of the part where [a, a + aLen) and [b, b + bLen) meet, or of the gap between
	 * them.
	 */
	static int overlapMiddle(int a, int aLen, int b, int bLen) {
		return (Math.max(a, b) + Math.min(a + aLen, b + bLen)) / 2;
	}
}
