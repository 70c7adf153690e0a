// Stand-in for the mobimeta library: written for MinoTec from its callers and the MOBI file format.
package mobimeta;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The EXTH header of a book: its metadata records, in the order they are stored.
 */
public class EXTHHeader {
    /** The record type that holds the tags, separated by ';'. */
    private static final int TAGS = 105;

    private final List<EXTHRecord> records = new ArrayList<EXTHRecord>();
    private final Charset charset;

    /** An empty header, for a book that has none. */
    EXTHHeader(Charset charset) {
        this.charset = charset;
    }

    EXTHHeader(byte[] record0, int offset, Charset charset) throws IOException {
        this.charset = charset;
        ByteBuffer buffer = ByteBuffer.wrap(record0);
        if (offset + 12 > record0.length || !"EXTH".equals(new String(record0, offset, 4, StandardCharsets.ISO_8859_1))
                || offset + buffer.getInt(offset + 4) > record0.length) {
            throw new IOException("The EXTH header of the book is damaged");
        }
        int end = offset + buffer.getInt(offset + 4);
        int count = buffer.getInt(offset + 8);
        int position = offset + 12;
        for (int i = 0; i < count; i++) {
            int length = position + 8 <= end ? buffer.getInt(position + 4) : 0;
            if (length < 8 || position + length > end) {
                throw new IOException("EXTH record " + i + " of the book is damaged");
            }
            byte[] data = new byte[length - 8];
            System.arraycopy(record0, position + 8, data, 0, data.length);
            records.add(new EXTHRecord(buffer.getInt(position), data, charset));
            position += length;
        }
    }

    /** A length rounded up to a multiple of 4. */
    static int padded(int length) {
        return (length + 3) / 4 * 4;
    }

    Charset getCharset() {
        return charset;
    }

    public List<EXTHRecord> getRecordList() {
        return records;
    }

    public void removeRecordsWithType(int type) {
        records.removeIf(record -> type == record.getRecordTypeAsInt());
    }

    /**
     * Gives every record of the type the value; a null encoding means the book's own.
     * @return true when the book held a record of that type
     */
    public boolean setAllRecordsWithTypeToString(int type, String value, String encoding) {
        boolean found = false;
        for (int i = 0; i < records.size(); i++) {
            if (type == records.get(i).getRecordTypeAsInt()) {
                records.set(i, newRecord(type, value, encoding));
                found = true;
            }
        }
        return found;
    }

    public void addRecord(int type, String value, String encoding) {
        records.add(newRecord(type, value, encoding));
    }

    private EXTHRecord newRecord(int type, String value, String encoding) {
        byte[] data = value.getBytes(null == encoding ? charset : Charset.forName(encoding));
        return new EXTHRecord(type, data, charset);
    }

    /** The tags of all tag records, each once, in the order they are stored. */
    public ArrayList<String> getTagsAsArrayList() {
        ArrayList<String> tags = new ArrayList<String>();
        for (EXTHRecord record : records) {
            if (TAGS != record.getRecordTypeAsInt()) {
                continue;
            }
            for (String tag : record.getRecordDataAsString().split(";")) {
                if (!tag.trim().isEmpty() && !tags.contains(tag)) {
                    tags.add(tag);
                }
            }
        }
        return tags;
    }

    /** Stores the tags, separated by ';', in the tag records; null clears them. */
    public void setTags(String tags) {
        String value = null == tags ? "" : tags;
        if (!setAllRecordsWithTypeToString(TAGS, value, null)) {
            addRecord(TAGS, value, null);
        }
    }

    /** The header as stored: its head, the records and zero padding to a multiple of 4. */
    byte[] getBytes() {
        int length = 12;
        for (EXTHRecord record : records) {
            length += 8 + record.getRecordData().length;
        }
        ByteBuffer buffer = ByteBuffer.allocate(padded(length));
        buffer.put("EXTH".getBytes(StandardCharsets.ISO_8859_1)).putInt(length).putInt(records.size());
        for (EXTHRecord record : records) {
            buffer.putInt(record.getRecordTypeAsInt()).putInt(8 + record.getRecordData().length).put(record.getRecordData());
        }
        return buffer.array();
    }

    public void dumpHeader() {
        System.out.println("EXTH header");
        System.out.println("  records: " + records.size());
        for (EXTHRecord record : records) {
            int type = record.getRecordTypeAsInt();
            System.out.println("  " + type + " " + minotec.Utils.getRecordTypeString(type) + ": " + record.getRecordDataAsString());
        }
    }
}
