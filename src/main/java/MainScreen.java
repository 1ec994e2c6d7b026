/*
 * Loads the shared UI images and places one enemy of each kind across the middle of the screen. A
 * thread then asks for a repaint roughly every 100 ms, and each paint clears the background and
 * lets every enemy think, move and draw, so the tick rate follows the paint rate. The Debug
 * command builds a text report of every enemy's kind, action and position and hands it to a
 * separate screen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The enemies wander on this screen. Each paint is one tick.
 */
public final class MainScreen extends Canvas implements Runnable, CommandListener
{
    // the UI images the actors draw
    private static final int[] UI_IMAGES = {2, 3, 4, 7, 16};
    /**
     * One enemy is built per entry, so the length of this array sets how many enemies wander.
     */
    private static final int[] KINDS = {34, 40, 49};
    Enemy[] enemies = new Enemy[KINDS.length];
    private Command debugCommand = new Command("Debug", Command.SCREEN, 0);
    private DebugScreen debugScreen = new DebugScreen();

    public MainScreen()
    {
        // Index 16 is the largest in UI_IMAGES, so 17 slots leave room for it; the other slots
        // stay null.
        GameUtil.uiImages = new Image[17];
        try
        {
            for(int i = 0; i < UI_IMAGES.length; i++)
                GameUtil.uiImages[UI_IMAGES[i]] = Image.createImage((new StringBuffer()).append("/u/").append(UI_IMAGES[i]).append(".png").toString());
        } catch(IOException exception)
        {
            // A missing image stops construction, so no enemy is built with art absent.
            throw new RuntimeException(exception.toString());
        }
        for(int i = 0; i < enemies.length; i++)
        {
            enemies[i] = new Enemy();
            // Enemies are spaced evenly across the width: with three enemies and a width of 240
            // they start at x 60, 120 and 180, all at half height.
            enemies[i].init("enemy.dat", 0, getWidth() * (i + 1) / (enemies.length + 1), getHeight() / 2, KINDS[i], 1);
        }
        addCommand(debugCommand);
        setCommandListener(this);
    }

    protected final void paint(Graphics g)
    {
        g.setColor(0x306030);
        g.fillRect(0, 0, getWidth(), getHeight());
        for(int i = 0; i < enemies.length; i++)
        {
            // Each enemy gets no map and the screen centre as its target point.
            enemies[i].think(null, getWidth() / 2, getHeight() / 2);
            enemies[i].move(null);
            enemies[i].draw(g);
        }
    }

    public final void run()
    {
        while(true)
        {
            repaint();
            // Waits for the paint to finish, so ticks never queue up behind a slow frame.
            serviceRepaints();
            try
            {
                Thread.sleep(100);
            } catch(InterruptedException exception)
            {
                // An interrupt ends the loop, and with it the ticks.
                return;
            }
        }
    }

    // The one command opens the debug screen, one line per enemy.
    public final void commandAction(Command command, Displayable displayable)
    {
        // Lines end in a newline, so the report holds exactly one line per enemy.
        StringBuffer info = new StringBuffer();
        for(int i = 0; i < enemies.length; i++)
            info.append("kind ").append(enemies[i].kind).append(", action ").append(enemies[i].action).append(", at ").append(enemies[i].posX).append(',').append(enemies[i].posY).append('\n');
        debugScreen.show(info.toString());
    }
}
