/*
 * Draws text with bitmap fonts. load stores the game and caches four glyph sheets through it,
 * loading each only once. drawChar uses those sheets to render one ASCII character or precomposed
 * Hangul syllable and returns its advance width, so load must run before it. release drops the
 * sheets so a later load fetches them again. drawString and drawRepeatedString pass their work to
 * MatrixFont instead.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class HangulFont {

	// ==================================================================
	// FIELD DECLARATIONS
	// ==================================================================

	static Image leadImage;
	static Image vowelImage;
	static Image tailImage;
	static Image eFontImage;
	static GameMain game;

	// ==================================================================
	// PUBLIC CLASS METHODS
	// ==================================================================

	static void load(GameMain gameMain) {
		game = gameMain;

		if (leadImage == null) {
			leadImage = game.loadImage("/kfont_1.png");
		}

		if (vowelImage == null) {
			vowelImage = game.loadImage("/kfont_2.png");
		}

		if (tailImage == null) {
			tailImage = game.loadImage("/kfont_3.png");
		}

		if (eFontImage == null) {
			eFontImage = game.loadImage("/EFont.png");
		}
	}

	public static void drawString(Graphics graphics, String text, int x, int y) {
		MatrixFont.getInstance().drawString(graphics, text, x, y, 0);
	}

	static void drawRepeatedString(Graphics graphics, String text, int start,
			int count, int x, int y) {

		// Draws count characters starting at index start, one at a time, advancing x by each
		// character's MatrixFont width. start + count must not exceed the text length, or
		// substring throws.
		for (int i = start; i < start + count; i++) {
			MatrixFont.getInstance().drawString(graphics, text.substring(i, i + 1), x, y, 0);
			x += MatrixFont.getInstance().charWidth(text.charAt(i));
		}
	}

	static int drawChar(Graphics graphics, char ch, int x, int y) {
		int leadRow = 0;

		// Each sheet row holds 32 glyphs, 6 by 11 pixels, and the row is picked by the character's
		// block of 32. For example, 'A' (65) is row 1 at source x (65 - 64) * 6 = 6.
		if (' ' <= ch && ch < '\u0080') {
			if (' ' <= ch && ch < '@') {
				game.drawRegion(graphics, eFontImage, x, y, (ch - 32) * 6, 0, 6, 11);
			} else if ('@' <= ch && ch < '`') {
				game.drawRegion(graphics, eFontImage, x, y, (ch - 64) * 6, 11, 6, 11);
			} else if ('`' <= ch && ch < '\u0080') {
				game.drawRegion(graphics, eFontImage, x, y, (ch - 96) * 6, 22, 6, 11);
			}

			return 6;
		} else if ('\uac00' <= ch && ch <= '\ud7a3') {
			// Split the syllable into lead consonant, vowel and tail consonant
			int syllable = ch - 44032;
			// Standard Unicode Hangul decomposition: 588 is 21 vowels times 28 tails. For example,
			// U+AC01 gives syllable 1, so lead 0, vowel 0 and tail 0. A tail of -1 means no final
			// consonant.
			int lead = syllable / 588;
			int vowel = syllable / 28 % 21;
			int tail = syllable % 28 - 1;
			int vowelRow;

			// The vowel glyph variant is row 0 without a tail. With a tail it is row 2 when the
			// lead is 5 or 16, and row 1 otherwise.
			if (tail >= 0) {
				if (lead == 5 || lead == 16) {
					vowelRow = 2;
				} else {
					vowelRow = 1;
				}
			} else {
				vowelRow = 0;
			}

			// The lead glyph variant is chosen by vowel group. Vowels not listed keep row 0.
			if (vowel == 1 || vowel == 3 || vowel == 5 || vowel == 7) {
				leadRow = 1;
			} else if (vowel == 8 || vowel == 12 || vowel == 13 || vowel == 17
					|| vowel == 18) {
				leadRow = 2;
			} else if (vowel == 9 || vowel == 11 || vowel == 14 || vowel == 16) {
				leadRow = 3;
			} else if (vowel == 10 || vowel == 15) {
				leadRow = 4;
			}

			// The parts overlay in one cell. The lead is 8x6 at the top, the vowel is 8x8 one
			// pixel lower, and any tail is 7x5 at (x+1, y+7).
			game.drawRegion(graphics, leadImage, x, y, lead * 8, leadRow * 6, 8, 6);
			game.drawRegion(graphics, vowelImage, x, y + 1, vowel * 8, vowelRow * 8, 8, 8);

			if (tail >= 0) {
				game.drawRegion(graphics, tailImage, x + 1, y + 7, tail * 7, 0, 7, 5);
			}

			return 9;
		} else {
			// Characters outside both ranges draw nothing and advance by 0.
			return 0;
		}
	}

	static void release() {
		leadImage = null;
		vowelImage = null;
		tailImage = null;
		eFontImage = null;
	}

}
