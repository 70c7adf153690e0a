package minotec;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Test support: the test books, the settings, and a user's hand on the windows.
 */
final class Library {

    /** Settings from a config.properties holding only these lines; the others take their defaults. */
    static void settings(String lines) throws IOException {
        // This overwrites the properties file in the working directory before reloading.
        try (FileWriter writer = new FileWriter(Props.PROPERTIES_FILENAME)) {
            writer.write(lines);
        }
        Props.getProperties();
        // The tag filter is static and would otherwise carry over from an earlier test.
        Utils.setCurrentTags(null);
    }

    static File copy(String book, File folder) throws IOException {
        File file = new File(folder, book);
        file.getParentFile().mkdirs();
        // Only the last path part names the resource, e.g. "scifi/Tagged.mobi" is read from
        // "/books/Tagged.mobi". The subfolder applies only to the copy.
        try (InputStream in = Library.class.getResourceAsStream("/books/" + book.replaceAll(".*/", ""))) {
            Files.copy(in, file.toPath());
        }
        return file;
    }

    /** A library of two folders: scifi/Tagged.mobi (scifi, classic) and other/Plain.mobi (no tags). */
    static File make(File folder) throws IOException {
        copy("scifi/Tagged.mobi", folder);
        copy("other/Plain.mobi", folder);
        return folder;
    }

    /** A book read afresh from its file. */
    static BookFile read(File file) {
        BookFile book = new BookFile(file);
        // Constructing a BookFile does not open an error dialog, but getTags does. Calling it here
        // reads the file now.
        book.getTags();
        return book;
    }

    static String record(BookFile book, int type) {
        for (mobimeta.EXTHRecord record : book.getEXTHRecords()) {
            if (type == record.getRecordTypeAsInt()) {
                return record.getRecordDataAsString();
            }
        }
        return null;
    }

    /**
     * Answers the option panes that open next, one answer each: a String is typed into an input
     * pane and confirmed, any other answer is the option chosen.
     */
    static Thread answer(Object... answers) {
        Thread thread = new Thread(() -> {
            Set<JOptionPane> answered = new HashSet<>();
            for (Object answer : answers) {
                JOptionPane pane = null;
                // The polling has no limit of its own. The tests' Timeout rule ends a run that
                // waits forever, and a daemon thread does not keep the JVM alive.
                while (null == pane) {
                    pause();
                    for (Window window : Window.getWindows()) {
                        JOptionPane found = window.isShowing() ? find(window, JOptionPane.class, null) : null;
                        // A pane that was answered but is still showing is not answered twice.
                        pane = null == found || answered.contains(found) ? pane : found;
                    }
                }
                answered.add(pane);
                JOptionPane chosen = pane;
                // The pane is changed on the event dispatch thread. Setting its value closes the
                // dialog that holds it.
                EventQueue.invokeLater(() -> {
                    if (answer instanceof String) {
                        chosen.setInputValue(answer);
                    }
                    chosen.setValue(answer instanceof String ? JOptionPane.OK_OPTION : answer);
                });
            }
        });
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** The first component of the type, with the text when one is given. */
    static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component component : container.getComponents()) {
            String its = component instanceof AbstractButton ? ((AbstractButton) component).getText()
                    : component instanceof JLabel ? ((JLabel) component).getText() : null;
            if (type.isInstance(component) && (null == text || text.equals(its))) {
                return type.cast(component);
            }
            // The search is depth-first, so a matching parent is found before its children.
            T inner = component instanceof Container ? find((Container) component, type, text) : null;
            if (null != inner) {
                return inner;
            }
        }
        return null;
    }

    static void onEdt(Runnable runnable) throws Exception {
        EventQueue.invokeAndWait(runnable);
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        // This waits at most 200 pauses of 50 ms, about 10 seconds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            pause();
        }
        // Events already queued are handled first, so the last check sees their effect.
        EventQueue.invokeAndWait(() -> { });
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    private static void pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
