/*
 * Drives the opening sequence and a separate exit dialog. While frame is below 40, renderFrame
 * draws the title and two character images, and nothing in the file advances frame then. A soft
 * key sets the game volume, replaces the character images with background, digit and animation
 * images, and sets frame to 40. After that, each renderFrame call increments frame through timed
 * phases, then shows closing text, stops music and sets game.sceneState to 2. The exit dialog
 * needs loadButtonImages before drawExitDialog, and handleKey moves it between its two states.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

class SplashScreen {
	// ==================================================================
	// FIELD DECLARATIONS
	// ==================================================================

	GameMain game;
	Image titleImage;
	/**
	 * centerX and centerY are literal halves of these sizes, not derived from them, so a size
	 * change needs all four updated.
	 */
	int screenWidth = 240;
	int screenHeight = 320;
	public int frame = 0;
	boolean visible = true;
	boolean active = true;
	Player player;
	int centerX = 120;
	int centerY = 160;
	Image background;
	Image[] digitImages;
	Image[] animImages;
	Image[] characterImages = new Image[2];
	/**
	 * The three counters start one apart, so the three slots show different animation images while
	 * each cycles mod 3.
	 */
	int leftFrame = 0;
	int midFrame = 1;
	int rightFrame = 2;
	String[] messages = { "X\u00e1c nh\u1eadn thoa\u0301t", "http://modsite.example" };

	static final int STATE_CONFIRM = 0;
	static final int STATE_EXIT = 1;

	/**
	 * Starts at 0, which is STATE_CONFIRM.
	 */
	int state;
	Image exitImage;
	Image[] buttonImages;
	int buttonIndex = 0;
	int loadStep;

	// ==================================================================
	// CONSTRUCTORS
	// ==================================================================

	public SplashScreen(GameMain game) {
		this.game = game;
	}

	// ==================================================================
	// PUBLIC GAME-STATE METHODS
	// ==================================================================

	// Left soft key (-6) starts with music, right soft key (-7) without.
	void handleSoftKey(int keyCode) {
		// active is cleared by the first renderFrame once frame reaches 40, so later soft keys are
		// ignored.
		if (active) {

			if (keyCode == -6) {
				// volume is 4 when the player chose music and 0 when they did not.
				game.volume = 4;
				startMusic();
				releaseCharacterImages();
				loadBackgroundImages();
				// The next renderFrame takes the else branch and increments frame to 41 before
				// checking phases.
				frame = 40;

			} else if (keyCode == -7) {
				game.volume = 0;	
				releaseCharacterImages();
				loadBackgroundImages();

				frame = 40;
			}
		}
	}

	public void renderFrame(Graphics graphics) {
		if (frame < 40) {
			drawTitle(graphics);
			drawCharacters(graphics);
		} else {
			active = false;
			frame++;

			graphics.drawImage(this.background, this.centerX, this.centerY,
					(Graphics.VCENTER | Graphics.HCENTER));

			// Phases by frame: 41–54 shows digit images 0, 1, 2, then 55–74 the cycling animation,
			// then 75–94 digits 3, 0, 3, then 95 onward the closing text.
			if (frame < 55) {
				graphics.drawImage(this.digitImages[0], this.centerX
						- this.digitImages[0].getWidth() - 2, this.centerY + 12,
						(Graphics.VCENTER | Graphics.HCENTER));
				graphics.drawImage(this.digitImages[1], this.centerX + 2,
						this.centerY + 12, (Graphics.VCENTER | Graphics.HCENTER));
				graphics.drawImage(this.digitImages[2], this.centerX
						+ this.digitImages[2].getWidth() + 6, this.centerY + 12,
						(Graphics.VCENTER | Graphics.HCENTER));
			} else if (frame < 75) {
				graphics.drawImage(this.animImages[this.leftFrame], this.centerX
						- this.animImages[0].getWidth() - 2, this.centerY + 12,
						(Graphics.VCENTER | Graphics.HCENTER));
				graphics.drawImage(this.animImages[this.midFrame], this.centerX
						+ 2, this.centerY + 12, (Graphics.VCENTER | Graphics.HCENTER));
				graphics.drawImage(this.animImages[this.rightFrame], this.centerX
						+ this.animImages[0].getWidth() + 6, this.centerY + 12,
						(Graphics.VCENTER | Graphics.HCENTER));
				leftFrame = (leftFrame + 1) % 3;

				if (leftFrame == 0) {
					leftFrame = 0;
				}

				midFrame = (midFrame + 1) % 3;

				if (midFrame == 0) {
					midFrame = 0;
				}

				rightFrame = (rightFrame + 1) % 3;

				if (rightFrame == 0) {
					rightFrame = 0;
				}
			} else if (frame < 95) {
				graphics.drawImage(this.digitImages[3], this.centerX
						- this.digitImages[3].getWidth() - 3, this.centerY + 12,
						(Graphics.VCENTER | Graphics.HCENTER));
				graphics.drawImage(this.digitImages[0], this.centerX + 2,
						this.centerY + 12, (Graphics.VCENTER | Graphics.HCENTER));
				graphics.drawImage(this.digitImages[3], this.centerX
						+ this.digitImages[3].getWidth() + 7, this.centerY + 12,
						(Graphics.VCENTER | Graphics.HCENTER));
			} else if (frame >= 95) {
				// This branch repeats on every later call. stopMusic does nothing once player is
				// null, and sceneState is simply set to 2 again.
				graphics.setColor(0x000000);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.setColor(0xFFFFFF);
				// Anchor 65 is HCENTER (1) | BASELINE (64).
				MatrixFont.getInstance().drawString(graphics,
						"Ta\u0309i.vh by modsite.example ", this.centerX, this.centerY,
						65);
				stopMusic();
				this.game.sceneState = 2;
			}
		}
	}

	// ==================================================================
	// PUBLIC INSTANCE METHODS
	// ==================================================================

	public void drawCharacters(Graphics graphics) {
		// The images are centered horizontally by half their width, with tops at 55 and 100 pixels
		// above the bottom. Both images must be loaded or drawImage throws.
		graphics.drawImage(characterImages[0], centerX
				- characterImages[0].getWidth() / 2, screenHeight - 55,
				Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(characterImages[1], centerX
				- characterImages[1].getWidth() / 2, screenHeight - 100,
				Graphics.TOP | Graphics.LEFT);
	}

	public void loadCharacterImages() {
		try {
			if (titleImage == null) {
				titleImage = Image.createImage("/title.png");
			}

			// Load Character Images
			if (characterImages[0] == null) {
				for (int i = 0; i < 2; i++) {
					characterImages[i] = loadImage("s" + i);
				}
			}
		} catch (Exception e) {
		}
	}

	public void releaseCharacterImages() {
		characterImages = null;
	}

	public Image loadImage(String string) {
		try {
			// On failure it logs and returns null, and callers store that null.
			return Image.createImage(new StringBuffer().append("/img/logo/")
					.append(string).append(".png").toString());
		} catch (Exception exception) {
			System.out.println(new StringBuffer().append("load_Image:")
					.append(string).append(" don't exist!").toString());
			return null;
		}
	}

	public void drawExitDialog(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		switch (state) {
		case STATE_CONFIRM:
			graphics.setColor(0xFFFFFF);
			// Anchor 17 is HCENTER | TOP.
			MatrixFont.getInstance().drawString(graphics,
					"X\u00e1c nh\u1eadn thoa\u0301t", screenWidth / 2, screenHeight / 2 - 10,
					17);

			// Anchor 36 is BOTTOM | LEFT and anchor 40 is BOTTOM | RIGHT, pinning the buttons to
			// the lower corners.
			graphics.drawImage(buttonImages[0], 0, screenHeight, 36);
			graphics.drawImage(buttonImages[1], screenWidth, screenHeight, 40);
			break;
		case STATE_EXIT:
			// Anchor 3 is HCENTER | VCENTER.
			graphics.drawImage(exitImage, screenWidth / 2, screenHeight / 2, 3);
			graphics.drawImage(buttonImages[3], 0, screenHeight, 36);
			graphics.drawImage(buttonImages[2], screenWidth, screenHeight, 40);
			break;
		}
	}

	public void handleKey(int keycode) {
		switch (keycode) {
		// Right soft key: in the confirm state it moves to the exit state, and in the exit state
		// it ends the MIDlet.
		case -7:
			switch (state) {
			case STATE_CONFIRM:
				state = STATE_EXIT;
				return;
			case STATE_EXIT:
				game.app.notifyDestroyed();
				return;
			default:
				return;
			}
		// Left soft key: in the confirm state it returns to the game with menuState 10 and
		// sceneState 0 and drops the button images. In the exit state it only turns music off.
		case -6:
			switch (state) {
			case STATE_CONFIRM:
				this.game.menuState = 10;
				this.game.sceneState = 0;
				releaseButtonImages();
				return;
			case STATE_EXIT:
				game.app.game.musicEnabled = false;
				return;
			default:
				return;
			}
		}

	}

	public void loadButtonImages() {
		if (exitImage == null) {
			exitImage = loadImage("exit");
		}

		if (buttonImages == null) {
			buttonImages = new Image[4];

			for (int index = 0; index < 4; index++) {
				buttonImages[index] = loadImage("0" + index);
			}
		}
	}

	public void releaseButtonImages() {
		exitImage = null;
		buttonImages = null;
	}

	public void loadBackgroundImages() {
		try {
			// Loads from /img/logo/ the background, digit images 0–4 and animation images 5–7.
			background = loadImage("bg");
			digitImages = new Image[5];

			for (int i = 0; i < digitImages.length; i++) {
				digitImages[i] = loadImage("" + i);
			}

			animImages = new Image[3];

			for (int i = 0; i < animImages.length; i++) {
				animImages[i] = loadImage("" + (i + 5));
			}
		} catch (Exception e) {
		}

		loadStep = 0;
	}

	public void releaseBackgroundImages() {
		background = null;
		digitImages = null;
		animImages = null;
	}

	public void drawTitle(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		// Centered horizontally with its top at one eighth of the height. In MIDP, anchor 0 counts
		// as TOP | LEFT.
		graphics.drawImage(titleImage, (screenWidth - titleImage.getWidth()) / 2,
				screenHeight / 8, 0);
	}

	public void startMusic() {
		try {
			// The player is created and prefetched once and then reused on later calls. Any
			// failure just prints a message.
			if (player == null) {
				player = Manager.createPlayer(getClass().getResourceAsStream(
						"/img/26.mid"), "audio/midi");
				player.prefetch();
			}

			player.start();
		} catch (Exception exception) {
			System.out
					.println("G+.mid,C\u00e1c t\u1eadp tin \u00e2m thanh kh\u00f4ng nh\u1eadp kh\u1ea9u");
		}
	}

	public void stopMusic() {
		try {
			if (player != null) {
				player.stop();
				player.deallocate();
				player.close();
				// Clearing the reference after closing makes the next startMusic build a new
				// player.
				player = null;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

}
