/*
 * Tests BookFile against copies of the test books in a temporary folder. The tests check that
 * writing tags changes only record 0 and keeps the book's full name readable, that deleting tags
 * leaves an empty list, and how shouldIShow follows the AND/OR and show-untagged settings. They
 * also check the dump output and that a file which is no book is never written to. Every test
 * starts from default settings.
 */
package minotec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

public class BookFileTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** A dialog left open by a failing test would otherwise block the run. */
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    @Before
    public void defaults() throws Exception {
        // An empty settings file restores every default and clears the current tags, so Props
        // changes made in one test do not carry into the next.
        Library.settings("");
    }

    private static ArrayList<String> tags(String... tags) {
        return new ArrayList<String>(Arrays.asList(tags));
    }

    @Test
    public void setTagsWritesThemIntoTheBook() throws Exception {
        // NoExth.mobi has no EXTH header, so one is made for the tags.
        for (String name : new String[] { "Tagged.mobi", "NoExth.mobi" }) {
            File file = Library.copy(name, temp.getRoot());
            byte[] before = Files.readAllBytes(file.toPath());
            Library.read(file).setTags(tags("fantasy", "old"));

            // The later records move whole, and the full name stays where record 0 says it is.
            byte[] after = Files.readAllBytes(file.toPath());
            // The PDB record list starts at byte 78 with 8-byte entries, so 78 + 8 is record 1's
            // offset. Matching bytes from there to the end show that setTags rewrote only record
            // 0, the one holding the EXTH header.
            assertArrayEquals(laterRecords(before), laterRecords(after));
            assertEquals(name.startsWith("Tagged") ? "Stars" : "Garden", fullName(after));

            BookFile book = Library.read(file);
            assertEquals(tags("fantasy", "old"), book.getTags());
            // The author record in Tagged.mobi survives the rewrite; NoExth.mobi never had one, so
            // it reads as null.
            assertEquals(name.startsWith("Tagged") ? "A. Writer" : null, Library.record(book, 100));
        }
    }

    private static byte[] laterRecords(byte[] book) {
        return Arrays.copyOfRange(book, ByteBuffer.wrap(book).getInt(78 + 8), book.length);
    }

    private static String fullName(byte[] book) {
        ByteBuffer buffer = ByteBuffer.wrap(book);
        int record0 = buffer.getInt(78);
        // The MOBI header stores, relative to the start of record 0, the full name's offset at
        // 0x54 and its length at 0x58. ByteBuffer reads big-endian by default, as these headers
        // are stored.
        return new String(book, record0 + buffer.getInt(record0 + 0x54), buffer.getInt(record0 + 0x58), StandardCharsets.UTF_8);
    }

    @Test
    public void deleteTagsClearsThem() throws Exception {
        File file = Library.copy("Tagged.mobi", temp.getRoot());
        Library.read(file).deleteBookFileTags();

        // After deletion the tags read back as an empty list, not null.
        assertEquals(tags(), Library.read(file).getTags());
    }

    @Test
    public void filterFollowsAndOrTagsAndShowBooksNoTags() throws Exception {
        BookFile tagged = Library.read(Library.copy("Tagged.mobi", temp.getRoot()));
        BookFile plain = Library.read(Library.copy("Plain.mobi", temp.getRoot()));

        // Under the defaults a single matching tag is enough, and " SciFi " matches, so spaces and
        // case are ignored.
        assertTrue(tagged.shouldIShow(null));
        assertTrue(tagged.shouldIShow(tags(" SciFi ")));
        assertFalse(tagged.shouldIShow(tags("fantasy")));
        Props.setAndOrTags(Props.AND_BOOK_TAGS);
        // AND_BOOK_TAGS needs every one of the book's tags to be selected: scifi alone fails,
        // while scifi, classic and fantasy pass.
        assertFalse(tagged.shouldIShow(tags("scifi")));
        assertTrue(tagged.shouldIShow(tags("scifi", "classic", "fantasy")));
        Props.setAndOrTags(Props.AND_SELECTED_TAGS);
        // AND_SELECTED_TAGS needs every selected tag to be on the book, so adding fantasy fails.
        assertTrue(tagged.shouldIShow(tags("scifi")));
        assertFalse(tagged.shouldIShow(tags("scifi", "fantasy")));

        // Under the defaults an untagged book shows even when tags are selected. SHOW_NEVER hides
        // it always, and SHOW_NONE_SELECTED shows it only when no tag is selected.
        assertTrue(plain.shouldIShow(tags("scifi")));
        Props.setShowBooksNoTags(Props.SHOW_NEVER);
        assertFalse(plain.shouldIShow(null));
        Props.setShowBooksNoTags(Props.SHOW_NONE_SELECTED);
        assertTrue(plain.shouldIShow(null));
        assertFalse(plain.shouldIShow(tags("scifi")));
    }

    @Test
    public void dumpInfoPrintsTheHeadersAndRecords() throws Exception {
        BookFile book = Library.read(Library.copy("Tagged.mobi", temp.getRoot()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // System.out is captured for the dump and restored in finally, so a failure cannot leave
        // later tests printing into the buffer.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            book.dumpBookFile();
        } finally {
            System.setOut(console);
        }
        String dump = out.toString("UTF-8");
        assertTrue(dump, dump.contains("BOOK") && dump.contains("Stars") && dump.contains("100 author: A. Writer")
                && dump.contains("105 tags: classic"));
    }

    @Test
    public void aFileThatIsNoBookActsAsABookWithoutTags() throws Exception {
        File file = temp.newFile("Broken.mobi");
        Files.write(file.toPath(), "no book".getBytes("UTF-8"));
        BookFile book = new BookFile(file);

        // The helper thread clicks OK on the error dialog that reading this file opens. If it is
        // still alive after the join, no dialog ever appeared.
        Thread user = Library.answer(JOptionPane.OK_OPTION);
        assertNull(book.getTags());
        user.join(5000);
        assertFalse("no error dialog", user.isAlive());

        assertTrue(book.shouldIShow(tags("scifi")));
        assertTrue(book.getEXTHRecords().isEmpty());
        List<RecordTypeChange> changes = List.of(new RecordTypeChange(100, "C. Author", false));
        // storeChanges still reports true, yet the byte check below proves that neither it nor any
        // of the tag calls wrote to the file.
        assertTrue(book.storeChanges(new ArrayList<RecordTypeChange>(changes)));
        book.setTags(tags("x"));
        book.deleteBookFileTags();
        book.dumpBookFile();
        assertArrayEquals("no book".getBytes("UTF-8"), Files.readAllBytes(file.toPath()));
    }
}
