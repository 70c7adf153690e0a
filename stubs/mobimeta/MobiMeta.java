// Stand-in for the mobimeta library: written for MinoTec from its callers and the MOBI file format.
package mobimeta;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A MOBI book read into memory, whose EXTH metadata can be changed and written back.
 */
public class MobiMeta {
    private final byte[] data;
    private final PDBHeader pdbHeader;
    private final MobiHeader mobiHeader;

    public MobiMeta(File file) throws IOException {
        data = Files.readAllBytes(file.toPath());
        pdbHeader = new PDBHeader(data);
        mobiHeader = new MobiHeader(Arrays.copyOfRange(data, pdbHeader.getRecordOffset(0), pdbHeader.getRecordOffset(1)));
    }

    public PDBHeader getPDBHeader() {
        return pdbHeader;
    }

    public MobiHeader getMobiHeader() {
        return mobiHeader;
    }

    /** Writes the book with the current EXTH header; the file may be the one it was read from. */
    public void saveToNewFile(File file) throws IOException {
        byte[] record0 = mobiHeader.getBytes();
        int start = pdbHeader.getRecordOffset(0);
        int end = pdbHeader.getRecordOffset(1);
        byte[] header = pdbHeader.getBytes(data, record0.length - (end - start));
        ByteBuffer buffer = ByteBuffer.allocate(data.length + record0.length - (end - start));
        buffer.put(header).put(data, header.length, start - header.length).put(record0).put(data, end, data.length - end);
        Files.write(file.toPath(), buffer.array());
    }
}
