package minotec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import mobimeta.EXTHHeader;
import mobimeta.EXTHRecord;
import mobimeta.MobiMeta;

/**
 * Wraps one book file on disk and lazily loads its MOBI header. Until a getTags call has loaded the
 * header, or when it could not be read, the book acts as if it had no tags and no records, changes
 * to it are not stored and it has nothing to dump.
 */
public final class BookFile { 
    private File bookFile = null; 
    boolean show = false;
    /** Holds header info for the MOBI book file */
    private MobiMeta mobiMeta = null;

    
    /** Creates a BookFile and counts it as a read book.
    * @param bookFile the path to the specified BookFile
    */
    public BookFile(File bookFile) { 
        this.setBookFile(bookFile);
        // Every construction counts as a book read, so creating a BookFile for any other purpose
        // inflates the total.
        Counter.addBook();
    } 

    /**
    * Get tags
    * @return an arraylist of tags for a book file.
    */
    public ArrayList<String> getTags() {
        ArrayList<String> tags = null;
        
        // The header is parsed only once. If parsing fails, mobiMeta still holds nothing and the
        // next call tries again.
        if (null == mobiMeta) { // book header not loaded yet
            try {
                mobiMeta = new MobiMeta(bookFile);
                tags = mobiMeta.getMobiHeader().getEXTHHeader().getTagsAsArrayList();
            } catch (Exception e) {
                // A failure is reported and null is returned, so callers must handle null as well
                // as an empty list.
                JOptionPane.showMessageDialog(null, "An error was encountered retrieving the tags for the book '"+bookFile.getAbsolutePath()+"'. The exception was '"+e.getMessage()+"'. The application will proceed, acting as if the book had no tags.","MinoTec",JOptionPane.ERROR_MESSAGE, Utils.getImg());
            }
        } else {
            tags = mobiMeta.getMobiHeader().getEXTHHeader().getTagsAsArrayList();
        }
        return tags;
    }
    
    public MobiMeta getMobiMeta() {
        return mobiMeta;
    }
    
    /**
     * An empty list if the header has not been loaded.
     */
    public List<EXTHRecord> getEXTHRecords() {
        return null == mobiMeta ? new ArrayList<EXTHRecord>() : mobiMeta.getMobiHeader().getEXTHHeader().getRecordList();        
    }

    public String getShortName() {
        String name = bookFile.getName();
        
        // Only a lowercase ".mobi" suffix is stripped, so "Book.MOBI" keeps its extension. For
        // example "Dune.mobi" becomes "Dune".
        if (name.endsWith(".mobi")) {
            name = name.substring(0, name.length()-5);
        }
        return name;
    }
    
    
    /** Override inherited toString
    * @return The title of the BookFile object. 
    */
    @Override
    public String toString()  {
        return getShortName();
    } 

    public File getBookFile() {
        return bookFile;
    }
    
    /**
     * Applies the changes to the in-memory EXTH header in list order, then writes the whole book
     * back over its own path. A save failure is only shown in a dialog, and true is returned
     * whatever happens.
     */
    public boolean storeChanges(ArrayList<RecordTypeChange> changes) {

        boolean ok = true;
        boolean found = false;
        EXTHHeader exthHeader = null == mobiMeta ? null : mobiMeta.getMobiHeader().getEXTHHeader();
        
        // A null change list, or a header not loaded, leaves both the header and the file untouched.
        if (null != changes && null != exthHeader) {

            for (int i=0; i<changes.size();i++) {

                RecordTypeChange change = changes.get(i);

                // A delete removes every record of that type. Any other change overwrites all
                // existing records of the type, or adds one when none exist.
                if (change.getDelete()) {
                    exthHeader.removeRecordsWithType(change.getType());
                } else {
                    found = exthHeader.setAllRecordsWithTypeToString(change.getType(), change.getValue(), null);
                    if (!found)
                        exthHeader.addRecord(change.getType(), change.getValue(), null);
                }
            }
                
            try {
                 // The in-memory header keeps the changes even when this save fails.
                 mobiMeta.saveToNewFile(bookFile.getAbsoluteFile());
            } catch (Exception e) {
                JOptionPane.showMessageDialog(null, "An error was encountered saving the changes to the book \r\n'"+bookFile.getAbsolutePath()+"'.\r\nThe exception was\r\n'"+e.getMessage()+"'.\r\nThe changes to the book cannot be saved at this time.","MinoTec",JOptionPane.ERROR_MESSAGE, Utils.getImg());
            }

        }
        
        return ok;
    }
    
    public void setBookFile( File bookFile ) {
        this.bookFile = bookFile; 
    }
    
    public void setTags(ArrayList<String> tags) {
        setBookFileTags(tags);
    }
    public boolean isShow() {
        return show;
    }
    public void setShow(boolean show) {
        this.show = show;
    }
    
    /**
    * 
    * @param tags array list of tags to add to this book.
    * Adds the specified tags to this book by <strong>overwriting</strong> any current
    * tags for this book.
    */
    private void setBookFileTags(ArrayList<String> tags) {

        // Joins the tags with ";", so ["a","b"] becomes "a;b". A null list becomes "" and clears
        // the tag text. An empty non-null list leaves tagString null, so nothing is stored.
        String tagString = null;
        
        if (null == tags)
            tagString = "";
        else {
            for (int i=0; null != tags && i<tags.size(); i++) {
                
                 if (null == tagString)
                     tagString = tags.get(i);
                 else
                     tagString = tagString + ";" + tags.get(i);
            }
        }
        
        if (null != tagString) {

            ArrayList<RecordTypeChange> changes = new ArrayList<RecordTypeChange>();
            // 105 is the EXTH record type holding the tags
            changes.add(new RecordTypeChange(105, tagString, false));
            storeChanges(changes);
            // The cached tag text is updated after the file write, so it reflects the new tags
            // even if saving failed.
            if (null != mobiMeta)
                mobiMeta.getMobiHeader().getEXTHHeader().setTags(tagString);        
        }

    }    
    

    /**
    * 
    * Delete metadata tags. 
    */
    public void deleteBookFileTags() {
        
            ArrayList<RecordTypeChange> changes = new ArrayList<RecordTypeChange>();
            // Clears the tags by storing an empty string under type 105 rather than deleting the
            // record.
            changes.add(new RecordTypeChange(105, "", false));
            storeChanges(changes);
            if (null != mobiMeta)
                mobiMeta.getMobiHeader().getEXTHHeader().setTags(null);        
    }    

    /**
     * Give a data-dump on the current book object. 
     */
    public void dumpBookFile() {
        if (null == mobiMeta)
            return;
        mobiMeta.getPDBHeader().dumpHeader();
        mobiMeta.getMobiHeader().dumpHeader();
        mobiMeta.getMobiHeader().getEXTHHeader().dumpHeader();
    }
    
    /**
    * Filtering of books
    * @param currentTags the currently selected tags
    * @return true if the book should be shown
    */
    
    public boolean shouldIShow(ArrayList<String> currentTags) {

        // Decides visibility from the cached tags. The comparisons trim and ignore case only in
        // mode 0, while modes 1 and 2 use exact String equality.
        ArrayList<String> tags = null == mobiMeta ? null : mobiMeta.getMobiHeader().getEXTHHeader().getTagsAsArrayList();
        boolean match = false;
        int showProp = Props.getShowBooksNoTags();
        int andOrTags = Props.getAndOrTags();
        
        if (null != tags && 0 < tags.size()) {
            
            // Book has tag(s)

            if (0 == andOrTags) {

                if (null != currentTags) {

                    for (int i=0; !match && i<tags.size(); i++){
                        String tag = tags.get(i).trim();
                        
                        for (int k=0; !match && k<currentTags.size(); k++) {
                            String tagListTag = currentTags.get(k).trim();
                            match = tag.equalsIgnoreCase(tagListTag);
                        }
                    }
                } else 
                    match = true;
                
            } else if (1 == andOrTags) { // current tag list should contain all the book's tags
                
                if (null != currentTags)
                    match = currentTags.containsAll(tags);
                else
                    match = true;
                
            }  else if (2 == andOrTags) { // the book's tags must include all current tags
                
                if (null != currentTags)
                    match = tags.containsAll(currentTags);
                else
                    match = true;
                
            } else {
                    match = true; // let it show because there's nothing we can do about it
                    JOptionPane.showMessageDialog(null, "An invalid property for the andOrTags property of '"+andOrTags+"' was encountered. The application will proceed assuming the book is to be shown.","MinoTec",JOptionPane.ERROR_MESSAGE, Utils.getImg());
            }
            
        } else {
            // book has no tags
            
            if (0 == showProp)
                match = true;
            else if (1 == showProp)
                match = false;
            else if (2 == showProp)
                match = null == currentTags || 0 == currentTags.size();
            else {
                match = true; // there's nothing we can do about it so act as if the book is to be shown
                JOptionPane.showMessageDialog(null, "An invalid property for the showBooksNoTags property of '"+showProp+"' was encountered. The application will proceed assuming the book is to be shown.","MinoTec",JOptionPane.ERROR_MESSAGE, Utils.getImg());
            }
        }
        
        return match;
    }


}
