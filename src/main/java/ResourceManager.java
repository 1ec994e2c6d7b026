import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Shares sprites and images by path and counts their uses. Each loadSprite takes one use of the
 * sprite and one of each of its images; a release gives one back, and the last one drops it.
 */
public final class ResourceManager
{
    private static Hashtable loaded = new Hashtable();
    private static Hashtable uses = new Hashtable();

    // Returns null when the sprite or one of its images can't be loaded.
    public static SpriteData loadSprite(String path)
    {
        // A cached sprite is reused, but each image is looked up again, since a last release may
        // have dropped it.
        SpriteData sprite = (SpriteData)loaded.get(path);
        try
        {
            if(sprite == null)
            {
                sprite = new SpriteData();
                sprite.load(path);
            }
            for(int i = 0; i < sprite.imagePaths.length; i++)
            {
                String name = imagePath(sprite, i);
                Image image = (Image)loaded.get(name);
                sprite.images[i] = image != null ? image : Image.createImage(name);
            }
        } catch(Exception exception)
        {
            // Nothing has been counted yet, so a failed load leaves every use count as it was.
            return null;
        }
        // Uses are taken only once the sprite and all its images are in hand.
        take(path, sprite);
        for(int i = 0; i < sprite.imagePaths.length; i++)
            take(imagePath(sprite, i), sprite.images[i]);
        return sprite;
    }

    public static void releaseSprite(String path)
    {
        release(path);
    }

    public static void releaseImage(String path)
    {
        release(path);
    }

    // the path SpriteData.unloadImages releases
    private static String imagePath(SpriteData sprite, int i)
    {
        // A stored entry "x.png" becomes "/x.png", the key its image is cached and released under.
        return (new StringBuffer()).append("/").append(sprite.imagePaths[i]).toString();
    }

    private static void take(String path, Object resource)
    {
        Integer count = (Integer)uses.get(path);
        loaded.put(path, resource);
        uses.put(path, new Integer(count == null ? 1 : count.intValue() + 1));
    }

    // A path that was never loaded is ignored.
    private static void release(String path)
    {
        Integer count = (Integer)uses.get(path);
        if(count == null)
            return;
        if(count.intValue() > 1)
        {
            uses.put(path, new Integer(count.intValue() - 1));
        } else
        {
            // The last use removes the object too, so the next load builds a new one.
            uses.remove(path);
            loaded.remove(path);
        }
    }
}
