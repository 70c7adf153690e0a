// Stand-in for the mobimeta library: written for MinoTec from its callers and the MOBI file format.
package mobimeta;

import java.nio.charset.Charset;

/**
 * One EXTH record: its type and data, read as text in the book's encoding.
 */
public class EXTHRecord {
    private final int type;
    private final byte[] data;
    private final Charset charset;

    EXTHRecord(int type, byte[] data, Charset charset) {
        this.type = type;
        this.data = data;
        this.charset = charset;
    }

    public int getRecordTypeAsInt() {
        return type;
    }

    public String getRecordDataAsString() {
        return new String(data, charset);
    }

    byte[] getRecordData() {
        return data;
    }
}
