/*
 * Tests of the MinoTec window, run against a library of books built afresh in a temporary folder
 * for each test, with the settings reset before and every frame disposed after. The open helper
 * restarts Counter, points the root folder at that library and builds the window on the event
 * thread. Other helpers read the status label and the tag list, select a tree row by its text and
 * click menu items by their text. Menu clicks are queued with invokeLater, so a thread from
 * Library.answer can reply to the dialog they open while the test waits for the result.
 */
package minotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

public class MinoTecTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** A dialog left open by a failing test would otherwise block the run. */
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    /**
     * Rebuilt in the temporary root before each test, so file changes made by one test never reach
     * the next.
     */
    private File library;
    private MinoTec frame;

    @Before
    public void defaults() throws Exception {
        library = Library.make(temp.getRoot());
        Library.settings("");
    }

    @After
    public void close() {
        // Goes over every frame, not only the field, so a window opened by MinoTec.main is closed
        // as well.
        for (Frame window : Frame.getFrames()) {
            window.dispose();
        }
    }

    private void open() throws Exception {
        Counter.restart();
        Utils.setRootFolderFile(library);
        Library.onEdt(() -> frame = new MinoTec());
    }

    private String status() {
        // Gives the text of the first JLabel among the content pane's direct children, or null
        // when there is none.
        for (Component component : frame.getContentPane().getComponents()) {
            if (component instanceof JLabel) {
                return ((JLabel) component).getText();
            }
        }
        return null;
    }

    private JList tags() {
        return Library.find(frame, JList.class, null);
    }

    private String tagList() {
        // The cast assumes a DefaultListModel, and Arrays.toString gives the "[classic, scifi]"
        // form the assertions compare against.
        return Arrays.toString(((javax.swing.DefaultListModel) tags().getModel()).toArray());
    }

    private void select(String book) throws Exception {
        Library.onEdt(() -> {
            JTree tree = Library.find(frame, JTree.class, null);
            // getRowCount is read again on each pass, so rows revealed by an expansion are
            // expanded too before matching starts.
            for (int i = 0; i < tree.getRowCount(); i++) {
                tree.expandRow(i);
            }
            for (int i = 0; i < tree.getRowCount(); i++) {
                if (book.equals(tree.getPathForRow(i).getLastPathComponent().toString())) {
                    // setSelectionRow replaces the selection, so if several rows match, the last
                    // one stays selected.
                    tree.setSelectionRow(i);
                }
            }
        });
    }

    private void menu(String item) {
        for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++) {
            JMenu menu = frame.getJMenuBar().getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++) {
                JMenuItem menuItem = menu.getItem(i);
                if (item.equals(menuItem.getText())) {
                    // invokeLater rather than a blocking call, so the test thread keeps running
                    // while a modal dialog is open.
                    EventQueue.invokeLater(menuItem::doClick);
                }
            }
        }
    }

    @Test
    public void startScansTheSavedRootFolder() throws Exception {
        // Backslashes become slashes because a backslash is an escape character in the properties
        // format.
        Library.settings(Props.ROOT_FOLDER_KEY + "=" + library.getAbsolutePath().replace("\\", "/") + "\n");
        MinoTec.main(new String[0]);

        Library.waitFor(() -> {
            for (Frame window : Frame.getFrames()) {
                frame = window instanceof MinoTec && window.isShowing() ? (MinoTec) window : frame;
            }
            return null != frame;
        });
        assertEquals("Showing 2 of 2 books", status());
        assertEquals("[classic, scifi]", tagList());
        JTree tree = Library.find(frame, JTree.class, null);
        // With the default settings there are 5 rows, against 3 when expandBooks=false in
        // settingsAreHonoured.
        assertEquals(5, tree.getRowCount());
    }

    @Test
    public void openFolderScansInTheBackgroundAndSavesIt() throws Exception {
        // With no root folder set, only openFolder gives the window a library.
        Utils.setRootFolder(null);
        Library.onEdt(() -> frame = new MinoTec());
        Library.onEdt(() -> frame.openFolder(library));

        Library.waitFor(() -> "Showing 2 of 2 books".equals(status()));
        assertEquals("[classic, scifi]", tagList());
        // The value is cleared and then reloaded, so the assertion depends on what getProperties
        // reads back.
        Props.setRootFolderValue(null);
        Props.getProperties();
        assertEquals(library.getAbsolutePath(), Props.getRootFolderValue());
    }

    @Test
    public void selectingTagsFiltersTheTree() throws Exception {
        Props.setShowBooksNoTags(Props.SHOW_NONE_SELECTED);
        open();
        assertEquals("Showing 2 of 2 books", status());

        // Index 1 is "scifi" in the list [classic, scifi]. The assertions that follow do not wait,
        // so the filter must take effect within this event-thread call.
        Library.onEdt(() -> tags().setSelectedIndex(1));
        assertEquals(Arrays.asList("scifi"), Utils.getCurrentTags());
        assertEquals("Showing 1 of 2 books", status());
        Library.onEdt(() -> tags().clearSelection());
        assertEquals("Showing 2 of 2 books", status());
    }

    @Test
    public void bookMenuSetsAndDeletesTheTagsOfTheSelectedBook() throws Exception {
        open();
        select("Plain");
        // Started before the click so that it is ready for the text prompt and then the
        // confirmation.
        Thread user = Library.answer("fantasy; old", JOptionPane.YES_OPTION);
        menu("Set Tags...");
        Library.waitFor(() -> "[classic, fantasy, old, scifi]".equals(tagList()));
        assertFalse(user.isAlive());
        // The file holds the tags split at ';' and trimmed, while the list shows them merged with
        // the existing ones and sorted.
        assertEquals(Arrays.asList("fantasy", "old"), Library.read(new File(library, "other/Plain.mobi")).getTags());

        select("Plain");
        user = Library.answer(JOptionPane.YES_OPTION);
        menu("Delete Tags");
        Library.waitFor(() -> "[classic, scifi]".equals(tagList()));
        assertTrue(Library.read(new File(library, "other/Plain.mobi")).getTags().isEmpty());
    }

    @Test
    public void settingsAreHonoured() throws Exception {
        Library.settings("expandBooks=false\nautoRefresh=false\nrequireConfirmation=false\nshowTooltips=false\n");
        open();
        assertEquals(3, Library.find(frame, JTree.class, null).getRowCount());
        assertFalse(ToolTipManager.sharedInstance().isEnabled());

        select("Plain");
        // Only text is given, because with requireConfirmation=false no yes/no dialog follows.
        Thread user = Library.answer("new");
        menu("Set Tags...");
        Library.waitFor(() -> !user.isAlive());
        Library.waitFor(() -> Library.read(new File(library, "other/Plain.mobi")).getTags().contains("new"));
        // With autoRefresh=false the list keeps its old tags even though the file changed, until
        // Refresh is chosen.
        assertEquals("[classic, scifi]", tagList());
        menu("Refresh");
        Library.waitFor(() -> "[classic, new, scifi]".equals(tagList()));
    }
}
