/*
 * Runs the book-library window and the work behind it. main reads the settings and, when a saved
 * root folder still exists, scans it on the main thread before creating the window on the event
 * thread. Each refresh empties the TagList, walks the BookFolder tree depth-first to refill the
 * tag list model that Utils shares with jListTags, and then rebuilds the tree. The tree shows only
 * folders and books that pass shouldIShow for the tags held in Utils. Choosing tags rebuilds only
 * the tree. Opening a folder scans it in a SwingWorker, which posts progress to the status line
 * and refreshes once it is done. The Book menu acts on the selected book nodes and refreshes
 * afterwards only when auto refresh is on. The root folder, the current tags and the Counter
 * totals are static state shared through Utils and Counter.
 */
package minotec;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.SplashScreen;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The main window: the tree of book folders and books, the tag list that filters it, a status line
 * and the File and Book menus.
 */
public class MinoTec extends JFrame {

	/**
	 * Loaded once and given by the tree renderer to every book node.
	 */
	private ImageIcon bookIcon = new ImageIcon(getClass().getResource(Utils.SMALL_BOOK_ICON_FILE));

	public MinoTec() {

		initComponents();

		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource(Utils.LARGE_BOOK_ICON_FILE)));
		// ToolTipManager is shared by the whole application, so this setting switches tooltips on
		// or off in every window, not just this one.
		ToolTipManager.sharedInstance().setEnabled(Props.getShowTooltips());

		// Must come after initComponents, because refresh writes to jTreeBooks and jLabelStatus.
		refresh();
	}

	/**
	 * Reads the settings and scans a saved root folder before the window opens.
	 */
	public static void main(String[] args) {

		// The settings file is read before any of the Props getters below are used.
		Props.getProperties();
		// This icon is the one that Utils.getImg hands to every message dialog.
		Utils.setImg(new ImageIcon(MinoTec.class.getResource(Utils.LARGE_BOOK_ICON_FILE)));

		String rootFolder = Props.getRootFolderValue();

		// A null path or a path that is no longer a directory skips the scan, so the window opens
		// with whatever root Utils already holds. The scan below runs on the main thread before
		// any window exists, unlike the background scan that openFolder starts.
		if (null != rootFolder && new File(rootFolder).isDirectory()) {
			Counter.restart();
			Utils.setRootFolderFile(new File(rootFolder));
		}

		// The window is built on the event dispatch thread, as Swing requires.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				new MinoTec().setVisible(true);
			}
		});
	}

	/**
	 * Draws the number of books read so far on the splash screen, while one is showing.
	 */
	public static void splashUpdate() {

		SplashScreen splash = SplashScreen.getSplashScreen();

		// getSplashScreen returns null when no splash screen was configured or after it has
		// closed, and then nothing is drawn.
		if (null != splash) {
			Graphics2D g = splash.createGraphics();
			Dimension size = splash.getSize();

			// The Clear composite wipes the bottom 30-pixel strip so the previous count does not
			// show through. setPaintMode then restores normal drawing for the text, whose baseline
			// sits 10 pixels above the bottom edge, inside the wiped strip.
			g.setComposite(AlphaComposite.Clear);
			g.fillRect(0, size.height - 30, size.width, 30);
			g.setPaintMode();
			g.setColor(Color.BLACK);
			g.drawString("Reading book " + Counter.getNumberOfBooks(), 10, size.height - 10);
			g.dispose();
			// The drawing only becomes visible on screen after update.
			splash.update();
		}
	}

	/**
	 * Scans a folder in the background, showing its progress on the status line, then rebuilds the
	 * tag list and the tree.
	 */
	public class MobiSwingWorker extends SwingWorker<Void, String> {

		/**
		 * All three fields are set or read from the background thread; numberOfFiles is the total
		 * shown in each progress message.
		 */
		private File folder = null;
		private int booksRead = 0;
		private int numberOfFiles = 0;

		public MobiSwingWorker(File folder) {
			this.folder = folder;
		}

		@Override
		protected Void doInBackground() throws Exception {
			// Counting the files first gives the "of N" total before any book is read. The Counter
			// is restarted before the scan so its totals cover only this folder.
			this.numberOfFiles = Utils.getNumberOfFiles(this.folder);
			Counter.restart();
			// Passing the worker in lets each book that is read call readAnotherBook, which drives
			// the progress messages.
			Utils.setRootFolderFile(this.folder, this);
			return null;
		}

		/**
		 * Called by BookFolder for each book it reads.
		 */
		public void readAnotherBook() {
			// The pre-increment makes the first message read "1 of N". With 12 files, the third
			// call publishes "Reading book 3 of 12". publish may be called from the background
			// thread.
			publish("Reading book " + (++this.booksRead) + " of " + this.numberOfFiles);
		}

		@Override
		protected void process(List<String> chunks) {
			// SwingWorker can merge several publish calls into one chunk list, so only the newest
			// message is shown.
			MinoTec.this.jLabelStatus.setText(chunks.get(chunks.size() - 1));
		}

		@Override
		protected void done() {
			try {
				// get rethrows a failure from doInBackground wrapped in an ExecutionException,
				// which lets the error be reported here, on the event thread.
				this.get();
			} catch (InterruptedException | ExecutionException e) {
				String message = "An error was encountered reading the folder '" + this.folder + "'. The exception was '"
						+ e.getMessage() + "'.";
				Utils.log(message, Utils.LOG_ERROR);
				JOptionPane.showMessageDialog(MinoTec.this, message, "MinoTec", JOptionPane.ERROR_MESSAGE, Utils.getImg());
			}
			// Refresh runs even after a failure, so the tree shows whatever root Utils holds at
			// that point.
			MinoTec.this.refresh();
		}
	}

	/**
	 * Saves the folder as the root folder and scans it in the background.
	 */
	void openFolder(File folder) {

		// The folder is saved before the scan starts, so the next start reopens it even if this
		// scan fails.
		Props.setRootFolderValue(folder.getAbsolutePath());
		Props.setProperties();

		// A SwingWorker runs only once, so each open creates a new one. execute returns at once,
		// leaving the window responsive.
		new MobiSwingWorker(folder).execute();
	}

	/**
	 * Collects the tags of the loaded books into the tag list, then rebuilds the tree.
	 */
	private void refresh() {

		// Emptying first keeps tags from books that are gone out of the rebuilt list.
		TagList.emptyTagList();
		collectTags(Utils.getRootFolder());

		// This is the same model that jListTags displays, so clearing and refilling it updates the
		// list on screen.
		DefaultListModel model = Utils.getDefaultListModel();
		model.clear();

		// The null check covers a TagList that holds no list after it is emptied.
		if (null != TagList.getTagList()) {
			for (String tag : TagList.getTagList()) {
				model.addElement(tag);
			}
		}

		buildTree();
	}

	/**
	 * Walks depth-first, adding the tags of each subfolder before the folder's own books. A null
	 * folder, null folder list or null book list is skipped.
	 */
	private static void collectTags(BookFolder folder) {

		if (null != folder && null != folder.getBookFolders()) {
			for (BookFolder bookFolder : folder.getBookFolders()) {
				collectTags(bookFolder);
			}
		}

		if (null != folder && null != folder.getBookFiles()) {
			for (BookFile bookFile : folder.getBookFiles()) {
				ArrayList<String> tags = bookFile.getTags();

				// A book that has no tags, such as a file that cannot be read as a book, adds
				// nothing.
				for (int i = 0; null != tags && i < tags.size(); i++) {
					TagList.addTag(tags.get(i));
				}
			}
		}
	}

	/**
	 * Shows the folders and books that match the current tags.
	 */
	private void buildTree() {

		// addShownChildren adds one to the shown count per visible book, so the count restarts at
		// zero on every rebuild.
		Counter.restartShown();

		BookFolder rootFolder = Utils.getRootFolder();
		// The root node holds the BookFolder itself, so its label is that object's text. Without a
		// root folder the node is just the placeholder string.
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(null == rootFolder ? "No folder open" : rootFolder);

		if (null != rootFolder) {
			addShownChildren(rootNode, rootFolder);
		}
		// Installing a new model drops the previous expansion and selection.
		this.jTreeBooks.setModel(new DefaultTreeModel(rootNode));

		// Expanding a row adds the rows below it, so the loop reaches every folder.
		for (int i = 0; Props.getExpandBooks() && i < this.jTreeBooks.getRowCount(); i++) {
			this.jTreeBooks.expandRow(i);
		}

		// For example, "Showing 3 of 10 books", where 10 is the total the Counter holds from the
		// last scan.
		this.jLabelStatus.setText("Showing " + Counter.getNumberOfBooksShown() + " of " + Counter.getNumberOfBooks() + " books");
	}

	/**
	 * Adds a folder node only when shouldIShow passes for the current tags, and builds the
	 * folder's subtree before attaching it. Each book's result is stored on the book with setShow
	 * before it is tested, so the book carries the latest filter outcome.
	 */
	private void addShownChildren(DefaultMutableTreeNode node, BookFolder folder) {

		ArrayList<String> currentTags = Utils.getCurrentTags();

		if (null != folder.getBookFolders()) {
			for (BookFolder bookFolder : folder.getBookFolders()) {
				if (bookFolder.shouldIShow(currentTags)) {
					DefaultMutableTreeNode child = new DefaultMutableTreeNode(bookFolder);
					addShownChildren(child, bookFolder);
					node.add(child);
				}
			}
		}

		if (null != folder.getBookFiles()) {
			for (BookFile bookFile : folder.getBookFiles()) {
				bookFile.setShow(bookFile.shouldIShow(currentTags));

				if (bookFile.isShow()) {
					// Passing false for allowsChildren makes each book node a leaf.
					node.add(new DefaultMutableTreeNode(bookFile, false));
					Counter.addBookShown();
				}
			}
		}
	}

	/**
	 * The books selected in the tree; when there are none the user is told so.
	 */
	private ArrayList<BookFile> getSelectedBooks() {

		ArrayList<BookFile> books = new ArrayList<BookFile>();
		TreePath[] paths = this.jTreeBooks.getSelectionPaths();

		for (int i = 0; null != paths && i < paths.length; i++) {
			// Only nodes that hold a BookFile are collected. Selected folder nodes and the root
			// are skipped.
			Object userObject = ((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject();

			if (userObject instanceof BookFile) {
				books.add((BookFile) userObject);
			}
		}

		// An empty list, whether nothing was selected or only folders were, comes back after the
		// user is told. Callers check isEmpty and then do nothing.
		if (books.isEmpty()) {
			JOptionPane.showMessageDialog(this, "Please select one or more books first.", "MinoTec",
					JOptionPane.INFORMATION_MESSAGE, Utils.getImg());
		}
		return books;
	}

	private boolean confirm(String question) {

		// The check short-circuits: when confirmation is not required, no dialog is shown and the
		// answer is yes.
		return !Props.getRequireConfirmation() || JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this, question,
				"MinoTec", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, Utils.getImg());
	}

	private void booksChanged() {

		// With auto refresh off, changed tags do not appear in the tag list or the tree until File
		// > Refresh is used.
		if (Props.getAutoRefresh()) {
			refresh();
		}
	}

	private void showEdit(Edit edit) {

		// Edit's return decides whether the window is refreshed; the dialog is disposed in either
		// case.
		edit.setVisible(true);

		if (edit.getReturn()) {
			booksChanged();
		}
		edit.dispose();
	}

	private void initComponents() {

		jScrollPaneTags = new JScrollPane();
		jListTags = new JList();
		jScrollPaneBooks = new JScrollPane();
		jTreeBooks = new JTree();
		jLabelStatus = new JLabel();
		jMenuBar = new JMenuBar();
		jMenuFile = new JMenu();
		jMenuBook = new JMenu();

		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setTitle(Utils.APP_NAME);

		// The model is handed to Utils before the list uses it; refresh fills it later through the
		// same reference.
		Utils.setDefaultListModel(new DefaultListModel());
		jListTags.setModel(Utils.getDefaultListModel());
		jListTags.setToolTipText("Select tags to show only the books that have them");
		jListTags.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent evt) {
				jListTagsValueChanged(evt);
			}
		});
		jScrollPaneTags.setViewportView(jListTags);

		jTreeBooks.setToolTipText("Select books, then choose what to do from the Book menu");
		// After the default rendering, book nodes swap in the book icon while folders keep their
		// default icons. The renderer returns itself, so this one component paints every row.
		jTreeBooks.setCellRenderer(new DefaultTreeCellRenderer() {
			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
					boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

				if (((DefaultMutableTreeNode) value).getUserObject() instanceof BookFile) {
					setIcon(bookIcon);
				}
				return this;
			}
		});
		jScrollPaneBooks.setViewportView(jTreeBooks);

		jMenuFile.setText("File");
		addMenuItem(jMenuFile, "Open Folder...", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemOpenFolderActionPerformed(evt);
			}
		});
		addMenuItem(jMenuFile, "Refresh", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				refresh();
			}
		});
		addMenuItem(jMenuFile, "Exit", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				System.exit(0);
			}
		});
		jMenuBar.add(jMenuFile);

		jMenuBook.setText("Book");
		addMenuItem(jMenuBook, "Set Tags...", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemSetTagsActionPerformed(evt);
			}
		});
		addMenuItem(jMenuBook, "Delete Tags", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemDeleteTagsActionPerformed(evt);
			}
		});
		addMenuItem(jMenuBook, "Edit Metadata...", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemEditActionPerformed(evt);
			}
		});
		addMenuItem(jMenuBook, "Edit All Books...", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemEditAllActionPerformed(evt);
			}
		});
		addMenuItem(jMenuBook, "Dump Info", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemDumpInfoActionPerformed(evt);
			}
		});
		jMenuBar.add(jMenuBook);
		setJMenuBar(jMenuBar);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(layout.createSequentialGroup()
										.addComponent(jScrollPaneTags, GroupLayout.PREFERRED_SIZE, 200,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jScrollPaneBooks, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE))
								.addComponent(jLabelStatus))
						.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jScrollPaneTags, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
								.addComponent(jScrollPaneBooks, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jLabelStatus)
						.addContainerGap()));

		pack();
		setLocationRelativeTo(null);
	}

	private static void addMenuItem(JMenu menu, String text, ActionListener listener) {

		JMenuItem item = new JMenuItem(text);
		item.addActionListener(listener);
		menu.add(item);
	}

	private void jListTagsValueChanged(ListSelectionEvent evt) {

		// Selection events that arrive while the user is still dragging are ignored, so the tree
		// is rebuilt only once, at the end.
		if (!evt.getValueIsAdjusting()) {
			List selected = this.jListTags.getSelectedValuesList();
			// An empty selection is stored as null, meaning no tags are selected.
			Utils.setCurrentTags(selected.isEmpty() ? null : new ArrayList<String>(selected));
			// Only the tree is rebuilt, so the tag list and its selection stay as they are.
			buildTree();
		}
	}

	private void jMenuItemOpenFolderActionPerformed(ActionEvent evt) {

		// The chooser starts at the saved root folder; a null path opens it in the user's default
		// directory.
		JFileChooser chooser = new JFileChooser(Props.getRootFolderValue());
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(this)) {
			openFolder(chooser.getSelectedFile());
		}
	}

	private void jMenuItemSetTagsActionPerformed(ActionEvent evt) {

		ArrayList<BookFile> books = getSelectedBooks();

		if (books.isEmpty()) {
			return;
		}

		// The input starts with the first selected book's tags joined by ';'. For example, [scifi,
		// classic] becomes "scifi;classic". A null input from Cancel ends the action.
		ArrayList<String> tags = books.get(0).getTags();
		String input = (String) JOptionPane.showInputDialog(this, "Tags, separated by ';':", "MinoTec",
				JOptionPane.QUESTION_MESSAGE, Utils.getImg(), null, null == tags ? "" : String.join(";", tags));

		if (null != input && confirm("Set the tags of " + books.size() + " book(s) to '" + input + "'?")) {
			ArrayList<String> newTags = new ArrayList<String>();

			// Each piece is trimmed, so " a ; b " gives [a, b]. split drops trailing empty pieces,
			// and an empty input gives a single empty tag.
			for (String tag : input.split(";")) {
				newTags.add(tag.trim());
			}
			for (BookFile book : books) {
				book.setTags(newTags);
			}
			booksChanged();
		}
	}

	private void jMenuItemDeleteTagsActionPerformed(ActionEvent evt) {

		ArrayList<BookFile> books = getSelectedBooks();

		if (!books.isEmpty() && confirm("Delete the tags of " + books.size() + " book(s)?")) {
			for (BookFile book : books) {
				book.deleteBookFileTags();
			}
			booksChanged();
		}
	}

	private void jMenuItemEditActionPerformed(ActionEvent evt) {

		ArrayList<BookFile> books = getSelectedBooks();

		// One book opens the single-book editor and several open the list editor. With none, the
		// user has already been told by getSelectedBooks.
		if (1 == books.size()) {
			showEdit(new Edit(this, books.get(0)));
		} else if (1 < books.size()) {
			showEdit(new Edit(this, books));
		}
	}

	private void jMenuItemEditAllActionPerformed(ActionEvent evt) {

		// Editing every book needs a loaded root folder.
		if (null == Utils.getRootFolder()) {
			JOptionPane.showMessageDialog(this, "Please open a folder first.", "MinoTec", JOptionPane.INFORMATION_MESSAGE,
					Utils.getImg());
		} else {
			showEdit(new Edit(this));
		}
	}

	private void jMenuItemDumpInfoActionPerformed(ActionEvent evt) {

		// Writes one dump per selected book; with none selected it writes nothing.
		for (BookFile book : getSelectedBooks()) {
			book.dumpBookFile();
		}
	}

	private JLabel jLabelStatus;
	private JList jListTags;
	private JMenu jMenuBook;
	private JMenu jMenuFile;
	private JMenuBar jMenuBar;
	private JScrollPane jScrollPaneBooks;
	private JScrollPane jScrollPaneTags;
	private JTree jTreeBooks;
}
