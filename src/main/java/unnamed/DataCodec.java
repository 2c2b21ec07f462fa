/*
 * Converts int arrays, ragged int matrices, string arrays and item pickup lists to and from blobs
 * of big-endian values, using DataOutputStream and DataInputStream over in-memory byte buffers.
 * The public write methods encode a value into its own buffer first, then write the buffer's size
 * as a 4-byte int followed by the bytes. The matching read methods read that size, read exactly
 * that many bytes and decode only those, so several sections can sit one after another in a stream
 * as long as they are read back in the order they were written. A size of 0 stands for a null
 * value. Every exception is printed and swallowed, so callers get null or partial results, never
 * an exception.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class DataCodec {
    /**
     * Layout is the row count, then for each row its length followed by its values, all as 4-byte
     * ints, so rows may differ in length; a 2x3 matrix takes 4 + 2*(4 + 3*4) = 36 bytes. A null
     * matrix gives null, which writeIntMatrix turns into a zero size.
     */
    private static final byte[] encodeIntMatrix(int[][] matrix) {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(bos);
        if (matrix != null) {
            final int rows = matrix.length;
            try {
                dos.writeInt(rows);
                for (int r = 0; r < rows; ++r) {
                    dos.writeInt(matrix[r].length);
                    for (int c = 0; c < matrix[r].length; ++c) {
                        dos.writeInt(matrix[r][c]);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return bos.toByteArray();
        }
        return null;
    }

    /**
     * Reverses encodeIntMatrix. If the bytes run out part way, the exception is printed and the
     * partly filled matrix is returned, with any row not yet read left null; the result is null
     * only when the row count itself cannot be read.
     */
    private static final int[][] decodeIntMatrix(byte[] data) {
        final ByteArrayInputStream bis = new ByteArrayInputStream(data);
        final DataInputStream dis = new DataInputStream(bis);
        int[][] matrix = null;
        try {
            final int rows = dis.readInt();
            // Only the outer array is allocated here; each row gets its length from the prefix
            // read just before its values.
            matrix = new int[rows][];
            for (int r = 0; r < rows; ++r) {
                final int[] row = new int[dis.readInt()];
                for (int c = 0; c < row.length; ++c) {
                    row[c] = dis.readInt();
                }
                matrix[r] = row;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return matrix;
    }

    /**
     * Layout is the count followed by each value, so [7, 9] encodes to 4 + 2*4 = 12 bytes; null
     * input gives null.
     */
    private static final byte[] encodeIntArray(int[] values) {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(bos);
        if (values != null) {
            final int length = values.length;
            try {
                dos.writeInt(length);
                for (int i = 0; i < length; ++i) {
                    dos.writeInt(values[i]);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return bos.toByteArray();
        }
        return null;
    }

    /**
     * As with the matrix, a short read returns the array with the unread tail left at 0.
     */
    private static final int[] decodeIntArray(byte[] data) {
        final ByteArrayInputStream bis = new ByteArrayInputStream(data);
        final DataInputStream dis = new DataInputStream(bis);
        int[] values = null;
        try {
            final int length = dis.readInt();
            values = new int[length];
            for (int i = 0; i < length; ++i) {
                values[i] = dis.readInt();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return values;
    }

    /**
     * Serializes an array of strings into a compact byte blob.
     *
     * @param strings entries to encode; may be {@code null}
     * @return encoded bytes, or {@code null} if the input was {@code null}
     */
    public static final byte[] encodeStrings(String[] strings) {
        // writeUTF stores each string as a 2-byte length plus its modified UTF-8 bytes, so {"ab"}
        // encodes to 4 + 2 + 2 = 8 bytes; a string whose encoded form exceeds 65535 bytes makes
        // writeUTF throw, and the bytes written before it are returned.
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(bos);
        if (strings != null) {
            final int length = strings.length;
            try {
                dos.writeInt(length);
                for (int i = 0; i < length; ++i) {
                    dos.writeUTF(strings[i]);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return bos.toByteArray();
        }
        return null;
    }

    /**
     * Reverses {@link #encodeStrings(String[])}.
     *
     * @param data serialized form produced by the encoder
     * @return the decoded strings, or {@code null} if the length could not be read
     */
    public static final String[] decodeStrings(byte[] data) {
        // On a short read the array is returned with the remaining entries left null.
        final ByteArrayInputStream bis = new ByteArrayInputStream(data);
        final DataInputStream dis = new DataInputStream(bis);
        String[] strings = null;
        try {
            final int length = dis.readInt();
            strings = new String[length];
            for (int i = 0; i < length; ++i) {
                strings[i] = dis.readUTF();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return strings;
    }

    /**
     * Each entry is one byte for the id and four for the count, so two items give 4 + 2*5 = 14
     * bytes. Only the low 8 bits of the id survive.
     */
    private static final byte[] encodePickups(Item[] items) {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(bos);
        if (items != null) {
            final int length = items.length;
            try {
                // The prefix counts entries, not bytes; applyEntries loops over this many id/count
                // pairs.
                dos.writeInt(length);
                for (int i = 0; i < length; ++i) {
                    dos.writeByte(items[i].id);
                    dos.writeInt(items[i].count);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return bos.toByteArray();
        }
        return null;
    }

    /**
     * Reads the pairs written by encodePickups, looks up each id with ItemManager.getItem under
     * the given category and adds the result to mgr with the count that follows it. The id byte is
     * read before the count because that is the order they were written in.
     */
    private static final void applyEntries(byte[] data, int category, ItemManager mgr) {
        final ByteArrayInputStream bis = new ByteArrayInputStream(data);
        final DataInputStream dis = new DataInputStream(bis);
        try {
            final int length = dis.readInt();
            for (int i = 0; i < length; ++i) {
                final Item proto = ItemManager.getItem(category, dis.readByte());
                mgr.addItem(proto, dis.readInt());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A size of 0, which writeIntMatrix writes for null, returns null and consumes only the 4-byte
     * prefix; otherwise exactly the stated number of bytes is consumed before decoding, which
     * keeps the stream aligned for whatever section follows.
     */
    public static final int[][] readIntMatrix(DataInputStream dis) {
        try {
            Game.log("dis" + dis);
            int length = dis.readInt();
            Game.log("len" + length);
            if (length != 0) {
                final byte[] data = new byte[length];
                dis.readFully(data);
                return decodeIntMatrix(data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Same framing as readIntMatrix: size 0 returns null, and any other size reads that many bytes
     * and decodes them as an int array.
     */
    public static final int[] readIntArray(DataInputStream dis) {
        try {
            final int length = dis.readInt();
            if (length == 0) {
                return null;
            }
            final byte[] data = new byte[length];
            dis.readFully(data);
            return decodeIntArray(data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads one length-prefixed list of item entries from {@code dis}
     * and hands them to {@code mgr} under the given item {@code category}.
     *
     * @param dis       stream positioned at the start of the list
     * @param category  item category to apply
     * @param mgr       destination manager the entries are added to
     */
    public static final void readAndApply(DataInputStream dis, int category, ItemManager mgr) {
        // A size of 0 consumes only the prefix and adds nothing to mgr.
        try {
            final int length = dis.readInt();
            if (length != 0) {
                final byte[] data = new byte[length];
                dis.readFully(data);
                applyEntries(data, category, mgr);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An empty matrix still encodes to 4 bytes (a row count of 0), so its size is 4 and it reads
     * back as an empty matrix, while null writes size 0 and reads back as null.
     */
    public static final void writeIntMatrix(DataOutputStream dos, int[][] matrix) {
        try {
            final byte[] data = encodeIntMatrix(matrix);
            if (data == null) {
                dos.writeInt(0);
            } else {
                dos.writeInt(data.length);
                dos.write(data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same framing as writeIntMatrix; an empty array is written as size 4 holding a zero count,
     * which readIntArray reads back as an empty array.
     */
    public static final void writeIntArray(DataOutputStream dos, int[] values) {
        try {
            final byte[] data = encodeIntArray(values);
            if (data == null) {
                dos.writeInt(0);
            } else {
                dos.writeInt(data.length);
                dos.write(data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pair with readAndApply, which reads this section and adds the entries to a manager instead
     * of returning them.
     */
    public static final void writePickups(DataOutputStream dos, Item[] items) {
        try {
            final byte[] data = encodePickups(items);
            if (data == null) {
                dos.writeInt(0);
            } else {
                dos.writeInt(data.length);
                dos.write(data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
