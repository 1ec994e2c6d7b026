/*
 * Drives enemies built by Host.enemy and bare NPCs through draw, move, think and the box helpers,
 * and checks them by their fields or by the colour boxes Host.box finds on a 100 by 100 image.
 * Each expected box follows from the actor's position, its sprite offsets and the camera. Tests
 * that change shared static state, such as the camera, a UI image or System.out, put it back
 * before they end, and sprites loaded directly by a test are given back through SpriteTest.unload.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

// Actor through Enemy and Npc, as the game uses it
public class ActorTest
{
    /**
     * Flat colours of the bubble images; a test finds each bubble part by the box of its colour.
     */
    private static final int GREY_DIGITS = 0xdcdcdc;
    private static final int YELLOW_DIGITS = 0xffe600;
    private static final int ICON_4 = 0xdc3c3c;
    private static final int ICON_7 = 0x3c78dc;

    @Test
    public void drawShowsTheBodyWithItsOverlaysAndReleasesTheEmoteAfterIt()
    {
        // The body is 16 by 16, drawn from offset -8,-16, so at 50,60 with cameraX 10 it covers x
        // 50-10-8=32 and y 60-16=44.
        Enemy enemy = Host.enemy(34, 50, 60);
        enemy.yunTimer = 1;
        enemy.emoteId = 0;
        Image image = Host.image();
        GameUtil.cameraX = 10;
        enemy.draw(image.getGraphics());
        // Reset straight after the draw, because the camera is static and every later draw in any
        // test subtracts it.
        GameUtil.cameraX = 0;
        assertArrayEquals(new int[] {32, 44, 16, 16}, Host.box(image, Host.ENEMY));
        // Both overlays are shifted by the camera too and centre on x 40, the body's centre after
        // the offset: 36 plus half of 8.
        assertArrayEquals(new int[] {36, 34, 8, 4}, Host.box(image, Host.YUN));
        assertArrayEquals(new int[] {36, 20, 8, 8}, Host.box(image, Host.EMOTE));
        // Taking and giving back one extra use while the enemy still shows the emote leaves its
        // sprite loaded, so shown is the enemy's own copy.
        SpriteData shown = ResourceManager.loadSprite("/a/emote.dat");
        SpriteTest.unload("emote.dat", shown);
        enemy.emoteId = -1;
        Host.draw(enemy);
        SpriteData later = ResourceManager.loadSprite("/a/emote.dat");
        // After a draw with no emote, a fresh load builds a new object, which proves that draw
        // gave back the enemy's last use.
        assertNotSame(shown, later);
        SpriteTest.unload("emote.dat", later);
    }

    @Test
    public void eachBubbleTypeDrawsItsImagesAndRisesUntilItsTimerEnds()
    {
        int[] colours = {GREY_DIGITS, YELLOW_DIGITS, ICON_4, ICON_7};
        // per type, the box of each colour on the first tick
        int[][][] boxes = {
            {{45, 51, 10, 7}, null, null, null},
            {null, {45, 51, 10, 7}, {44, 46, 12, 12}, null},
            {null, null, null, {44, 66, 12, 12}},
            {{45, 51, 10, 7}, null, null, null},
            {null, {45, 51, 10, 7}, {44, 46, 12, 12}, null},
            {null, null, null, {44, 66, 12, 12}}
        };
        // Types 3 to 5 expect the same boxes here as types 0 to 2.
        for(int type = 0; type < boxes.length; type++)
        {
            Enemy enemy = Host.enemy(34, 50, 60);
            enemy.bubbleType = type;
            enemy.bubbleText = "42";
            enemy.bubbleTimer = 2;
            // With bubbleTimer 2 the bubble shows on the first two draws, and the third draws none
            // of its colours.
            Image[] ticks = {Host.draw(enemy), Host.draw(enemy), Host.draw(enemy)};
            for(int c = 0; c < colours.length; c++)
            {
                // The digits "42" are 10 pixels wide, centred on the enemy's x of 50, so they span
                // 45 to 54.
                int[] box = boxes[type][c];
                assertArrayEquals("type " + type, box, Host.box(ticks[0], colours[c]));
                // The second tick draws every part of the bubble 2 pixels higher.
                if(box != null)
                    assertArrayEquals("type " + type, new int[] {box[0], box[1] - 2, box[2], box[3]}, Host.box(ticks[1], colours[c]));
                assertNull("type " + type, Host.box(ticks[2], colours[c]));
            }
        }
    }

    @Test
    public void extraLayerAndBlinkMarkerDrawForTheirStates()
    {
        Enemy enemy = Host.enemy(34, 50, 60);
        // Action 24 with targetY 80 draws the body 38 rows tall, from row 44 down to row 81,
        // instead of 16.
        enemy.action = 24;
        enemy.targetY = 80;
        Image image = Host.draw(enemy);
        // x 42 is 50 minus 8, since the camera is back at 0.
        assertArrayEquals(new int[] {42, 44, 16, 38}, Host.box(image, Host.ENEMY));
        // Action 44 in state 5 draws 18 rows, while state 2 draws no body at all.
        enemy.action = 44;
        enemy.state = 5;
        image = Host.draw(enemy);
        assertArrayEquals(new int[] {42, 44, 16, 18}, Host.box(image, Host.ENEMY));
        enemy.state = 2;
        image = Host.draw(enemy);
        assertNull(Host.box(image, Host.ENEMY));
        // a strip of four cells, each its own colour
        int[] cells = {0x000001, 0x000002, 0x000003, 0x000004};
        Image strip = Image.createImage(64, 16);
        Graphics sg = strip.getGraphics();
        for(int i = 0; i < cells.length; i++)
        {
            sg.setColor(cells[i]);
            sg.fillRect(i * 16, 0, 16, 16);
        }
        // UI image 16 is static and shared, so the marker is saved here and restored at the end.
        Image marker = GameUtil.uiImages[16];
        GameUtil.uiImages[16] = strip;
        enemy.blinking = true;
        enemy.blinkFrame = 5;
        // phase, index, then the cell drawn (-1 for none) and the marker's top
        int[][] cases = {{0, 0, 3, 46}, {2, 2, -1, 0}, {44, 0, 3, 46}, {44, 14, 2, 46}, {45, 21, 2, 44}};
        // Phase 2 with index 2 draws no marker, and phase 45 draws it at row 44, two rows above
        // the top of 46 seen in the other cases.
        for(int i = 0; i < cases.length; i++)
        {
            enemy.blinkPhase = cases[i][0];
            enemy.blinkIndex = cases[i][1];
            image = Host.draw(enemy);
            for(int c = 0; c < cells.length; c++)
                assertArrayEquals("case " + i, c == cases[i][2] ? new int[] {42, cases[i][3], 16, 16} : null, Host.box(image, cells[c]));
        }
        // The draws leave blinkIndex at 14, not the 21 set by the last case.
        assertEquals(14, enemy.blinkIndex);
        // the strip holds two pairs, so frame 2 takes the first
        enemy.blinkFrame = 2;
        enemy.blinkPhase = 0;
        enemy.blinkIndex = 0;
        // The marker drawn is cell 1, the second cell of the strip.
        assertArrayEquals(new int[] {42, 46, 16, 16}, Host.box(Host.draw(enemy), cells[1]));
        GameUtil.uiImages[16] = marker;
    }

    @Test
    public void effectStopsAfterOneLoopAndTheShadowHidesUnderAnEmote()
    {
        Enemy enemy = Host.enemy(34, 50, 60);
        // Borrows the yun sprite as both effect and shadow art; its use is given back at the end.
        SpriteData yun = ResourceManager.loadSprite("/a/yun.dat");
        enemy.effectSprite = yun;
        enemy.effectAnimator = new AnimationState();
        enemy.effectAnimator.reset();
        enemy.effectId = 0;
        Image image = Host.draw(enemy);
        // The effect is drawn high above the body, its box starting at row 4.
        assertArrayEquals(new int[] {46, 4, 8, 4}, Host.box(image, Host.YUN));
        // four cells of three ticks
        for(int tick = 1; tick < 12; tick++)
        {
            assertEquals(0, enemy.effectId);
            Host.draw(enemy);
        }
        // One loop is 12 ticks, so the twelfth draw clears effectId to -1 and the effect stops.
        assertEquals(-1, enemy.effectId);
        enemy.shadowSprite = yun;
        enemy.shadowAnimator = new AnimationState();
        enemy.shadowAnimator.reset();
        // A shadow with a sequence set draws yun again, this time at row 34 just above the body.
        enemy.shadowAnimator.setSequence(0, yun);
        image = Host.draw(enemy);
        assertArrayEquals(new int[] {46, 34, 8, 4}, Host.box(image, Host.YUN));
        // While an emote shows, the shadow is not drawn and the emote box appears at 46,20.
        enemy.emoteId = 1;
        image = Host.draw(enemy);
        assertNull(Host.box(image, Host.YUN));
        assertArrayEquals(new int[] {46, 20, 8, 8}, Host.box(image, Host.EMOTE));
        enemy.emoteId = -1;
        // Clearing the emote and drawing once more makes the enemy give back its emote sprite use,
        // as the first test shows.
        Host.draw(enemy);
        SpriteTest.unload("yun.dat", yun);
    }

    @Test
    public void moveStepsThenArrivesOnAZeroStepAndKeepsVelocityOnlyWithAMap()
    {
        Enemy enemy = Host.enemy(34, 50, 60);
        // Without a map, move adds velX to posX (50+3=53) and then clears velX, so the second move
        // has a zero step and sets arrived.
        enemy.action = 1;
        enemy.velX = 3;
        enemy.move(null);
        assertEquals(53, enemy.posX);
        assertFalse(enemy.arrived);
        assertEquals(0, enemy.velX);
        enemy.move(null);
        assertTrue(enemy.arrived);
        enemy.velY = 2;
        // With a map, velY 2 survives each move: 60+2+2=64.
        enemy.move(new short[1][1]);
        enemy.move(new short[1][1]);
        assertEquals(64, enemy.posY);
        assertEquals(2, enemy.velY);
        // in state 5, arrival turns to action 3
        Npc npc = new Npc();
        npc.sprite = enemy.sprite;
        npc.animator = new AnimationState();
        npc.animator.reset();
        // actions {0,3} puts action 3 at index 1, which is the value animState[1] holds after
        // arrival.
        npc.actions = new int[] {0, 3};
        npc.state = 5;
        npc.action = 27;
        npc.move(null);
        assertTrue(npc.arrived);
        assertEquals(3, npc.action);
        assertEquals(1, npc.animator.animState[1]);
    }

    @Test
    public void onlySidewaysFacingsMirrorAndAnUnlistedActionIsLogged()
    {
        Npc npc = new Npc();
        // Facing 3 sets the mirror and facing 2 clears it, while 0 and 1 keep whatever the last
        // sideways facing left; so 0 and 1 after 3 stay mirrored and the final 0 after 2 does not.
        int[] facings = {3, 0, 1, 2, 0};
        boolean[] mirrored = {true, true, true, false, false};
        for(int i = 0; i < facings.length; i++)
        {
            npc.facing = facings[i];
            assertEquals(mirrored[i], npc.updateFacing());
        }
        npc.actions = new int[] {0, 1, 43};
        npc.action = 43;
        assertEquals(2, npc.findActionIndex());
        // System.out is swapped so the log can be read, and restored in finally so a failed
        // assertion cannot leave it redirected.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        npc.action = 9;
        try
        {
            assertEquals(-1, npc.findActionIndex());
        } finally
        {
            System.setOut(out);
        }
        assertTrue(log.toString().contains("curAction = 9"));
    }

    @Test
    public void loadBoxesCopiesTheFrameRectanglesAndFlipMirrorsThem()
    {
        Enemy enemy = Host.enemy(34, 0, 0);
        int[][] boxes = enemy.loadBoxes(enemy.sprite, enemy.animator, 0);
        // Each frame rectangle is {x, y, w, h} relative to the actor's position.
        assertArrayEquals(new int[] {-8, -12, 16, 12}, boxes[0]);
        assertArrayEquals(new int[] {-6, -16, 8, 4}, boxes[1]);
        enemy.flipBoxes();
        // flipBoxes with flipped false leaves every box unchanged.
        assertEquals(-6, boxes[1][0]);
        enemy.flipped = true;
        enemy.flipBoxes();
        assertArrayEquals(new int[] {-8, -12, 16, 12}, boxes[0]);
        // A mirrored x is -(x + w): -(-6 + 8) = -2, while the centred body box gives -(-8 + 16) =
        // -8 and stays put.
        assertArrayEquals(new int[] {-2, -16, 8, 4}, boxes[1]);
        // The sprite's own rectangle is still -6, so loadBoxes hands out copies that flipBoxes may
        // change.
        assertEquals(-6, enemy.sprite.frameRects[0][1][0]);
        // a frame without rectangles gives none
        SpriteData yun = ResourceManager.loadSprite("/a/yun.dat");
        AnimationState anim = new AnimationState();
        anim.reset();
        anim.setSequence(0, yun);
        assertNull(enemy.loadBoxes(yun, anim, 0));
        SpriteTest.unload("yun.dat", yun);
    }

    @Test
    public void initLoadsTheSpriteAndSetsActionsBodyBoxAndVisibility()
    {
        Enemy enemy = Host.enemy(49, 30, 40);
        assertEquals(16, enemy.sprite.images[0].getWidth());
        assertArrayEquals(new int[] {-8, -16, 16, 16}, enemy.bodyBox);
        assertTrue(enemy.visible);
        // The action list is chosen by kind; kind 7 gets only action 0.
        int[] kinds = {2, 3, 5, 6, 34, 49, 7};
        int[][] actions = {{44, 46}, {0, 1, 43}, {0, 1, 43, 44, 45}, {0, 1, 43}, {0, 1}, {43, 1}, {0}};
        for(int i = 0; i < kinds.length; i++)
            assertArrayEquals("kind " + kinds[i], actions[i], Host.enemy(kinds[i], 0, 0).actions);
        // the state argument, not the state field, sets visibility
        Enemy hidden = new Enemy();
        // State argument 0 still leaves the state field at 1, yet the enemy is invisible and draw
        // paints no body.
        hidden.init("enemy.dat", 0, 30, 40, 34, 0);
        assertEquals(1, hidden.state);
        assertFalse(hidden.visible);
        Image image = Host.draw(hidden);
        assertNull(Host.box(image, Host.ENEMY));
    }

    @Test
    public void wanderersWalkAtTheirKindsSpeedAndReverseOnArrival()
    {
        // The speed each kind gets from its first think.
        int[] kinds = {34, 40, 49};
        int[] speeds = {2, 1, 1};
        for(int i = 0; i < kinds.length; i++)
        {
            Enemy enemy = Host.enemy(kinds[i], 50, 60);
            enemy.think(null, 0, 0);
            assertEquals(speeds[i], enemy.speed);
            enemy.move(null);
            // Forcing arrival while moving in direction 2 makes think reverse to direction 3:
            // facing 3, mirrored, action 1 and velX equal to the kind's speed.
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
        // Action 43 plays sequence 0, and ten advances run it through one full loop.
        enemy.action = 43;
        enemy.animator.setSequence(0, enemy.sprite);
        for(int tick = 0; tick < 10; tick++)
            enemy.animator.advance(enemy.sprite, -1, false);
        enemy.think(null, 0, 0);
        // think then returns to walking: action 1 at kind 49's speed of 1 along exactly one axis.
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
        // From 50,60, the larger axis of the offset picks the facing: {0,55} is 50 left against 5
        // up, so facing 2 unmirrored; {100,65} gives facing 3, mirrored; {52,0} and {48,100} are
        // mostly vertical, giving 0 and 1, and both keep the mirror left by facing 3. None of them
        // starts walking.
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
        // With a map and no emote, think sets speed 0, keeps facing 2 unmirrored and gives no
        // velocity.
        enemy.think(new short[1][1], 0, 0);
        assertEquals(0, enemy.speed);
        assertFalse(enemy.flipped);
        assertEquals(0, enemy.velX + enemy.velY);
    }
}
