/*
 * Draws and measures text with the shared MatrixFont after the host has started. draw renders into
 * an off-screen image so that pixel arrays from different anchors or characters can be compared
 * directly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MatrixFont as loaded from font.kdmf: the two advances, the anchors and the fallback glyph.
 */
public class FontTest {
	static MatrixFont font;

	@BeforeClass
	public static void start() throws Exception {
		GameRun.start();
		font = MatrixFont.getInstance();
	}

	/**
	 * White text on black at x 30, y 2 leaves room on both sides for left and right anchors; the
	 * pixels come back row by row, index y × 60 + x.
	 */
	static int[] draw(String text, int anchor) {
		Image image = Image.createImage(60, 20);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 60, 20);
		g.setColor(0xFFFFFF);
		font.drawString(g, text, 30, 2, anchor);
		int[] pixels = new int[60 * 20];
		image.getRGB(pixels, 0, 60, 0, 0, 60, 20);
		return pixels;
	}

	@Test
	public void asciiAndOtherCharactersHaveTheirOwnAdvance() {
		int ascii = font.charWidth('a');
		int other = font.charWidth('\u1eaf');
		assertEquals(3 * ascii, font.stringWidth("abc"));
		assertEquals(2 * ascii + other, font.stringWidth("a\u1eafb"));
		// The range 1 to 4 skips the leading x and covers the same three characters as the line
		// above.
		assertEquals(font.stringWidth("a\u1eafb"), font.rangeWidth("xa\u1eafb", 1, 4));
		// charsWidth measures length characters from offset.
		assertEquals(ascii, font.charsWidth("abc".toCharArray(), 0, 1));
	}

	@Test
	public void rightAnchorEndsWhereLeftAnchorStarts() {
		int[] left = draw("ab", Graphics.LEFT | Graphics.TOP);
		int[] right = draw("ab", Graphics.RIGHT | Graphics.TOP);
		int shift = font.stringWidth("ab");
		for (int y = 0; y < 20; y++) {
			// A right anchor moves the text left by its width, so right pixel x must equal left
			// pixel x + shift; the bound keeps x + shift inside the row.
			for (int x = 0; x + shift < 60; x++) {
				assertEquals(left[y * 60 + x + shift], right[y * 60 + x]);
			}
		}
		// Without this, two blank images would pass the loop.
		assertFalse(Arrays.equals(left, right));
	}

	@Test
	public void anUnknownCharacterIsDrawnWithTheLastGlyph() {
		// Anchor 20 is TOP | LEFT.
		int[] unknown = draw("\u4e00", 20);
		int[] fallback = draw("\ufffd", 20);
		assertArrayEquals(fallback, unknown);
		// Shows the fallback differs from a real glyph, so the equality above is not trivial.
		assertFalse(Arrays.equals(fallback, draw("\u1eaf", 20)));
	}
}
