/*
 * Process-wide static tallies of books read, which each BookFile constructor bumps, and books
 * shown; restart zeroes both while restartShown zeroes only the shown count.
 */
package minotec;

public class Counter {
    
    private static int numberOfBooks = 0;
    private static int numberOfBooksShown = 0;

    public static void addBook() {
        numberOfBooks++;
    }

    public static void addBookShown() {
        numberOfBooksShown++;
    }

    public static void restart() {
        numberOfBooks = 0;
        numberOfBooksShown = 0;
    }

    public static int getNumberOfBooks() {
        return numberOfBooks;
    }

    public static int getNumberOfBooksShown() {
        return numberOfBooksShown;
    }

    public static void restartShown() {
        numberOfBooksShown = 0;
    }

    
}
