/*
 * Builds a tree that mirrors a directory on disk. Constructing a BookFolder scans its directory at
 * once: each sub-directory becomes a child BookFolder that scans itself in turn, and each book
 * file becomes a BookFile, with progress reported as it goes. Filtering runs the other way:
 * shouldIShow asks child folders and then books, so a folder is shown only if something beneath it
 * matches.
 */
package minotec;

import java.io.File;
import java.util.ArrayList;

public final class BookFolder {
        
        private File bookFolderFile = null; 
        /**
         * Progress reporter handed down to every sub-folder; when it is null, no per-book progress
         * goes to a worker.
         */
        private MinoTec.MobiSwingWorker w = null;
        /**
         * Both child lists stay null until a child of that kind is added, so callers of the
         * getters must allow for null.
         */
        private ArrayList<BookFolder> bookFolders = null;
        private ArrayList<BookFile> bookFiles = null;
        private boolean shouldIShow = true;
                
        /** 
        * Initializes a BookFolder object. 
         * @param bookFolderFile
         * @param w 
        */
        public BookFolder(File bookFolderFile, MinoTec.MobiSwingWorker w) { 
            
            this.w = w;
            this.setBookFolderFile(bookFolderFile, w);
        } 

        
        /** 
        * Returns the folder name. 
        * @return bookFolderFile.getName() 
        */ 
        @Override
        public String toString() { 
            return bookFolderFile.getName();
        }
              
        /* Getters and setters */ 
        /** 
         * Get the folder of this BookFolder object. 
         * @return the folder file 
         */ 
        public File getBookFolderFile() { 
            return bookFolderFile;
        } 
        
        public void setBookFolderFile(File bookFolderFile, MinoTec.MobiSwingWorker w) { 

            this.bookFolderFile=bookFolderFile; 
            // The lists are not cleared first, so a second call appends the new directory's
            // entries after the existing ones.
            getFolderContent(w); // Add sub-folders and files to list             
            
        }
        
        public ArrayList<BookFolder> getBookFolders() {
            return bookFolders;
        }
        
        public void setBookFolders(ArrayList<BookFolder> bf) {
            bookFolders = bf;
        }
        
        public ArrayList<BookFile> getBookFiles() {
            return bookFiles;
        }
        
        public void setBookFiles(ArrayList<BookFile> bf) {
            bookFiles = bf;
        }


        public void addBookFolder(BookFolder bookFolder, MinoTec.MobiSwingWorker w) {
            
            if (null == bookFolders)
                bookFolders = new ArrayList<BookFolder>();
            bookFolders.add(bookFolder);
        }

        public void addBookFile(BookFile bookFile) {
            
            if (null == bookFiles)
                bookFiles = new ArrayList<BookFile>();
            bookFiles.add(bookFile);
        }

        /**
         * Get contents of current book folder. 
         */
        private void getFolderContent(MinoTec.MobiSwingWorker w) {
            
            // listFiles gives null when the path is not a readable directory, and the folder is
            // then left with no children.
            File[] files = null == bookFolderFile ? null : bookFolderFile.listFiles();
            if (null != files)
            
                for (File file : files) {
                    // The child's constructor scans the sub-directory before it is added here, so
                    // the whole tree below is read depth first.
                    if (file.isDirectory()) {
                        addBookFolder(new BookFolder(file, w), w);
                    } else if (file.getName().endsWith("mobi")) {
                        
                        // Add book file to the BookFolders list
                        addBookFile(new BookFile(file));
                        // The name test has no dot, so "book.mobi" and "notmobi" both get here;
                        // each BookFile constructor also adds one to Counter.
                        MinoTec.splashUpdate();
                        
                        if (null != w)
                            w.readAnotherBook();  // show number of books read so far
                    }
                }
        }

        /**
         * 
         * @param currentTags array list of the current tags
         * @return true if any sub-folder or book in this folder is to be shown
         */
        public boolean shouldIShow(ArrayList<String> currentTags) {

            // Short-circuit: once a child folder is shown, the books are not asked at all on this
            // call.
            shouldIShow =  showingChildFolders(currentTags) || showingChildBooks(currentTags);
            
            return shouldIShow;
        }
             
    private boolean showingChildFolders(ArrayList<String> currentTags) {
        
        boolean showing = false;
        BookFolder bf;
        
        // Stops at the first child folder that is shown; an empty or null list gives false.
        for (int i=0; null != bookFolders && !showing && i<bookFolders.size(); i++){
            bf = bookFolders.get(i);
            showing = bf.shouldIShow(currentTags);
        }
        
        return showing;
    }

    private boolean showingChildBooks(ArrayList<String> currentTags) {
        
        boolean showing = false;
        BookFile bf;
        
        for (int i=0; null != bookFiles && !showing && i<bookFiles.size(); i++){
            bf = bookFiles.get(i);
            showing = bf.shouldIShow(currentTags);
        }
        
        return showing;
    }
        
}
