import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Bitmap font loaded from a ".kdmf" resource and drawn pixel by pixel.
 */
public class MatrixFont {
    public static MatrixFont instance;
    private int size;
    private int charHeight;
    private int charWidth;
    private int fontLength;
    private String strEffect = "";
    private int charWidthLength;
    private int[] strSize;
    private int[] fontData;
    private int[] tempFont;
    private int fontLen;
    Random random = new Random();

    public static MatrixFont getInstance() {
        if (instance == null) {
            instance = new MatrixFont();
        }

        return instance;
    }

    /**
     * Expects "name" without the slash or extension; for example "font" loads "/font.kdmf".
     */
    public void loadFont(String name) {
        try {
            InputStream inputStream = this.getClass().getResourceAsStream("/" + name + ".kdmf");
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            // Header: glyph rows, bytes per row, then a 16-bit count of characters
            this.charHeight = inputStream.read();
            this.charWidth = inputStream.read();
            this.fontLen = this.charHeight * this.charWidth;
            this.tempFont = new int[this.fontLen];
            int highByte = inputStream.read();
            int lowByte = inputStream.read();
            this.fontLength = (highByte << 8) + lowByte;
            // This is the total bytes of glyph bitmaps. For example, 12 rows times 2 bytes times
            // 100 characters gives 2400.
            this.size = this.fontLength * this.charHeight * this.charWidth;
            this.strEffect = "";

            for (int i = 0; i < this.fontLength; ++i) {
                // Two bytes per character, read big-endian. The character's position in strEffect
                // is its glyph index.
                char ch = dataInputStream.readChar();
                this.strEffect = this.strEffect + ch;
            }

            // Advance for characters below 127. strSize[0] is the advance for all others, and
            // strSize[1] is the line height.
            this.charWidthLength = inputStream.read();
            this.strSize = new int[2];

            for (int i = 0; i < 2; ++i) {
                this.strSize[i] = inputStream.read();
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
        // The flags follow the Graphics anchors: 8 RIGHT, 32 BOTTOM, 1 HCENTER, 2 VCENTER and 64
        // BASELINE. BASELINE is handled like VCENTER.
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
            // This fills tempFont, which drawGlyph then reads, so these two calls must stay in
            // this order.
            this.selectGlyph(ch);
            if (ch < 127) {
                this.drawGlyph(g, x + offset, y, anchor);
                offset += this.charWidthLength;
            } else {
                this.drawGlyph(g, x + offset, y, anchor);
                offset += this.strSize[0];
            }
        }

    }

    // Each glyph row is charWidth bytes, one bit per pixel, most significant bit first
    private void drawGlyph(Graphics g, int x, int y, int anchor) {
        for (int row = 0; row < this.charHeight; ++row) {
            int rowStart = row * this.charWidth;

            for (int col = 0; col < this.charWidth; ++col) {
                int colX = col * 8;

                for (int bit = 0; bit < 8; ++bit) {
                    if ((this.tempFont[rowStart + col] & 128 >> bit) != 0) {
                        // A one-pixel line draws a single pixel.
                        g.drawLine(x + colX + bit, y + row, x + colX + bit, y + row);
                    }
                }
            }
        }

    }

    // Unknown characters fall back to the last glyph in the font
    private void selectGlyph(char character) {
        int index = this.strEffect.indexOf(character);
        if (index == -1) {
            // Copies the glyph at index fontLength - 1.
            System.arraycopy(this.fontData, (this.fontLength - 1) * this.fontLen, this.tempFont, 0, this.fontLen);
        } else {
            System.arraycopy(this.fontData, index * this.fontLen, this.tempFont, 0, this.fontLen);
        }

    }

    /**
     * Uses the same per-character advances as drawString, so alignment matches what is drawn.
     */
    public int stringWidth(String string) {
        int length = string.length();
        int width = 0;

        for (int i = 0; i < length; ++i) {
            if (string.charAt(i) < 127) {
                width += this.charWidthLength;
            } else {
                width += this.strSize[0];
            }
        }

        return width;
    }

    public int rangeWidth(String text, int start, int end) {
        int width = 0;
        for (int i = start; i < end; ++i) {
            char ch = text.charAt(i);
            if (ch < 127) {
                width += charWidthLength;
            } else {
                width += strSize[0];
            }
        }
        return width;
    }

    public int charWidth(char ch) {
        if (ch < 127) {
            return charWidthLength;
        }
        return strSize[0];
    }

    /**
     * Measures length characters from offset. A null array gives 0.
     */
    public int charsWidth(char[] chars, int offset, int length) {
        if (chars == null) {
            return 0;
        }
        int endIndex = chars.length;
        if (offset < 0 || offset > endIndex) {
            throw new IllegalArgumentException();
        }
        int width = 0;
        for (int i = offset; i < offset + length; ++i) {
            char ch = chars[i];
            if (ch < 127) {
                width += charWidthLength;
            } else {
                width += strSize[0];
            }
        }
        return width;
    }

    public int getLineHeight() {
        return this.strSize[1];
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
                offset += this.charWidthLength;
            } else {
                this.drawGlyphColored(g, x + offset, y, anchor, colorMode);
                offset += this.strSize[0];
            }
        }

    }

    // colorMode 0 shades each row as a gradient, colorMode 1 picks a random color per pixel
    private void drawGlyphColored(Graphics g, int x, int y, int anchor, int colorMode) {
        for (int row = 0; row < this.charHeight; ++row) {
            int rowStart = row * this.charWidth;
            if (colorMode == 0) {
                // The ramp is 30 per row, capped at 255. Row 0 gives (28,20,70), row 3 gives
                // (118,20,160), and blue reaches the cap at row 7.
                g.setColor(28 + row * 30 > 255 ? 255 : 28 + row * 30, 20, 70 + row * 30 > 255 ? 255 : 70 + row * 30);
            }

            for (int col = 0; col < this.charWidth; ++col) {
                int colX = col * 8;

                for (int bit = 0; bit < 8; ++bit) {
                    if ((this.tempFont[rowStart + col] & 128 >> bit) != 0) {
                        if (colorMode == 1) {
                            // ">>> 1" keeps the value non-negative. The ranges are red 0 to 127,
                            // green 0 to 255, and blue either 0 or 64.
                            g.setColor(this.random.nextInt() >>> 1 & 127, this.random.nextInt() >>> 1 & 255, this.random.nextInt() >>> 1 & 64);
                        }

                        g.drawLine(x + colX + bit, y + row, x + colX + bit, y + row);
                    }
                }
            }
        }

    }
}
