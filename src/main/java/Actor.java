/*
 * Represents one on-screen character: its map position, velocity, action code and the sprite
 * overlays drawn around it. A caller moves it with move and renders it with draw, which also steps
 * every animator it touches, so drawing doubles as animation timing. Screen positions are map
 * positions minus GameUtil.cameraX and cameraY, and overlay art comes from GameUtil.uiImages.
 * findActionIndex turns the action code into the sequence index the animators use. loadBoxes
 * copies the current frame's collision rectangles, and flipBoxes then mirrors them in place.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class Actor {

    /**
     * Number of draws left for the floating bubble; draw counts it down and stops showing the
     * bubble at 0.
     */
    public int bubbleTimer;
    public boolean flipped;
    public int score;
    /**
     * Action code, not a sequence index; findActionIndex looks it up in actions to find the
     * sequence to play.
     */
    public int action;
    public int posX;
    public int posY;
    public int moveDir;
    public int facing;
    public int velX;
    public int velY;
    public boolean active;
    SpriteData sprite;
    AnimationState animator;
    public String bubbleText;
    public int waitTicks;
    public SpriteData effectSprite;
    public AnimationState effectAnimator;
    String effectName;
    public int[] bodyBox;
    public int[][] collisionBoxes;
    /**
     * Position i holds the action code that sprite sequence i plays, so its order follows the
     * sequence order in the sprite.
     */
    public int[] actions;
    /**
     * Loop count passed to AnimationState.advance for the body and effect; after that many passes
     * the animation holds on its last frame, and -1 keeps it looping.
     */
    public int loopLimit;
    public int[] hitBoxes;
    public int kind;
    /**
     * Draw skips the body and bubble when this is 2; in state 5, move switches a stopped walker to
     * action 3 and draw adds an extra frame for action 44.
     */
    public byte state;
    private SpriteData emoteSprite;
    private AnimationState emoteAnimator;
    private String emoteFile;
    /**
     * -1 means no emote; while another value is set, the emote overlay is drawn and the shadow
     * overlay is not.
     */
    public int emoteId;
    public int cooldown;
    public boolean visible;
    public boolean arrived;
    public SpriteData shadowSprite;
    public AnimationState shadowAnimator;
    String shadowName;
    private SpriteData yunSprite;
    private AnimationState yunAnimator;
    private String yunName;
    public int yunTimer;
    public int bubbleType;
    /**
     * Vertical bubble offset; draw subtracts 2 per draw so the bubble rises while bubbleTimer
     * runs.
     */
    public int bubbleY;
    /**
     * Effect sequence to play once; draw sets it back to -1 when the sequence finishes a pass.
     */
    public int effectId;
    /**
     * When true, draw leaves the body, emote and effect animators and the blink index where they
     * are; the yun and shadow overlays keep animating.
     */
    public boolean animPaused;
    public int moveCounter;
    public int lifeTicks;
    public boolean dead;
    public int targetY;
    public int attackCounter;
    public int hitStun;
    String spriteName;
    public int bubbleOffset;
    public int flashState;
    public int waitTimer;
    public int speed;
    public int blinkFrame;
    public boolean blinking;
    public int blinkPhase;
    public int blinkIndex;
    /**
     * Marker lift in pixels, one entry per draw while blinking: entries 0 to 13 play once as a
     * bounce, then draw loops over the last 8 (indices 14 to 21).
     */
    private int[] blinkOffsets =
            {
                0, 12, 24, 24, 24, 12, 0, 9, 18, 9, 
                0, 6, 12, 6, 0, 0, 0, 0, 0, 2, 
                2, 2
            };
    public int idleTimer = 0;
    public int idleLimit = 45;
    public int stepInterval = 10;
    public int moveTimer;

    /**
     * Releases the body sprite and the yun overlay; the emote overlay is released by draw instead,
     * once emoteId goes back to -1.
     */
    public void unload()
    {
        ResourceManager.releaseSprite((new StringBuffer()).append("/a/").append(spriteName).toString());
        sprite.unloadImages();
        if(yunSprite != null)
        {
            ResourceManager.releaseSprite((new StringBuffer()).append("/a/").append(yunName).toString());
            yunSprite.unloadImages();
            // Clearing the reference lets a later draw with yunTimer above 0 load the overlay
            // again.
            yunSprite = null;
        }
    }

    /**
     * Draws in a fixed order: body or blink marker, yun overlay, bubble, emote, effect, then
     * shadow, so each later layer covers the earlier ones. Each animator is advanced right after
     * its frame is drawn, so the number of draws sets animation speed.
     */
    public final void draw(Graphics g)
    {
        if(!visible)
            return;
        // blinkFrame picks which marker pair to use; a negative value falls back to normal
        // drawing, where state 2 skips the body and bubble.
        if(blinking && blinkFrame >= 0)
        {
            // Column pair picked from the marker strip, 32 px per pair. With a 64 px wide strip (2
            // pairs) and blinkFrame 5, this gives 5 % 2 = 1, then 1 << 1 << 4 = 32.
            int offset = blinkFrame % (GameUtil.uiImages[16].getWidth() / 32) << 1;
            // The sprite's last frame stands in for the body during the blink.
            sprite.draw(g, posX - GameUtil.cameraX, posY - GameUtil.cameraY, flipped, false, sprite.frameParts.length - 1);
            offset <<= 4;
            // Below phase 43 only the right half of the pair shows, on while phase % 4 is 0 or 1
            // and off for the next two. From phase 43 on the marker always shows: the left half
            // when phase % 4 is 0 or 1 and blinkIndex is in the looping tail, the right half
            // otherwise.
            if(blinkPhase < 43)
            {
                if(blinkPhase % 4 <= 1)
                    GameUtil.drawRegion(g, GameUtil.uiImages[16], offset + 16, 0, 16, 16, Sprite.TRANS_NONE, (posX - GameUtil.cameraX) - 8, ((posY - GameUtil.cameraY) - 8) - blinkOffsets[blinkIndex] - 6, Graphics.TOP | Graphics.LEFT);
            } else
            if(blinkPhase % 4 <= 1 && blinkIndex >= blinkOffsets.length - 8)
                GameUtil.drawRegion(g, GameUtil.uiImages[16], offset, 0, 16, 16, Sprite.TRANS_NONE, (posX - GameUtil.cameraX) - 8, ((posY - GameUtil.cameraY) - 8) - blinkOffsets[blinkIndex] - 6, Graphics.TOP | Graphics.LEFT);
            else
                GameUtil.drawRegion(g, GameUtil.uiImages[16], offset + 16, 0, 16, 16, Sprite.TRANS_NONE, (posX - GameUtil.cameraX) - 8, ((posY - GameUtil.cameraY) - 8) - blinkOffsets[blinkIndex] - 6, Graphics.TOP | Graphics.LEFT);
            if(blinkIndex < blinkOffsets.length - 1)
            {
                if(!animPaused)
                    blinkIndex++;
            } else
            {
                // Wrapping to 14 replays only the tail, so the opening bounce plays once.
                blinkIndex = blinkOffsets.length - 8;
            }
        } else
        if(state != 2)
        {
            // Action 24 adds the second-to-last frame drawn at targetY instead of posY, beneath
            // the body.
            if(action == 24)
                sprite.draw(g, posX - GameUtil.cameraX, targetY - GameUtil.cameraY, flipped, false, sprite.frameParts.length - 2);
            if(state == 5 && action == 44)
                sprite.draw(g, posX - GameUtil.cameraX, posY - GameUtil.cameraY, flipped, false, sprite.frameParts.length - 2);
            // animState[0] is the frame chosen by the last advance; advancing after drawing means
            // a new sequence shows its first frame for at least one draw.
            sprite.draw(g, posX - GameUtil.cameraX, posY - GameUtil.cameraY, flipped, false, animator.animState[0]);
            animator.advance(sprite, loopLimit, animPaused);
            // The overlay sprite is loaded on first use and kept until unload. If loading fails, the
            // rest of this tick's overlays are not drawn.
            if(yunTimer > 0)
            {
                if(yunSprite == null)
                {
                    yunName = "yun.dat";
                    yunSprite = ResourceManager.loadSprite((new StringBuffer()).append("/a/").append(yunName).toString());
                }
                if(yunAnimator == null)
                    yunAnimator = new AnimationState();
                if(yunSprite != null)
                {
                    // Setting sequence 0 on every draw costs little: setSequence returns at once
                    // for an unchanged index, so the overlay keeps its progress.
                    yunAnimator.setSequence(0, yunSprite);
                    yunSprite.draw(g, posX - GameUtil.cameraX, posY - GameUtil.cameraY, false, false, yunAnimator.animState[0]);
                    yunAnimator.advance(yunSprite, -1, false);
                } else
                {
                    return;
                }
            }
            if(bubbleTimer > 0)
            {
                // Each draw lowers the timer and lifts the bubble 2 px, so a bubbleTimer of 10
                // ends 20 px above where it started.
                bubbleTimer--;
                bubbleY -= 2;
                // Types 0 and 3 draw the number with glyph strip uiImages[2]; 1 and 4 draw the
                // uiImages[4] icon with a number from uiImages[3] over it; 2 and 5 draw only
                // uiImages[7], 20 px lower. Other types draw nothing but still count down.
                if(bubbleType == 0)
                    GameUtil.drawText(g, GameUtil.uiImages[2], "0123456789", String.valueOf(bubbleText), posX - GameUtil.cameraX, (posY - GameUtil.cameraY + bubbleY) - bubbleOffset, 0, 2);
                else
                if(bubbleType == 1)
                {
                    // The icon sits centred above the actor's position.
                    g.drawImage(GameUtil.uiImages[4], posX - GameUtil.cameraX, (posY - GameUtil.cameraY + bubbleY) - bubbleOffset, Graphics.HCENTER | Graphics.BOTTOM);
                    GameUtil.drawText(g, GameUtil.uiImages[3], "0123456789", String.valueOf(bubbleText), posX - GameUtil.cameraX, (posY - GameUtil.cameraY + bubbleY) - bubbleOffset, 0, 2);
                } else
                if(bubbleType == 2)
                {
                    g.drawImage(GameUtil.uiImages[7], posX - GameUtil.cameraX, ((posY - GameUtil.cameraY + bubbleY) - bubbleOffset) + 20, Graphics.HCENTER | Graphics.BOTTOM);
                } else
                if(bubbleType == 3)
                {
                    GameUtil.drawText(g, GameUtil.uiImages[2], "0123456789", String.valueOf(bubbleText), posX - GameUtil.cameraX, (posY - GameUtil.cameraY + bubbleY) - bubbleOffset, 0, 2);
                } else
                if(bubbleType == 4)
                {
                    g.drawImage(GameUtil.uiImages[4], posX - GameUtil.cameraX, (posY - GameUtil.cameraY + bubbleY) - bubbleOffset, Graphics.HCENTER | Graphics.BOTTOM);
                    GameUtil.drawText(g, GameUtil.uiImages[3], "0123456789", String.valueOf(bubbleText), posX - GameUtil.cameraX, (posY - GameUtil.cameraY + bubbleY) - bubbleOffset, 0, 2);
                } else
                if(bubbleType == 5)
                    g.drawImage(GameUtil.uiImages[7], posX - GameUtil.cameraX, ((posY - GameUtil.cameraY + bubbleY) - bubbleOffset) + 20, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
        // One emote sprite serves every emoteId, each id being a sequence in it; it is loaded on
        // the first draw that has an emote.
        if(emoteId != -1)
        {
            if(emoteSprite == null)
            {
                emoteFile = "emote.dat";
                emoteSprite = ResourceManager.loadSprite((new StringBuffer()).append("/a/").append(emoteFile).toString());
            }
            if(emoteAnimator == null)
                emoteAnimator = new AnimationState();
            if(emoteSprite != null)
            {
                // The emote restarts only when emoteId changes; the same id keeps its progress.
                emoteAnimator.setSequence(emoteId, emoteSprite);
                emoteSprite.draw(g, posX - GameUtil.cameraX, posY - GameUtil.cameraY, false, false, emoteAnimator.animState[0]);
                emoteAnimator.advance(emoteSprite, -1, animPaused);
            } else
            {
                return;
            }
        } else
        if(emoteSprite != null)
        {
            // With no emote the sprite is released at once, so each new emote loads it again.
            ResourceManager.releaseSprite((new StringBuffer()).append("/a/").append(emoteFile).toString());
            emoteSprite.unloadImages();
            emoteSprite = null;
            emoteAnimator = null;
        }
        if(effectSprite != null && effectAnimator != null && effectId >= 0)
        {
            effectAnimator.setSequence(effectId, effectSprite);
            effectSprite.draw(g, posX - GameUtil.cameraX, (posY - GameUtil.cameraY) - 30, flipped, false, effectAnimator.animState[0]);
            effectAnimator.advance(effectSprite, loopLimit, animPaused);
            // animState[4] becomes 1 when the effect finishes its first pass. Setting animState[1]
            // to -1 makes a later setSequence with the same effectId restart it, instead of
            // returning early as an unchanged sequence.
            if(effectAnimator.animState[4] == 1)
            {
                effectId = -1;
                effectAnimator.animState[1] = -1;
            }
        }
        // The shadow animator's sequence is not set in draw; it plays whatever sequence it already
        // holds.
        if(shadowSprite != null && shadowAnimator != null && emoteId == -1)
        {
            shadowSprite.draw(g, posX - GameUtil.cameraX, posY - GameUtil.cameraY, flipped, false, shadowAnimator.animState[0]);
            shadowAnimator.advance(shadowSprite, -1, false);
        }
    }

    /**
     * Applies one step of velocity, then flags arrival when that step's velocity was zero while a
     * walking action (1, 27, 39 or 40) is set.
     */
    public final void move(short collision[][])
    {
        posX += velX;
        posY += velY;
        if(velX == 0 && velY == 0 && (action == 1 || action == 27 || action == 39 || action == 40))
        {
            arrived = true;
            // A state-5 actor also drops to action 3 when it stops.
            if(state == 5)
            {
                action = 3;
                animator.setSequence(findActionIndex(), sprite);
            }
        }
        // With no map the velocity is cleared after each step, so code that adds to velX and velY,
        // as Enemy.think does, starts from zero next time; with a map it carries over.
        if(collision == null)
        {
            velX = 0;
            velY = 0;
        }
    }

    /**
     * Facing 2 (Enemy's leftward direction) draws unflipped and 3 (rightward) flipped; facings 0
     * and 1 keep the current flip so vertical moves do not turn the sprite.
     */
    public final boolean updateFacing()
    {
        if(facing == 3)
            flipped = true;
        else
        if(facing == 2)
            flipped = false;
        return flipped;
    }

    /**
     * Linear search, so if a code repeats the first position wins. A code not in actions is
     * printed to standard output and gives -1.
     */
    public final int findActionIndex()
    {
        for(int i = 0; i < actions.length; i++)
            if(action == actions[i])
                return i;

        System.out.println((new StringBuffer()).append("curAction = ").append(action).toString());
        return -1;
    }

    /**
     * Copies the collision rectangles of the frame that sequence actionNum shows at the animator's
     * current cell (animState[2]) into fresh arrays, so flipBoxes can change them without touching
     * the sprite data.
     */
    public final int[][] loadBoxes(SpriteData spr, AnimationState anim, int actionNum)
    {
        int index = spr.getPartIndex(actionNum, anim.animState[2]);
        int count = spr.frameRects[index].length;
        // With no rectangles it returns null and leaves collisionBoxes as it was.
        if(count > 0)
        {
            collisionBoxes = new int[count][];
            for(int j = 0; j < collisionBoxes.length; j++)
            {
                collisionBoxes[j] = new int[4];
                for(int k = 0; k < 4; k++)
                    collisionBoxes[j][k] = spr.frameRects[index][j][k];

            }

            return collisionBoxes;
        } else
        {
            return null;
        }
    }

    /**
     * Mirrors each box around x = 0 in place: a box at x 4 with width 10 (4 to 14) becomes x -14
     * (-14 to -4). Each call mirrors again, so it belongs once after each loadBoxes.
     */
    public final void flipBoxes()
    {
        if(flipped && collisionBoxes != null)
        {
            for(int i = 0; i < collisionBoxes.length; i++)
                collisionBoxes[i][0] = -collisionBoxes[i][0] - collisionBoxes[i][2];

        }
    }
}
