/*
 * Reads a binary sprite description from a classpath resource into a Sprite's module, frame and
 * action tables, then attaches the image; unloadSprite drops those tables again. loadSprite checks
 * a leading magic int and two version bytes, then reads three counted sections in a fixed order.
 * Any failure, including a missing resource, is printed and swallowed. The sprite may then be left
 * with some tables filled and its loaded flag unchanged.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public abstract class ObjectPool
{
  // reads a SpriteX binary: header, modules, frames, actions
  public static final void loadSprite(Sprite paramSprite, String paramString, Image paramImage)
  {
    try
    {
      // The path is resolved through String's class, so it needs a leading '/' to be found outside
      // the java.lang package.
      InputStream localInputStream = paramString.getClass().getResourceAsStream(paramString);
      DataInputStream localDataInputStream = new DataInputStream(localInputStream);
      // The header must be exactly this int followed by bytes 33 and 1; any other value aborts the
      // load.
      if (localDataInputStream.readInt() != 1397772888)
        throw new Exception("invalid SpriteX format\n");
      if (localDataInputStream.readByte() != 33)
        throw new Exception("version no matching\n");
      if (localDataInputStream.readByte() != 1)
        throw new Exception("byte sequence error\n");
      paramSprite.moduleCount = localDataInputStream.readInt();
      // Each module is four ints, stored in file order.
      paramSprite.modules = new int[paramSprite.moduleCount][4];
      int j;
      int k;
      int m;
      int i3;
      for (j = 0; j < paramSprite.moduleCount; j++)
      {
        paramSprite.modules[j][0] = localDataInputStream.readInt();
        paramSprite.modules[j][1] = localDataInputStream.readInt();
        paramSprite.modules[j][2] = localDataInputStream.readInt();
        paramSprite.modules[j][3] = localDataInputStream.readInt();
      }
      paramSprite.frameCount = localDataInputStream.readInt();
      paramSprite.frames = new int[paramSprite.frameCount][];
      for (j = 0; j < paramSprite.frameCount; j++)
      {
        k = localDataInputStream.readInt();
        int n = localDataInputStream.readInt();
        m = localDataInputStream.readInt();
        // Frame row layout is length, k, n, m, four header ints, then k four-int entries, n
        // four-int entries and m two-int entries. For example, k 2, n 1 and m 1 give 8 + 8 + 4 + 2
        // = 22 ints.
        int i2 = 8 + k * 4 + n * 4 + m * 2;
        paramSprite.frames[j] = new int[i2];
        paramSprite.frames[j][0] = i2;
        paramSprite.frames[j][1] = k;
        paramSprite.frames[j][2] = n;
        paramSprite.frames[j][3] = m;
        paramSprite.frames[j][4] = localDataInputStream.readInt();
        paramSprite.frames[j][5] = localDataInputStream.readInt();
        paramSprite.frames[j][6] = localDataInputStream.readInt();
        paramSprite.frames[j][7] = localDataInputStream.readInt();
        // i4 is the write cursor, starting just past the 8-slot header.
        int i4 = 8;
        for (i3 = 0; i3 < k; i3++)
        {
          paramSprite.frames[j][(0 + i4)] = localDataInputStream.readInt();
          paramSprite.frames[j][(1 + i4)] = localDataInputStream.readInt();
          paramSprite.frames[j][(2 + i4)] = localDataInputStream.readInt();
          paramSprite.frames[j][(3 + i4)] = localDataInputStream.readInt();
          i4 += 4;
        }
        for (i3 = 0; i3 < n; i3++)
        {
          paramSprite.frames[j][(0 + i4)] = localDataInputStream.readInt();
          paramSprite.frames[j][(1 + i4)] = localDataInputStream.readInt();
          paramSprite.frames[j][(2 + i4)] = localDataInputStream.readInt();
          paramSprite.frames[j][(3 + i4)] = localDataInputStream.readInt();
          i4 += 4;
        }
        for (i3 = 0; i3 < m; i3++)
        {
          paramSprite.frames[j][(0 + i4)] = localDataInputStream.readInt();
          paramSprite.frames[j][(1 + i4)] = localDataInputStream.readInt();
          i4 += 2;
        }
      }
      paramSprite.actionCount = localDataInputStream.readInt();
      paramSprite.actions = new int[paramSprite.actionCount][];
      for (j = 0; j < paramSprite.actionCount; j++)
      {
        k = localDataInputStream.readInt();
        int i1;
        // Type byte 1 means two ints per entry and any other value means one. The row holds
        // length, count, type, one int, then the entries; 3 entries of type 1 give 4 + 6 = 10
        // ints.
        if ((i1 = localDataInputStream.readByte()) == 1)
          m = 4 + k * 2;
        else
          m = 4 + k;
        paramSprite.actions[j] = new int[m];
        paramSprite.actions[j][0] = m;
        paramSprite.actions[j][1] = k;
        paramSprite.actions[j][2] = i1;
        paramSprite.actions[j][3] = localDataInputStream.readInt();
        i3 = 4;
        if (i1 == 1)
        {
          for (int i5 = 0; i5 < k; i5++)
          {
            paramSprite.actions[j][i3] = localDataInputStream.readInt();
            paramSprite.actions[j][(i3 + 1)] = localDataInputStream.readInt();
            i3 += 2;
          }
        }
        else
          for (int i5 = 0; i5 < k; i5++)
          {
            paramSprite.actions[j][i3] = localDataInputStream.readInt();
            i3++;
          }
      }
      // These flags are reached only after every section is read, so a failed load does not set
      // them.
      paramSprite.setImage(paramImage);
      paramSprite.loaded = true;
      paramSprite.released = false;
      // The stream is closed only on this success path.
      localInputStream.close();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  /**
   * Drops the tables and the image reference, marks the sprite released and asks for garbage
   * collection. loaded is left as it was.
   */
  public static final void unloadSprite(Sprite paramSprite)
  {
    paramSprite.actions = null;
    paramSprite.image = null;
    paramSprite.frames = null;
    paramSprite.modules = null;
    paramSprite.released = true;
    System.gc();
  }
}
