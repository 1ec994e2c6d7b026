/*
 * Loads a binary sprite definition and draws its frames. load reads, in stream order, the image
 * file names, the source rectangles cut from those images, the frames with their bounds, collision
 * rectangles and placed parts, and the animation sequences of (frame, duration) cells. draw
 * composes one frame by drawing each part's source region with the flip or rotation the part and
 * caller ask for. AnimationState walks the sequences, and getPartIndex turns a sequence and cell
 * into the frame index draw takes. load sizes images to the image count without filling it, and
 * draw reads its images from that array.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteData {
	  public short[][] sequences;
	  public short[] sequenceLengths;
	  public short[][] frameParts;
	  public short[][][] frameRects;
	  private short[][] frameBounds;
        // five values per part: x, y, width, height, image index
        private short[] sourceRects;
        private byte[] sequenceMasks;
        // up to four optional values per sequence, one per set bit of its mask
        private short[] anchors;
        String[] imagePaths;
        // width of the values read by readValue: 1, 2 or 4 bytes
        private byte format = 1;
        Image[] images;

	  /**
	   * Releases each image under "/" plus its path; the images array itself is left as it is.
	   */
	  public void unloadImages()
	  {
	      for(int i = 0; i < imagePaths.length; i++)
	          ResourceManager.releaseImage((new StringBuffer()).append("/").append(imagePaths[i]).toString());
	  }

	  public final void load(String resourcePath)
	  {
	      try
	      {
	          DataInputStream in = new DataInputStream(GameUtil.openResource(getClass(), resourcePath));
	          // The first byte sets the value width for every later readValue call, so it must be
	          // read before any count.
	          format = in.readByte();

			  // Counts read with readByte are signed, so image and rectangle counts go up to 127.
			  int imageCount = in.readByte();
	          imagePaths = new String[imageCount];
	          images = new Image[imageCount];
	          for(int i = 0; i < imageCount; i++)
	              imagePaths[i] = in.readUTF();

	          int sourcecount = readValue(in);
	          // Five shorts per source rectangle: rectangle i starts at index i * 5.
	          sourceRects = new short[sourcecount * 5];
	          for(int i = 0; i < sourcecount; i++)
	          {
	              sourceRects[i * 5] = readValue(in);
	              sourceRects[i * 5 + 1] = readValue(in);
	              sourceRects[i * 5 + 2] = readValue(in);
	              sourceRects[i * 5 + 3] = readValue(in);
	              sourceRects[i * 5 + 4] = readValue(in);
	          }

	          int framecount = readValue(in);
	          frameParts = new short[framecount][];
	          // Bounds and collision rectangles are always 2-byte shorts, whatever the format.
	          frameBounds = new short[framecount][4];
	          frameRects = new short[framecount][][];
	          for(int i = 0; i < framecount; i++)
	          {
	              for(int j = 0; j < 4; j++)
	                  frameBounds[i][j] = in.readShort();

	              int rectcount = in.readByte();
	              frameRects[i] = new short[rectcount][4];
	              if(rectcount > 0)
			      {
	                  for(int j = 0; j < rectcount; j++)
	                  {
	                      frameRects[i][j][0] = in.readShort();
	                      frameRects[i][j][1] = in.readShort();
	                      frameRects[i][j][2] = in.readShort();
	                      frameRects[i][j][3] = in.readShort();
	                  }
			      }
	              int partcount = readValue(in);
	              // four values per part: source part, flip flags, dx, dy
	              frameParts[i] = new short[partcount << 2];
	              for(int j = 0; j < partcount; j++)
			      {
	                  frameParts[i][j << 2] = readValue(in);
	                  frameParts[i][(j << 2) + 1] = in.readByte();
	                  // Offsets use signed readByte in format 1 because readValue reads that byte
	                  // unsigned: a stored -4 would otherwise come back as 252.
	                  if(format == 1)
			          {
	                      frameParts[i][(j << 2) + 2] = in.readByte();
	                      frameParts[i][(j << 2) + 3] = in.readByte();
			          } else
	                  {
	                      frameParts[i][(j << 2) + 2] = readValue(in);
	                      frameParts[i][(j << 2) + 3] = readValue(in);
			          }
			      }

			  }

	          int actcount = readValue(in);
	          sequenceLengths = new short[actcount];
	          sequences = new short[actcount][];
	          sequenceMasks = new byte[actcount];
	          anchors = new short[actcount << 2];
	          for(int i = 0; i < actcount; i++)
			  {
	              int celcount = readValue(in);
	              sequenceLengths[i] = (short)celcount;
	              // Two shorts per cell: the frame index and how many advance ticks the frame
	              // stays shown.
	              sequences[i] = new short[celcount << 1];
	              for(int j = 0; j < celcount; j++)
			      {
	                  sequences[i][j << 1] = readValue(in);
	                  sequences[i][(j << 1) + 1] = readValue(in);
			      }
	              // Mask bits 1, 2, 4 and 8 say which of the sequence's four anchor slots follow
	              // in the stream; absent slots stay 0.
	              sequenceMasks[i] = in.readByte();
	              if((sequenceMasks[i] & 1) != 0)
	                  anchors[i << 2] = in.readShort();
	              if((sequenceMasks[i] & 2) != 0)
	                  anchors[(i << 2) + 1] = in.readShort();
	              if((sequenceMasks[i] & 4) != 0)
	                  anchors[(i << 2) + 2] = in.readShort();
	              if((sequenceMasks[i] & 8) != 0)
	                  anchors[(i << 2) + 3] = in.readShort();
			  }
			  in.close();
		  } catch(Throwable throwable) {
	          // Any failure, including IOException, reaches the caller unchanged although load
	          // declares nothing.
	          throw rethrow(throwable);
		  }
	  }

	  public final void draw(Graphics g, int x, int y, boolean flipX, boolean force, int frameIndex)
	  {
	      // Out-of-range indices, including the -1 that getPartIndex gives for a bad sequence or
	      // cell, draw nothing.
	      if(frameIndex >= frameParts.length || frameIndex < 0)
	          return;
	      short[] parts = frameParts[frameIndex];
	      for(int j = 0; j < parts.length; j += 4)
	      {
	          // & 0xffff reads the stored part index as unsigned; part 3 starts at
	          // sourceRects[15].
	          int partIndex = (parts[j] & 0xffff) * 5;
	          int partFlags = parts[j + 1] & 0xffff;
	          short srcX = sourceRects[partIndex];
	          short srcY = sourceRects[partIndex + 1];
	          short srcW = sourceRects[partIndex + 2];
	          short srcH = sourceRects[partIndex + 3];
	          short srcImg = sourceRects[partIndex + 4];
	          boolean flipH = flipX;
	          boolean flipV = false;
	          // A part's own flip bits XOR with the caller's flip, so a part stored mirrored draws
	          // unmirrored when the whole sprite is flipped.
	          flipH ^= (partFlags & 1) != 0;
	          flipV ^= (partFlags & 2) != 0;
	          boolean rotate = (partFlags & 4) != 0;
	          // When flipped, part offsets mirror around x.
	          int destX = flipX ? (x - parts[j + 2]) : (x + parts[j + 2]);
	          int destY = y + parts[j + 3];
	          short dw = rotate ? srcH : srcW;
	          short dh = rotate ? srcW : srcH;
	          // A horizontally flipped part must end, not start, at its mirrored offset: x 100,
	          // offset 10, width 16 and flipX give 90 - 16 = 74, covering 74 to 90, the mirror of
	          // 110 to 126.
	          destX -= (flipH ^ rotate) ? dw : 0;
	          destY -= flipV ? dh : 0;
	          // Values are MIDP Sprite transform constants: without rotation, 2 is TRANS_MIRROR, 1
	          // TRANS_MIRROR_ROT180 and 3 TRANS_ROT180; rotation with no flips gives 5,
	          // TRANS_ROT90.
	          int transform = rotate ? ((flipH ? 0 : 1) + (flipV ? 2 : 0) + 4) : ((flipH ? 2 : 0) + (flipV ? 1 : 0));
	          GameUtil.drawRegion(g, images[srcImg], srcX, srcY, srcW, srcH, transform, destX, destY, Graphics.TOP | Graphics.LEFT);
	      }
	  }

	  private short readValue(DataInputStream in) throws IOException
	  {
	      // Format 1 gives 0 to 255, format 2 a signed short, and format 4 an int cut to 16 bits
	      // (70000 becomes 4464); any other format reads nothing and returns 0.
	      if(format == 1)
	          return (short)(in.readByte() & 0xff);
	      if(format == 2)
	          return in.readShort();
	      if(format == 4)
	          return (short)in.readInt();
	      else
	          return 0;
	  }

	  public final int getPartIndex(int act, int idx)
	  {
	      // Returns -1 for a sequence or cell out of range; otherwise the cell's frame index read
	      // as unsigned.
	      if(act < 0 || act >= sequenceLengths.length)
	          return -1;
	      if(idx < 0 || idx >= sequenceLengths[act])
	          return -1;
	      else
	          return sequences[act][idx << 1] & 0xffff;
	  }

	  public final int[] getFrameBounds(int frameIndex)
	  {
	      // A fresh copy, so callers such as Enemy.init can keep or change it without touching the
	      // sprite.
	      int[] bounds = new int[4];
	      for(int i = 0; i < 4; i++)
	          bounds[i] = frameBounds[frameIndex][i];

	      return bounds;
	  }

	  // throws a checked exception without declaring it
	  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	  {
	      // The unchecked cast makes the compiler treat the throw as unchecked; the declared
	      // RuntimeException return lets callers write throw rethrow(e), though the method itself
	      // never returns.
	      throw (T) thrown;
	  }
}
