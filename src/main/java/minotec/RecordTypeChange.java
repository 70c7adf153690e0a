package minotec;

/**
 * One change to the EXTH records of a book: a new value for a record type, or its deletion.
 */
public class RecordTypeChange {
    /**
     * The EXTH record type number, e.g. 100 holds the author in the tests' books.
     */
    private final int type;
    private final String value;
    private final boolean delete;

    public RecordTypeChange(int type, String value, boolean delete) {
        this.type = type;
        this.value = value;
        this.delete = delete;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public boolean getDelete() {
        return delete;
    }
}
