/*
 * Starts the game and keeps the running instance in the static midlet field for other code to
 * reach. The first startApp builds the main screen, starts its thread and shows it; a later
 * startApp, after a pause, only shows it again.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet
{
    public static GameMIDlet midlet;
    public Displayable mainScreen;

    public GameMIDlet()
    {
        midlet = this;
    }

    protected final void startApp()
    {
        if(mainScreen == null)
        {
            MainScreen screen = new MainScreen();
            mainScreen = screen;
            new Thread(screen).start();
        }
        Display.getDisplay(this).setCurrent(mainScreen);
    }

    protected final void pauseApp()
    {
    }

    protected final void destroyApp(boolean unconditional)
    {
    }
}
