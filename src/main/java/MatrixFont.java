/*
 * Draws text from a bitmap font stored as a .kdmf classpath resource, plotting one pixel at a time
 * through a MIDP Graphics. loadFont must run first, because it fills the glyph character list, the
 * advances, the line height and the packed bitmap array that every other method reads. To draw a
 * character, the code finds its glyph by its position in glyphCharacters and copies that glyph's
 * bytes into the shared currentGlyph buffer. It then plots the buffer's set bits. Widths come from
 * just two advances, one for characters below 127 and one for all others, so measuring and drawing
 * always move by the same amounts.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * getInstance creates the shared instance on its first call and returns that same instance
 * afterwards.
 */
public class MatrixFont {
    public static MatrixFont instance;
    private int size;
    private int charHeight;
    private int bytesPerRow;
    private int glyphCount;
    private String glyphCharacters = "";
    private int asciiAdvance;
    private int[] glyphMetrics;
    private int[] fontData;
    /**
     * A scratch buffer of bytesPerGlyph bytes. selectGlyph overwrites it for each character and
     * the draw methods read it.
     */
    private int[] currentGlyph;
    private int bytesPerGlyph;
    Random random = new Random();

    public static MatrixFont getInstance() {
        if (instance == null) {
            instance = new MatrixFont();
        }

        return instance;
    }

    public void loadFont(String name) {
        try {
            InputStream inputStream = this.getClass().getResourceAsStream("/" + name + ".kdmf");
            // Both streams read the same underlying bytes. DataInputStream does not buffer, so
            // mixing its readChar with inputStream.read keeps the file order.
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            // Header: glyph rows, bytes per row, then a 16-bit count of characters
            this.charHeight = inputStream.read();
            this.bytesPerRow = inputStream.read();
            this.bytesPerGlyph = this.charHeight * this.bytesPerRow;
            this.currentGlyph = new int[this.bytesPerGlyph];
            int highByte = inputStream.read();
            int lowByte = inputStream.read();
            // For example, bytes 1 and 44 give a count of 300.
            this.glyphCount = (highByte << 8) + lowByte;
            // With 12 rows of 2 bytes and 300 glyphs, bytesPerGlyph is 24 and size is 7200.
            this.size = this.glyphCount * this.charHeight * this.bytesPerRow;
            this.glyphCharacters = "";

            for (int i = 0; i < this.glyphCount; ++i) {
                // Two bytes per character, read big-endian. The character's position in
                // glyphCharacters is its glyph index.
                char ch = dataInputStream.readChar();
                this.glyphCharacters = this.glyphCharacters + ch;
            }

            // Advance for characters below 127. glyphMetrics[0] is the advance for all others, and
            // glyphMetrics[1] is the line height.
            this.asciiAdvance = inputStream.read();
            this.glyphMetrics = new int[2];

            for (int i = 0; i < 2; ++i) {
                this.glyphMetrics[i] = inputStream.read();
            }

            this.fontData = new int[this.size];

            for (int i = 0; i < this.size; ++i) {
                this.fontData[i] = inputStream.read();
            }
            System.out.println("load MatrixFontData Success!");
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void drawString(Graphics g, String string, int x, int y, int anchor) {
        int length = string.length();
        int offset = 0;
        int width = this.stringWidth(string);
        // The anchor bits follow MIDP Graphics. 8 (RIGHT) and 32 (BOTTOM) shift the start by the
        // full width or the full line height. 1 (HCENTER) and 2 (VCENTER) shift it by half. 64
        // (BASELINE) is treated like VCENTER. For example, a 40-pixel string drawn with HCENTER at
        // x 100 starts at 80.
        if ((anchor & 8) != 0) {
            x -= width;
        }

        if ((anchor & 32) != 0) {
            y -= this.getLineHeight();
        }

        if ((anchor & 1) != 0) {
            x -= width >> 1;
        }

        if ((anchor & 2) != 0 || (anchor & 64) != 0) {
            y -= this.getLineHeight() >> 1;
        }

        for (int i = 0; i < length; ++i) {
            char ch = string.charAt(i);
            // This fills currentGlyph, which drawGlyph then reads, so these two calls must stay in
            // this order.
            this.selectGlyph(ch);
            if (ch < 127) {
                this.drawGlyph(g, x + offset, y, anchor);
                offset += this.asciiAdvance;
            } else {
                this.drawGlyph(g, x + offset, y, anchor);
                offset += this.glyphMetrics[0];
            }
        }

    }

    // Each glyph row is bytesPerRow bytes, one bit per pixel, most significant bit first
    private void drawGlyph(Graphics g, int x, int y, int anchor) {
        for (int row = 0; row < this.charHeight; ++row) {
            int rowStart = row * this.bytesPerRow;

            for (int col = 0; col < this.bytesPerRow; ++col) {
                int colX = col * 8;

                for (int bit = 0; bit < 8; ++bit) {
                    // Because >> binds tighter than &, the mask is 128 >> bit, so bit 0 tests 128
                    // (the leftmost pixel) and bit 7 tests 1. With bytesPerRow 2, each row is 16
                    // pixels wide.
                    if ((this.currentGlyph[rowStart + col] & 128 >> bit) != 0) {
                        // A line from a point to itself plots a single pixel in the current
                        // colour.
                        g.drawLine(x + colX + bit, y + row, x + colX + bit, y + row);
                    }
                }
            }
        }

    }

    // Unknown characters fall back to the last glyph in the font
    private void selectGlyph(char character) {
        // If a character appears more than once in glyphCharacters, indexOf returns the first, so
        // only that glyph is ever used.
        int index = this.glyphCharacters.indexOf(character);
        if (index == -1) {
            // Copies the glyph at index glyphCount - 1.
            System.arraycopy(this.fontData, (this.glyphCount - 1) * this.bytesPerGlyph, this.currentGlyph, 0, this.bytesPerGlyph);
        } else {
            System.arraycopy(this.fontData, index * this.bytesPerGlyph, this.currentGlyph, 0, this.bytesPerGlyph);
        }

    }

    /**
     * This sums the same advances that drawString moves by, so a right or centred anchor lines up
     * with the drawn text. For example, "Ab" with asciiAdvance 6 is 12 wide.
     */
    public int stringWidth(String string) {
        int length = string.length();
        int width = 0;

        for (int i = 0; i < length; ++i) {
            if (string.charAt(i) < 127) {
                width += this.asciiAdvance;
            } else {
                width += this.glyphMetrics[0];
            }
        }

        return width;
    }

    /**
     * Counts the characters from start up to but not including end, so start equal to end gives 0.
     */
    public int rangeWidth(String text, int start, int end) {
        int width = 0;
        for (int i = start; i < end; ++i) {
            char ch = text.charAt(i);
            if (ch < 127) {
                width += asciiAdvance;
            } else {
                width += glyphMetrics[0];
            }
        }
        return width;
    }

    public int charWidth(char ch) {
        if (ch < 127) {
            return asciiAdvance;
        }
        return glyphMetrics[0];
    }

    /**
     * Measures length characters from offset. A null array gives 0.
     */
    public int charsWidth(char[] chars, int offset, int length) {
        if (chars == null) {
            return 0;
        }
        // Only offset is checked. It may equal chars.length, which with length 0 gives 0.
        if (offset < 0 || offset > chars.length) {
            throw new IllegalArgumentException();
        }
        int width = 0;
        for (int i = offset; i < offset + length; ++i) {
            char ch = chars[i];
            if (ch < 127) {
                width += asciiAdvance;
            } else {
                width += glyphMetrics[0];
            }
        }
        return width;
    }

    /**
     * glyphMetrics is null until loadFont has run, so calling this first throws
     * NullPointerException.
     */
    public int getLineHeight() {
        return this.glyphMetrics[1];
    }

    public void drawStringColored(Graphics g, String string, int x, int y, int anchor, int colorMode) {
        int length = string.length();
        int offset = 0;
        int width = this.stringWidth(string);
        if ((anchor & 8) != 0) {
            x -= width;
        }

        if ((anchor & 32) != 0) {
            y -= this.getLineHeight();
        }

        if ((anchor & 1) != 0) {
            x -= width >> 1;
        }

        if ((anchor & 2) != 0 || (anchor & 64) != 0) {
            y -= this.getLineHeight() >> 1;
        }

        for (int i = 0; i < length; ++i) {
            char ch = string.charAt(i);
            this.selectGlyph(ch);
            if (ch < 127) {
                this.drawGlyphColored(g, x + offset, y, anchor, colorMode);
                offset += this.asciiAdvance;
            } else {
                this.drawGlyphColored(g, x + offset, y, anchor, colorMode);
                offset += this.glyphMetrics[0];
            }
        }

    }

    // colorMode 0 shades each row as a gradient, colorMode 1 picks a random color per pixel
    private void drawGlyphColored(Graphics g, int x, int y, int anchor, int colorMode) {
        for (int row = 0; row < this.charHeight; ++row) {
            int rowStart = row * this.bytesPerRow;
            if (colorMode == 0) {
                // Red rises by 30 per row from 28 and blue rises by 30 per row from 70, each
                // capped at 255, while green stays 20. Row 0 is (28, 20, 70) and row 6 is (208,
                // 20, 250). From row 7 on, blue stays at 255.
                g.setColor(28 + row * 30 > 255 ? 255 : 28 + row * 30, 20, 70 + row * 30 > 255 ? 255 : 70 + row * 30);
            }

            for (int col = 0; col < this.bytesPerRow; ++col) {
                int colX = col * 8;

                for (int bit = 0; bit < 8; ++bit) {
                    if ((this.currentGlyph[rowStart + col] & 128 >> bit) != 0) {
                        if (colorMode == 1) {
                            // nextInt() >>> 1 clears the sign bit, then the masks keep red in 0 to
                            // 127 and green in 0 to 255. The & 64 leaves blue at either 0 or 64.
                            // Any colorMode other than 0 or 1 draws in whatever colour g already
                            // has.
                            g.setColor(this.random.nextInt() >>> 1 & 127, this.random.nextInt() >>> 1 & 255, this.random.nextInt() >>> 1 & 64);
                        }

                        g.drawLine(x + colX + bit, y + row, x + colX + bit, y + row);
                    }
                }
            }
        }

    }
}
