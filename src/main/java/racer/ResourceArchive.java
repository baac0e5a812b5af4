/*
 * Loads a packed resource file whose header holds a little-endian entry count, then each entry's
 * size and zero-terminated name, followed by all entry bodies in header order. Bodies can be read
 * all at once with loadAll, or one per call with openResource followed by repeated readNext.
 * Lookups by name scan the header names and return stored byte arrays or images decoded from them.
 */
package racer;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads and provides access to resource collections.
**/

public class ResourceArchive
{
  /**
   * One buffer per entry, allocated at its declared size when the header is read.
   */
  private byte[][] resourceData;
  private int entryCount;
  private String[] entryNames;
  private int[] entrySizes;
  private InputStream stream;
  /**
   * Next entry body to read; -1 when no incremental load is open.
   */
  private int readIndex;

  public ResourceArchive()
  {
    entryCount = 0;
    resourceData = null;
    entrySizes = null;
    entryNames = null;
    stream = null;
    readIndex = -1;
  }

  /**
   * Clears every entry and closes any open stream, so all lookups afterwards find nothing.
   */
  public void reset()
  {
    int i;

    if (resourceData != null)
      for (i = 0; i < entryCount; i++) resourceData[i] = null;

    entryCount = 0;
    resourceData = null;
    entrySizes = null;
    entryNames = null;

    if (stream != null)
    {
      try { stream.close(); } catch (Exception e) {}
      stream = null;
      readIndex = -1;
    }

    System.gc();
  }

  /**
   * Reads only the header and allocates the body buffers; returns the entry count, or 0 after a
   * failure, since the catch resets.
   */
  public int openResource(String fileName)
  {
    int i;

    reset();

    System.gc();

    try
    {
      stream = getClass().getResourceAsStream(fileName);
      entryCount = readInt(stream);
      entryNames = new String[entryCount];
      entrySizes = new int[entryCount];
      resourceData = new byte[entryCount][];

      System.gc();

      for (i = 0; i < entryCount; i++)
      {
        entrySizes[i] = readInt(stream);
        entryNames[i] = readString(stream);
        resourceData[i] = new byte[entrySizes[i]];
      }

      readIndex = 0;

      System.gc();
    }
    catch (Exception e) { reset(); }

    return entryCount;
  }

  /**
   * Reads one entry body. Returns 1 after each entry, 0 once all are read and the stream is
   * closed, -1 when nothing is open, and -2 after a read error, which also resets the archive.
   */
  public int readNext()
  {
    if (readIndex == -1) return -1;

    if (readIndex == entryCount)
    {
      try { stream.close(); } catch (Exception e) {}
      stream = null;
      readIndex = -1;
      return 0;
    }

    try
    {
      new DataInputStream(stream).readFully(resourceData[readIndex], 0, entrySizes[readIndex]);
      readIndex++;
      return 1;
    }
    catch (Exception e) { reset(); }

    return -2;
  }

  /**
   * Reads the header and all bodies in a single pass; on an exception it prints it and closes the
   * stream.
   */
  public void loadAll(String fileName)
  {
    InputStream in = null;
    int i;

    System.gc();

    try
    {
      in = getClass().getResourceAsStream(fileName);
      entryCount = readInt(in);
      entryNames = new String[entryCount];
      entrySizes = new int[entryCount];
      resourceData = new byte[entryCount][];

      System.gc();

      for (i = 0; i < entryCount; i++)
      {
        entrySizes[i] = readInt(in);
        entryNames[i] = readString(in);
        resourceData[i] = new byte[entrySizes[i]];
      }

      System.gc();

      for (i = 0; i < entryCount; i++) new DataInputStream(in).readFully(resourceData[i], 0, entrySizes[i]);

      System.gc();

      in.close();
    }
    catch (Exception e) { System.out.println("Exception: " + e); if (in != null) try { in.close(); } catch (Exception f) {} }

    System.gc();
  }

  public int getCount()
  {
    return entryCount;
  }

  /**
   * Uses the first exact name match, returning -1 if there is none.
   */
  public int indexOf(String name)
  {
    int i;

    for (i = 0; i < entryCount; i++)
      if (name.equals(entryNames[i])) return i;

    return -1;
  }

  /**
   * Unknown names give size 0, and getData gives null for them.
   */
  public int getSize(String name)
  {
    int i;

    if ((i = indexOf(name)) == -1) return 0;
    return getSizeAt(i);
  }

  public byte[] getData(String name)
  {
    int i;

    if ((i = indexOf(name)) == -1) return null;
    return getDataAt(i);
  }

  public String getName(int index)
  {
    return entryNames[index];
  }

  public int getSizeAt(int index)
  {
    return entrySizes[index];
  }

  public byte[] getDataAt(int index)
  {
    return resourceData[index];
  }

  public Image getImage(String name)
  {
    int i;

    if ((i = indexOf(name)) == -1) return null;
    return getImageAt(i);
  }

  public Image getImageAt(int index)
  {
    return Image.createImage(resourceData[index], 0, entrySizes[index]);
  }

  public Image[] getImages(String name)
  {
    int i;

    if ((i = indexOf(name)) == -1) return null;
    return getImagesAt(i);
  }

  /**
   * The entry begins with an image count, then an (offset, length) pair of ints per image; for
   * example image 1 reads its offset at byte 12 and its length at byte 16.
   */
  public Image[] getImagesAt(int index)
  {
    byte data[] = resourceData[index];
    int i, imageCount = readIntAt(data, 0);

    Image images[] = new Image[imageCount];
    for (i = 0; i < imageCount; i++)
      images[i] = Image.createImage(data,
        readIntAt(data, 4 + (i << 3)),
        readIntAt(data, 8 + (i << 3)));

    return images;
  }

  /**
   * Combines four bytes, low byte first.
   */
  private int readInt(InputStream in) throws Exception
  {
    return (in.read() & 0xff) |
      ((in.read() & 0xff) << 8) |
      ((in.read() & 0xff) << 16) |
      ((in.read() & 0xff) << 24);
  }

  private int readIntAt(byte data[], int offset)
  {
    return (data[offset] & 0xff) |
      ((data[offset + 1] & 0xff) << 8) |
      ((data[offset + 2] & 0xff) << 16) |
      ((data[offset + 3] & 0xff) << 24);
  }

  /**
   * Reads bytes up to a zero byte, turning each byte into one char.
   */
  private static String readString(InputStream in) throws Exception
  {
    String s = "";
    for (int i = in.read(); i != 0; i = in.read()) s = s + (char)i;
    return s;
  }
}
