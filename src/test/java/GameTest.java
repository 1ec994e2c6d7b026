/*
 * Runs the whole game in the headless host. The first test checks that the main screen is shown
 * and that within about 5 seconds at least one enemy's position has changed, which shows the tick
 * thread is running. The second test presses the Debug soft key and checks the form shows one line
 * per enemy. It then presses Back and checks that the main screen returns and the form has been
 * emptied.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.device.ui.CommandUI;

public class GameTest
{
    @Test
    public void theHostStartsTheMainScreenAndItsEnemiesWander() throws InterruptedException
    {
        GameMIDlet midlet = Host.start();
        assertSame(midlet.mainScreen, Host.display().getCurrent());
        Enemy[] enemies = ((MainScreen)midlet.mainScreen).enemies;
        int[] start = new int[enemies.length * 2];
        for(int i = 0; i < enemies.length; i++)
        {
            start[i * 2] = enemies[i].posX;
            start[i * 2 + 1] = enemies[i].posY;
        }
        boolean moved = false;
        // Polls every 50 ms for up to 100 rounds and stops at the first position that differs from
        // the start.
        for(int wait = 0; wait < 100 && !moved; wait++)
        {
            Thread.sleep(50);
            for(int i = 0; i < enemies.length; i++)
                moved |= enemies[i].posX != start[i * 2] || enemies[i].posY != start[i * 2 + 1];
        }
        assertTrue(moved);
    }

    @Test
    public void theDebugCommandShowsEachEnemyAndBackReturnsWithTheFormCleared()
    {
        GameMIDlet midlet = Host.start();
        DisplayAccess display = Host.display();
        Form form = (Form)press(display, Command.SCREEN);
        assertEquals(1, form.size());
        // The report holds one newline-ended line per enemy, so splitting it gives one entry per
        // enemy.
        assertEquals(((MainScreen)midlet.mainScreen).enemies.length, ((StringItem)form.get(0)).getText().split("\n").length);
        assertSame(midlet.mainScreen, press(display, Command.BACK));
        // The form is emptied once Back leads away from it.
        assertEquals(0, form.size());
    }

    // fires the current screen's command of that type, as the device's soft key does, and returns the screen it leads to
    private static Displayable press(DisplayAccess display, int type)
    {
        Displayable current = display.getCurrent();
        // Every command of the requested type on the current screen is fired, not only the first
        // one found.
        for(Object ui : display.getCurrentUI().getCommandsUI())
        {
            Command command = ((CommandUI)ui).getCommand();
            if(command.getCommandType() == type)
                display.commandAction(command, current);
        }
        return Host.leave(current);
    }
}
