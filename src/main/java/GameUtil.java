import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil
{
    // view offset, subtracted from every drawn position
    public static int cameraX;
    public static int cameraY;
    // UI images by index, loaded by the main screen
    public static Image[] uiImages;
    private static Random random = new Random();

    public static void drawRegion(Graphics g, Image image, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor)
    {
        g.drawRegion(image, srcX, srcY, w, h, transform, x, y, anchor);
    }

    /**
     * Draws text from a strip that holds the glyphs of chars in order, all of one width, with
     * spacing pixels between them. The text's bottom is at y; align 2 centres it on x, any other
     * value starts it there. Characters not in chars are skipped.
     */
    public static void drawText(Graphics g, Image glyphs, String chars, String text, int x, int y, int spacing, int align)
    {
        // Glyph width is the strip split evenly, so a 100-pixel strip of 10 chars gives 10-pixel
        // glyphs; chars must not be empty.
        int w = glyphs.getWidth() / chars.length();
        int h = glyphs.getHeight();
        // Three 10-pixel glyphs with spacing 2 span 3 * 12 - 2 = 34 pixels, so x moves left by 17.
        if(align == 2)
            x -= (text.length() * (w + spacing) - spacing) / 2;
        for(int i = 0; i < text.length(); i++)
        {
            int index = chars.indexOf(text.charAt(i));
            if(index >= 0)
                drawRegion(g, glyphs, index * w, 0, w, h, 0, x + i * (w + spacing), y - h, Graphics.LEFT | Graphics.TOP);
        }
    }

    // both ends included
    public static int randomInt(int min, int max)
    {
        // max must not be below min, or nextInt gets a bound below one and throws.
        return min + random.nextInt(max - min + 1);
    }

    public static InputStream openResource(Class cls, String path)
    {
        return cls.getResourceAsStream(path);
    }
}
