import javax.microedition.rms.RecordStore;

/**
 * The save: one record of 21 bytes in the record store, read into a static buffer and written
 * back. Slots: 0 licence runs / bought flag, 1 level, 2-5 career score, 6 max stage, 7 start type,
 * 8 stage, 9-12 arcade running score, 13-16 career best, 17-20 arcade best.
 */
public final class ByteDecoder
{
  private static final String STORE_NAME = "SYN_SSSI";
  private static final int RECORD_SIZE = 21;
  /**
   * The buffer is static, so every instance shares it. get and set work on it even with no store
   * open, and save writes whatever it holds at that moment.
   */
  private static byte[] data = new byte[RECORD_SIZE];
  private RecordStore store;
  private int recordId;

  public final void open()
  {
    try
    {
      // The second argument creates the store if it does not exist yet.
      store = RecordStore.openRecordStore(STORE_NAME, true);
      // the record is created, all zero, on first use
      if (store.getNumRecords() == 0)
        recordId = store.addRecord(new byte[RECORD_SIZE], 0, RECORD_SIZE);
      else
        recordId = store.enumerateRecords(null, null, false).nextRecordId();
    }
    catch (Exception ex)
    {
      System.out.println("Exception while opening the save: " + ex);
    }
  }

  public final void load()
  {
    try
    {
      byte[] record = store.getRecord(recordId);
      // At most 21 bytes are copied. A shorter record leaves the rest of the buffer as it was
      // before, from an earlier load or the initial zeros.
      System.arraycopy(record, 0, data, 0, Math.min(record.length, RECORD_SIZE));
    }
    catch (Exception ex)
    {
      System.out.println("Exception while reading the save: " + ex);
    }
  }

  public final void read()
  {
    load();
  }

  public final void save()
  {
    try
    {
      store.setRecord(recordId, data, 0, RECORD_SIZE);
    }
    catch (Exception ex)
    {
      System.out.println("Exception while writing the save: " + ex);
    }
  }

  public final void commit()
  {
    save();
  }

  public final void close()
  {
    try
    {
      store.closeRecordStore();
    }
    catch (Exception ex)
    {
      System.out.println("Exception while closing the save: " + ex);
    }
    // After close, load and save fail inside their try blocks and only print, until open is called
    // again.
    store = null;
  }

  public static byte readByte(byte slot)
  {
    return data[slot];
  }

  public static byte get(byte slot)
  {
    return readByte(slot);
  }

  public static void writeByte(byte slot, byte value)
  {
    data[slot] = value;
  }

  public static void set(byte slot, byte value)
  {
    writeByte(slot, value);
  }

  // big-endian: b0 is the highest byte
  public static int bytesToInt(byte b0, byte b1, byte b2, byte b3)
  {
    // Masking with 0xff stops a negative byte from sign-extending over the higher bytes. For
    // example, bytes 0, 0, 1, 44 give 300.
    return ((b0 & 0xff) << 24) | ((b1 & 0xff) << 16) | ((b2 & 0xff) << 8) | (b3 & 0xff);
  }

  public static int toInt(byte b0, byte b1, byte b2, byte b3)
  {
    return bytesToInt(b0, b1, b2, b3);
  }

  public static byte[] toBytes(int value)
  {
    // This is the inverse of bytesToInt: 300 gives 0, 0, 1, 44, the high byte first.
    return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
  }
}
