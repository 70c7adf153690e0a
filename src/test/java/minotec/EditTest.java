/*
 * Drives the Edit dialog as a user would, with every Swing call made on the event thread. One test
 * edits one book, another edits a list of books and then all books, and a third adds a row through
 * AddRecordType. Each test reads the book files afresh to check the stored EXTH records. The
 * table's column 1 holds the type number, column 2 the value, column 3 the delete flag and column
 * 4 the flag of an added row.
 */
package minotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

public class EditTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** A dialog left open by a failing test would otherwise block the run. */
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    /**
     * This frame parents the dialogs and is disposed after each test; one test swaps it for the
     * main window.
     */
    private JFrame frame = new JFrame();
    private Edit edit;

    @Before
    public void defaults() throws Exception {
        Library.settings("");
    }

    @After
    public void close() {
        frame.dispose();
    }

    /**
     * A null argument opens the all-books editor, a BookFile opens the single-book editor, and
     * anything else is treated as a list of books.
     */
    private void open(Object books) throws Exception {
        Library.onEdt(() -> edit = null == books ? new Edit(frame)
                : books instanceof BookFile ? new Edit(frame, (BookFile) books) : new Edit(frame, (ArrayList) books));
    }

    /**
     * Returns the first row whose type matches, or -1 when none does. Passing -1 on to setValueAt
     * would fail.
     */
    private int row(int type) {
        JTable table = edit.getEditTable();
        for (int i = 0; i < table.getRowCount(); i++) {
            if (type == (int) table.getValueAt(i, 1)) {
                return i;
            }
        }
        return -1;
    }

    private void click(Window window, String button) throws Exception {
        Library.onEdt(() -> Library.find(window, JButton.class, button).doClick());
    }

    @Test
    public void okStoresAChangedAndADeletedValue() throws Exception {
        File file = Library.copy("Tagged.mobi", temp.getRoot());
        open(Library.read(file));

        Library.onEdt(() -> {
            edit.getEditTable().setValueAt("C. Author", row(100), 2);
            // Ticking column 3 marks record 113 for deletion.
            edit.getEditTable().setValueAt(true, row(113), 3);
        });
        click(edit, "OK");

        BookFile book = Library.read(file);
        assertEquals("C. Author", Library.record(book, 100));
        assertNull(Library.record(book, 113));
        // Record 503, left untouched in the table, keeps its value.
        assertEquals("Stars", Library.record(book, 503));
    }

    @Test
    public void severalAndAllBooksAreStoredInTheBackground() throws Exception {
        // The root is set directly instead of through the worker, so the books are loaded before
        // the main window's refresh runs.
        Utils.setRootFolderFile(Library.make(temp.getRoot()));
        // The main window loads every book, as at the start.
        Library.onEdt(() -> frame = new MinoTec());
        ArrayList<BookFile> all = new ArrayList<BookFile>();
        for (BookFolder folder : Utils.getRootFolder().getBookFolders()) {
            all.addAll(folder.getBookFiles());
        }

        // The list of both books runs first, then null for the editor over every book, each with
        // its own author value.
        for (Object books : new Object[] { all, null }) {
            open(books);
            String author = null == books ? "Everyone" : "Both";
            Library.onEdt(() -> edit.getEditTable().setValueAt(author, row(100), 2));
            click(edit, "OK");
            // The books are stored in the background, so the test waits until the dialog is
            // disposed before reading the files.
            Library.waitFor(() -> !edit.isDisplayable());

            for (BookFile book : all) {
                assertEquals(author, Library.record(Library.read(book.getBookFile()), 100));
            }
        }
    }

    @Test
    public void addRecordOffersMissingTypesAndStoresTheNewRow() throws Exception {
        File file = Library.copy("Plain.mobi", temp.getRoot());
        open(Library.read(file));
        int rows = edit.getEditTable().getRowCount();

        for (String button : new String[] { "Cancel", "OK" }) {
            // invokeLater is used because the modal AddRecordType dialog blocks inside the click;
            // invokeAndWait would hang until the dialog closed.
            EventQueue.invokeLater(() -> Library.find(edit, JButton.class, "Add Record").doClick());
            Library.waitFor(() -> null != addDialog());
            AddRecordType add = addDialog();
            Library.onEdt(() -> {
                JList types = Library.find(add, JList.class, null);
                ArrayList<Object> offered = new ArrayList<Object>();
                for (int i = 0; i < types.getModel().getSize(); i++) {
                    offered.add(types.getModel().getElementAt(i));
                }
                // The book already holds an author, so type 100 is not offered.
                assertFalse(offered.contains("100 author"));
                // Rows read "number name", as AddRecordType builds them.
                types.setSelectedIndex(offered.indexOf("104 isbn"));
            });
            // Cancel comes first and must add nothing; OK then adds the isbn row.
            click(add, button);
            Library.waitFor(() -> !add.isShowing());
        }
        // Exactly one row is added across both rounds.
        Library.waitFor(() -> rows + 1 == edit.getEditTable().getRowCount());
        assertTrue((boolean) edit.getEditTable().getValueAt(row(104), 4));

        Library.onEdt(() -> edit.getEditTable().setValueAt("978-3-16-148410-0", row(104), 2));
        click(edit, "OK");
        assertEquals("978-3-16-148410-0", Library.record(Library.read(file), 104));
    }

    /**
     * Returns the AddRecordType window currently on screen, or null while none is showing.
     */
    private static AddRecordType addDialog() {
        for (Window window : Window.getWindows()) {
            if (window instanceof AddRecordType && window.isShowing()) {
                return (AddRecordType) window;
            }
        }
        return null;
    }
}
