import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once in MicroEmulator without a display, with the test's own class loader, and
 * reads back what the game drew.
 */
final class Host
{
    // the flat colours of the shipped art
    static final int ENEMY = 0xc82828;
    static final int YUN = 0xf0dc28;
    static final int EMOTE = 0x78c8fa;

    /**
     * Synchronized so tests starting at once launch the emulator only once.
     */
    static synchronized GameMIDlet start()
    {
        if(GameMIDlet.midlet == null)
        {
            // The system class loader makes the game's statics, such as GameMIDlet.midlet, the
            // same ones the tests read.
            Headless.main(new String[] {"--usesystemclassloader", "GameMIDlet"});
            // the host shows the main screen after startApp returns
            leave(null);
        }
        return GameMIDlet.midlet;
    }

    static Enemy enemy(int kind, int x, int y)
    {
        start();
        Enemy enemy = new Enemy();
        enemy.init("enemy.dat", 0, x, y, kind, 1);
        return enemy;
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess(start()).getDisplayAccess();
    }

    /** Waits up to 5 s for the host to show another screen than this one, and returns the one shown. */
    static Displayable leave(Displayable shown)
    {
        DisplayAccess display = display();
        try
        {
            // At most 100 waits of 50 ms; if nothing changes, the unchanged screen comes back.
            for(int wait = 0; wait < 100 && display.getCurrent() == shown; wait++)
                Thread.sleep(50);
        } catch(InterruptedException exception)
        {
            throw new RuntimeException(exception);
        }
        return display.getCurrent();
    }

    static Image image()
    {
        start();
        return Image.createImage(100, 100);
    }

    // one tick of the actor's drawing
    static Image draw(Actor actor)
    {
        Image image = image();
        actor.draw(image.getGraphics());
        return image;
    }

    /** The smallest box {x, y, w, h} holding every pixel of the colour, or null when there is none. */
    static int[] box(Image image, int colour)
    {
        int w = image.getWidth();
        int[] pixels = new int[w * image.getHeight()];
        image.getRGB(pixels, 0, w, 0, 0, w, image.getHeight());
        // left starts at w and top at the largest int, so the first match sets both; right stays
        // -1 when nothing matches.
        int left = w, top = Integer.MAX_VALUE, right = -1, bottom = -1;
        for(int i = 0; i < pixels.length; i++)
            if((pixels[i] & 0xffffff) == colour)
            {
                left = Math.min(left, i % w);
                right = Math.max(right, i % w);
                top = Math.min(top, i / w);
                // Pixels come row by row, so each match's row is the largest yet.
                bottom = i / w;
            }
        // Matches at (3, 4) and (5, 6) alone give {3, 4, 3, 3}.
        return right < 0 ? null : new int[] {left, top, right - left + 1, bottom - top + 1};
    }
}
