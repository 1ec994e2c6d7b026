/*
 * Checks SpriteData loading, drawing and animation, and the use counting in ResourceManager,
 * against the shipped sprite files read in their three value widths. Drawing is checked by
 * painting onto a blank image and reading back colour boxes through Host.box. Each sprite taken
 * through ResourceManager is given back by unload, which releases the sprite's path and then its
 * images. The order matters because sprites are shared: a later load returns the same object while
 * any use is still held.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteTest
{
    @Test
    public void loadReadsEachValueWidthAndItsImages()
    {
        Host.start();
        // 1: unsigned byte values, signed byte offsets
        SpriteData enemy = ResourceManager.loadSprite("/a/enemy.dat");
        // Frame 0 holds two parts of four values each.
        assertArrayEquals(new short[] {0, 0, -8, -16, 0, 1, 8, -16}, enemy.frameParts[0]);
        assertArrayEquals(new short[] {0, 4, 1, 4}, enemy.sequences[1]);
        assertEquals(16, enemy.images[0].getWidth());
        // 2: signed 16-bit values
        SpriteData yun = ResourceManager.loadSprite("/a/yun.dat");
        assertArrayEquals(new short[] {0, 7, -2, -20}, yun.frameParts[3]);
        assertEquals(8, yun.images[0].getWidth());
        // 4: 32-bit values; the first sequence's two anchors are read past
        SpriteData emote = ResourceManager.loadSprite("/a/emote.dat");
        assertArrayEquals(new short[] {1, 8}, emote.sequences[1]);
        assertEquals(16, emote.images[0].getWidth());
        // A missing file makes loadSprite return null instead of throwing, and no use is counted
        // for it.
        assertNull(ResourceManager.loadSprite("/a/none.dat"));
        unload("enemy.dat", enemy);
        unload("yun.dat", yun);
        unload("emote.dat", emote);
    }

    @Test
    public void drawPlacesEachPartByItsOffsetFlagsAndTheMirror()
    {
        SpriteData yun = ResourceManager.loadSprite("/a/yun.dat");
        // the part's top-left pixel marked red shows where each transform puts it
        Image marked = Image.createImage(8, 4);
        Graphics mg = marked.getGraphics();
        mg.setColor(0x0000ff);
        mg.fillRect(0, 0, 8, 4);
        mg.setColor(0xff0000);
        mg.fillRect(0, 0, 1, 1);
        Image art = yun.images[0];
        yun.images[0] = marked;
        // frame, mirrored, then the part's box {x, y, w, h} and the marked pixel, drawn at 20, 40
        int[][] cases = {
            {0, 0, 16, 14, 8, 4, 16, 14},
            {1, 0, 18, 12, 4, 8, 21, 12},
            {2, 0, 16, 14, 8, 4, 23, 17},
            {3, 0, 18, 12, 4, 8, 18, 19},
            {0, 1, 16, 14, 8, 4, 23, 14},
            {1, 1, 18, 12, 4, 8, 18, 12}
        };
        // Frames 1 and 3 draw 4 by 8, turned a quarter; mirroring frame 0 keeps its box at 16,14
        // but moves the red pixel from 16 to 23, the other end of the 8-wide part.
        for(int i = 0; i < cases.length; i++)
        {
            Image image = Host.image();
            yun.draw(image.getGraphics(), 20, 40, cases[i][1] == 1, false, cases[i][0]);
            int[] part = Host.box(image, 0x0000ff);
            assertArrayEquals("case " + i, new int[] {cases[i][2], cases[i][3], cases[i][4], cases[i][5]}, part);
            assertArrayEquals("case " + i, new int[] {cases[i][6], cases[i][7], 1, 1}, Host.box(image, 0xff0000));
        }
        // indices out of range draw nothing
        Image image = Host.image();
        // Frame -1 and frame frameParts.length both lie just outside the range, and neither draws
        // anything.
        yun.draw(image.getGraphics(), 20, 40, false, false, -1);
        yun.draw(image.getGraphics(), 20, 40, false, false, yun.frameParts.length);
        assertNull(Host.box(image, 0x0000ff));
        // The real image is put back before the release, because the shared sprite may be handed
        // to later tests.
        yun.images[0] = art;
        unload("yun.dat", yun);
    }

    @Test
    public void advanceHoldsEachCellForItsTicksAndKeepsTheLastFrameAtTheLimit()
    {
        SpriteData enemy = ResourceManager.loadSprite("/a/enemy.dat");
        // sequence 1: frame 0 for 4 ticks, then frame 1 for 4
        AnimationState anim = new AnimationState();
        anim.reset();
        anim.setSequence(1, enemy);
        short[] frames = new short[9];
        for(int i = 0; i < frames.length; i++)
        {
            // The current frame is read before each advance, so the ninth sample shows the wrap
            // back to frame 0.
            frames[i] = anim.animState[0];
            anim.advance(enemy, -1, false);
        }
        assertArrayEquals(new short[] {0, 0, 0, 0, 1, 1, 1, 1, 0}, frames);
        // After one full pass of eight ticks, animState[4] is 1.
        assertEquals(1, anim.animState[4]);
        // the same sequence again does not restart it; a lock holds it
        anim.setSequence(1, enemy);
        // A locked advance leaves animState[3] at 1 and sets animState[5] to 1.
        anim.advance(enemy, -1, true);
        assertEquals(1, anim.animState[5]);
        assertEquals(1, anim.animState[3]);
        // a limit of one loop keeps the last frame
        anim.reset();
        anim.setSequence(1, enemy);
        for(int i = 0; i < 12; i++)
            anim.advance(enemy, 1, false);
        // With a limit of 1, twelve advances still leave frame 1 on show.
        assertEquals(1, anim.animState[0]);
        assertEquals(1, anim.animState[5]);
        unload("enemy.dat", enemy);
        // 2-byte values reach frame numbers past 255
        SpriteData yun = new SpriteData();
        yun.load("/a/yun.dat");
        yun.sequences[0][0] = 300;
        anim.reset();
        anim.setSequence(0, yun);
        assertEquals(300, anim.animState[0]);
    }

    @Test
    public void unloadGivesBackEachUseAndTheLastDropsTheSprite()
    {
        Host.start();
        Npc npc = new Npc();
        npc.spriteName = "emote.dat";
        // All four loads share one sprite; assertSame below confirms init takes the same object.
        npc.sprite = ResourceManager.loadSprite("/a/emote.dat");
        Enemy plain = new Enemy();
        plain.init("emote.dat", 0, 0, 0, 0, 1);
        Enemy shadowed = new Enemy();
        shadowed.init("emote.dat", 0, 0, 0, 0, 1);
        shadowed.shadowName = "emote.dat";
        shadowed.shadowSprite = ResourceManager.loadSprite("/a/emote.dat");
        SpriteData shared = npc.sprite;
        Image image = shared.images[0];
        assertSame(shared, plain.sprite);
        // without a shadow, unload also releases "/a/null", which was never loaded
        plain.unload();
        // After the two enemies unload, the npc's use still holds the sprite, so the next load
        // returns the same object.
        shadowed.unload();
        SpriteData held = ResourceManager.loadSprite("/a/emote.dat");
        assertSame(shared, held);
        unload("emote.dat", held);
        // The npc gives back the last use, so the sprite and its image are dropped and the next
        // load builds new ones.
        npc.unload();
        SpriteData fresh = ResourceManager.loadSprite("/a/emote.dat");
        assertNotSame(shared, fresh);
        assertNotSame(image, fresh.images[0]);
        unload("emote.dat", fresh);
    }

    /**
     * Gives back one use of the sprite's path and then, through unloadImages, one use of each of
     * its images, which mirrors what a single loadSprite takes.
     */
    static void unload(String name, SpriteData sprite)
    {
        ResourceManager.releaseSprite("/a/" + name);
        sprite.unloadImages();
    }
}
