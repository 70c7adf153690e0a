// Stand-in for the mobimeta library: written for MinoTec from its callers and the MOBI file format.
package mobimeta;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The MOBI header in record 0 of a book, with the EXTH header that follows it.
 */
public class MobiHeader {
    private static final int FULL_NAME_OFFSET = 0x54;
    private static final int FULL_NAME_LENGTH = 0x58;
    private static final int EXTH_FLAGS = 0x80;
    private static final int EXTH_FLAG = 0x40;

    private final byte[] record0;
    private final int headerLength;
    private final int textEncoding;
    private final int fullNameOffset;
    private final int fullNameLength;
    private final int exthFlags;
    /** Where the EXTH header starts and where the bytes after it, padding included, start. */
    private final int exthStart;
    private final int exthEnd;
    private final EXTHHeader exthHeader;

    MobiHeader(byte[] record0) throws IOException {
        this.record0 = record0;
        if (record0.length < EXTH_FLAGS + 4
                || !"MOBI".equals(new String(record0, 16, 4, StandardCharsets.ISO_8859_1))) {
            throw new IOException("The first record of the book holds no MOBI header");
        }
        ByteBuffer buffer = ByteBuffer.wrap(record0);
        headerLength = buffer.getInt(20);
        textEncoding = buffer.getInt(28);
        fullNameOffset = buffer.getInt(FULL_NAME_OFFSET);
        fullNameLength = buffer.getInt(FULL_NAME_LENGTH);
        exthFlags = buffer.getInt(EXTH_FLAGS);
        exthStart = 16 + headerLength;
        Charset charset = 65001 == textEncoding ? StandardCharsets.UTF_8 : Charset.forName("windows-1252");
        if (0 != (exthFlags & EXTH_FLAG)) {
            exthHeader = new EXTHHeader(record0, exthStart, charset);
            exthEnd = exthStart + EXTHHeader.padded(buffer.getInt(exthStart + 4));
        } else {
            exthHeader = new EXTHHeader(charset);
            exthEnd = exthStart;
        }
    }

    public EXTHHeader getEXTHHeader() {
        return exthHeader;
    }

    /** Record 0 with the current EXTH header in place of the one read. */
    byte[] getBytes() {
        byte[] exth = exthHeader.getBytes();
        int delta = exth.length - (exthEnd - exthStart);
        ByteBuffer buffer = ByteBuffer.allocate(record0.length + delta);
        buffer.put(record0, 0, exthStart).put(exth).put(record0, exthEnd, record0.length - exthEnd);
        buffer.putInt(EXTH_FLAGS, exthFlags | EXTH_FLAG);
        if (fullNameOffset >= exthEnd) {
            buffer.putInt(FULL_NAME_OFFSET, fullNameOffset + delta);
        }
        return buffer.array();
    }

    public void dumpHeader() {
        System.out.println("MOBI header");
        System.out.println("  header length: " + headerLength);
        System.out.println("  text encoding: " + textEncoding);
        if (fullNameOffset + fullNameLength <= record0.length) {
            System.out.println("  full name: " + new String(record0, fullNameOffset, fullNameLength, exthHeader.getCharset()));
        }
        System.out.println("  EXTH flags: 0x" + Integer.toHexString(exthFlags));
    }
}
