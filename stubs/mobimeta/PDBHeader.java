// Stand-in for the mobimeta library: written for MinoTec from its callers and the MOBI file format.
package mobimeta;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The Palm database header of a book: its name, type, creator and record list.
 */
public class PDBHeader {
    /** Size of the fixed part of the header, before the record list. */
    static final int LENGTH = 78;

    private final String name;
    private final String type;
    private final String creator;
    private final int[] recordOffsets;

    PDBHeader(byte[] data) throws IOException {
        if (data.length < LENGTH) {
            throw new IOException("The file is too short to be a MOBI book");
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        name = new String(data, 0, 32, StandardCharsets.ISO_8859_1).replace("\0", "");
        type = new String(data, 60, 4, StandardCharsets.ISO_8859_1);
        creator = new String(data, 64, 4, StandardCharsets.ISO_8859_1);
        if (!"BOOK".equals(type) || !"MOBI".equals(creator)) {
            throw new IOException("The file is no MOBI book: its type and creator are '" + type + creator + "'");
        }
        int count = buffer.getShort(76) & 0xFFFF;
        if (count < 1 || data.length < LENGTH + 8 * count) {
            throw new IOException("The record list of the MOBI book is damaged");
        }
        recordOffsets = new int[count + 1];
        for (int i = 0; i < count; i++) {
            recordOffsets[i] = buffer.getInt(LENGTH + 8 * i);
        }
        recordOffsets[count] = data.length;
        for (int i = 0; i < count; i++) {
            if (recordOffsets[i] < LENGTH + 8 * count || recordOffsets[i] > recordOffsets[i + 1]) {
                throw new IOException("Record " + i + " of the MOBI book lies outside the file");
            }
        }
    }

    /** Start of record i; for i equal to the record count, the end of the file. */
    int getRecordOffset(int i) {
        return recordOffsets[i];
    }

    /** The header and record list, with every record after the first moved by delta bytes. */
    byte[] getBytes(byte[] data, int delta) {
        ByteBuffer buffer = ByteBuffer.allocate(LENGTH + 8 * (recordOffsets.length - 1));
        buffer.put(data, 0, buffer.capacity());
        for (int i = 1; i < recordOffsets.length - 1; i++) {
            buffer.putInt(LENGTH + 8 * i, recordOffsets[i] + delta);
        }
        return buffer.array();
    }

    public void dumpHeader() {
        System.out.println("PDB header");
        System.out.println("  name: " + name);
        System.out.println("  type: " + type + ", creator: " + creator);
        System.out.println("  records: " + (recordOffsets.length - 1));
    }
}
