import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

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
        for(int wait = 0; wait < 100 && !moved; wait++)
        {
            Thread.sleep(50);
            for(int i = 0; i < enemies.length; i++)
                moved |= enemies[i].posX != start[i * 2] || enemies[i].posY != start[i * 2 + 1];
        }
        assertTrue(moved);
    }
}
