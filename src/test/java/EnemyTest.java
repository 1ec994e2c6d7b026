import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class EnemyTest
{
    @Test
    public void initLoadsTheSpriteAndSetsActionsBodyBoxAndVisibility()
    {
        Enemy enemy = Host.enemy(49, 30, 40);
        assertEquals(16, enemy.sprite.images[0].getWidth());
        assertArrayEquals(new int[] {-8, -16, 16, 16}, enemy.bodyBox);
        assertEquals(0, enemy.animator.animState[1]);
        assertTrue(enemy.visible);
        int[] kinds = {2, 3, 5, 6, 34, 49, 7};
        int[][] actions = {{44, 46}, {0, 1, 43}, {0, 1, 43, 44, 45}, {0, 1, 43}, {0, 1}, {43, 1}, {0}};
        for(int i = 0; i < kinds.length; i++)
            assertArrayEquals("kind " + kinds[i], actions[i], Host.enemy(kinds[i], 0, 0).actions);
        // the state argument, not the state field, sets visibility
        Enemy hidden = new Enemy();
        hidden.init("enemy.dat", 0, 30, 40, 34, 0);
        assertEquals(1, hidden.state);
        assertFalse(hidden.visible);
        Image image = Host.draw(hidden);
        assertNull(Host.box(image, Host.ENEMY));
    }

    @Test
    public void wanderersWalkAtTheirKindsSpeedAndReverseOnArrival()
    {
        int[] kinds = {34, 40, 49};
        int[] speeds = {2, 1, 1};
        for(int i = 0; i < kinds.length; i++)
        {
            Enemy enemy = Host.enemy(kinds[i], 50, 60);
            enemy.think(null, 0, 0);
            assertEquals(speeds[i], enemy.speed);
            enemy.move(null);
            enemy.arrived = true;
            enemy.moveDir = 2;
            enemy.think(null, 0, 0);
            assertFalse(enemy.arrived);
            assertEquals(3, enemy.moveDir);
            assertEquals(3, enemy.facing);
            assertEquals(1, enemy.action);
            assertEquals(1, enemy.animator.animState[1]);
            assertEquals(speeds[i], enemy.velX);
            assertEquals(0, enemy.velY);
            assertTrue(enemy.flipped);
        }
    }

    @Test
    public void actionFortyThreeEndsAfterOneLoop()
    {
        Enemy enemy = Host.enemy(49, 50, 60);
        enemy.think(null, 0, 0);
        enemy.move(null);
        enemy.action = 43;
        enemy.animator.setSequence(0, enemy.sprite);
        for(int tick = 0; tick < 10; tick++)
            enemy.animator.advance(enemy.sprite, -1, false);
        enemy.think(null, 0, 0);
        assertEquals(1, enemy.action);
        assertEquals(1, Math.abs(enemy.velX) + Math.abs(enemy.velY));
    }

    @Test
    public void anEmoteTurnsItTowardTheTargetAndAMapStopsIt()
    {
        Enemy enemy = Host.enemy(34, 50, 60);
        enemy.emoteId = 0;
        // target, then the facing and mirror it gives
        int[][] targets = {{0, 55, 2, 0}, {100, 65, 3, 1}, {52, 0, 0, 1}, {48, 100, 1, 1}};
        for(int i = 0; i < targets.length; i++)
        {
            enemy.think(null, targets[i][0], targets[i][1]);
            assertEquals("target " + i, targets[i][2], enemy.facing);
            assertEquals("target " + i, targets[i][2], enemy.moveDir);
            assertEquals("target " + i, targets[i][3] == 1, enemy.flipped);
            assertEquals(0, enemy.action);
            assertEquals(0, enemy.velX + enemy.velY);
        }
        enemy.emoteId = -1;
        enemy.facing = 2;
        enemy.think(new short[1][1], 0, 0);
        assertEquals(0, enemy.speed);
        assertFalse(enemy.flipped);
        assertEquals(0, enemy.velX + enemy.velY);
    }
}
