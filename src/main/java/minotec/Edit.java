/*
 * Presents a modal dialog for viewing and editing the EXTH metadata records of one book, a chosen
 * list of books, or every book under the root folder. processEdit fills a book list and a
 * five-column table whose rows come from recordsMap, a sorted map from record type to a value
 * merged across the books. The user edits the Value, Delete and Apply cells, and a table listener
 * keeps Apply in step with those edits. OK turns each row with Apply ticked into a
 * RecordTypeChange. A single book is stored at once on the event thread; several books are stored
 * by a background SwingWorker that shows progress in a label and closes the dialog when it
 * finishes.
 */
package minotec;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import mobimeta.EXTHRecord;

public class Edit extends JDialog {

	/**
	 * Scratch list holding the EXTH records of the book currently being read; each reading pass
	 * replaces it.
	 */
	ArrayList<EXTHRecord> records = null;
	/**
	 * Maps record type number to displayed value in ascending type order, so table rows appear
	 * sorted by type. An empty string marks a type whose value differs between books, or a newly
	 * added type.
	 */
	TreeMap recordsMap = new TreeMap();
	BookFile bookFile = null;
	ArrayList<BookFile> bookFiles = null;
	/**
	 * Stays null until saveChanges finds a row with Apply ticked, so a null here after the scan
	 * means there is nothing to store.
	 */
	ArrayList<RecordTypeChange> changes = null;
	/**
	 * Progress counter shared by both worker storeChanges methods; reset to zero before each run
	 * and incremented once per book before that book is stored.
	 */
	int changedFile = 0;
	/**
	 * Set by saveChanges when any change targets the tags record, and reported to the caller
	 * through getReturn.
	 */
	private boolean tagsChanged = false;

	/**
	 * Column positions in the edit table; they must match the order of the headers, types and
	 * canEdit arrays built in initComponents.
	 */
	final private int COLUMN_NAME = 0;
	final private int COLUMN_INDEX = 1;
	final private int COLUMN_VALUE = 2;
	final private int COLUMN_DELETE = 3;
	final private int COLUMN_APPLY = 4;

	/**
	 * With neither a book nor a list set, processEdit falls to its last branch and works on every
	 * book under the root folder; the cast selects the single-book constructor.
	 */
	public Edit(Frame parent) {
		this(parent, (BookFile) null);
	}

	public Edit(Frame parent, ArrayList bookFiles) {

		super(parent, true);

		this.bookFiles = bookFiles;
		processEdit(parent);
	}

	public Edit(Frame parent, BookFile bookFile) {

		super(parent, true);

		this.bookFile = bookFile;
		processEdit(parent);
	}

	/**
	 * Fills the dialog after initComponents has built it. Whether bookFile, bookFiles or neither
	 * is set decides both the book list shown and which records are merged into the table rows,
	 * and the same three-way choice is made again when loading records.
	 */
	private void processEdit(Frame parent) {

		initComponents();

		// Clears the placeholder text; the label later shows worker progress.
		jLabelCurrentChange.setText(null);

		DefaultListModel booksModel = new DefaultListModel();
		jListBooks.setModel(booksModel);

		if (null != this.bookFile) {
			this.jLabelEditing.setText("Editing the metadata of the following book:");
			booksModel.addElement(this.bookFile.getShortName());
		} else if (null != this.bookFiles) {
			// Groups thousands, so 1234 books reads as "1,234 books".
			DecimalFormat formatter = new DecimalFormat("#,###,###");
			this.jLabelEditing.setText("Editing the metadata of the following "
					+ formatter.format(this.bookFiles.size()) + " books:");

			for (int i = 0; i < this.bookFiles.size(); i++) {
				BookFile bf = this.bookFiles.get(i);
				booksModel.addElement(bf.getShortName());
			}
		} else // Assume everyone
		{
			DecimalFormat formatter = new DecimalFormat("#,###,###");
			this.jLabelEditing.setText("Editing the metadata of the following "
					+ formatter.format(Utils.getNumberOfFiles(Utils.getRootFolderFile())) + " books:");

			Edit.getFolderFileNames(Utils.getRootFolder(), booksModel);
		}

		// Keeps the Apply column in step with user edits. Ticking Delete ticks Apply and unticking
		// clears it; typing a non-empty value ticks Apply, and clearing the value unticks it.
		// Setting Apply fires another event for COLUMN_APPLY, which neither branch handles, so
		// there is no loop. Row inserts report all columns (-1) and are also ignored.
		jTableEdit.getModel().addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(final TableModelEvent e) {

				int column = e.getColumn();
				int row = e.getFirstRow();

				if (COLUMN_DELETE == column) {
					boolean value = (boolean) jTableEdit.getModel().getValueAt(row, column);
					jTableEdit.getModel().setValueAt(value, row, COLUMN_APPLY);
				} else if (COLUMN_VALUE == column) {
					String text = (String) jTableEdit.getModel().getValueAt(row, column);

					if (null != text && 0 < text.length()) {
						jTableEdit.getModel().setValueAt(true, row, COLUMN_APPLY);
					} else {
						jTableEdit.getModel().setValueAt(false, row, COLUMN_APPLY);
					}
				}
			}
		});

		TableColumnModel columnModel = jTableEdit.getColumnModel();

		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);

		// Packs before reading the size, so the centering and column widths below use the laid-out
		// dimensions.
		pack();
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource(Utils.SMALL_BOOK_ICON_FILE)));

		Rectangle parentBounds = parent.getBounds();
		Dimension size = getSize();

		// Centers the dialog over its parent, clamped at zero. A parent at x 100 and 800 wide with
		// a 660-wide dialog gives x = 100 + 70 = 170, while a dialog wider than a parent at 0 gets
		// 0 rather than a negative offset.
		int x = Math.max(0, parentBounds.x + (parentBounds.width - size.width) / 2);
		int y = Math.max(0, parentBounds.y + (parentBounds.height - size.height) / 2);

		setLocation(new Point(x, y));

		DefaultTableModel model = (DefaultTableModel) this.jTableEdit.getModel();

		TableCellRenderer rendererFromHeader = this.jTableEdit.getTableHeader().getDefaultRenderer();
		// The cast relies on the header's default renderer being a JLabel; centering it centers
		// every header title that uses that renderer.
		JLabel headerLabel = (JLabel) rendererFromHeader;
		headerLabel.setHorizontalAlignment(JLabel.CENTER);

		// Minimum widths are fractions of the packed table width: a 640-pixel table gives 160, 80,
		// 240 and 80 for Name, Index, Value and Delete, while Apply gets no minimum.
		columnModel.getColumn(COLUMN_NAME).setMinWidth(this.jTableEdit.getWidth() * 1 / 4);
		columnModel.getColumn(COLUMN_INDEX).setMinWidth(this.jTableEdit.getWidth() * 1 / 8);
		columnModel.getColumn(COLUMN_VALUE).setMinWidth(this.jTableEdit.getWidth() * 3 / 8);
		columnModel.getColumn(COLUMN_DELETE).setMinWidth(this.jTableEdit.getWidth() * 1 / 8);

		this.jTableEdit.getColumnModel().getColumn(COLUMN_INDEX).setCellRenderer(renderer);

		// Starts an empty map so the merge below begins with no types.
		this.recordsMap = new TreeMap();

		if (null != this.bookFile) {

			// Copies the book's records. Each record's type becomes a key and its text the value,
			// and a later record of the same type replaces an earlier one.
			this.records = new ArrayList(this.bookFile.getEXTHRecords());

			for (int i = 0; null != this.records && i < this.records.size(); i++) {

				EXTHRecord record = this.records.get(i);
				recordsMap.put(record.getRecordTypeAsInt(), record.getRecordDataAsString());

			}
		} else if (null != this.bookFiles) {
			getRecordTypes(this.bookFiles);
		} else // Every file
		{
			getRecordTypes(Utils.getRootFolder());
		}

		// Each map entry becomes a row of name, type number, value, Delete unticked and Apply
		// unticked, so nothing is stored until the user edits a row.
		Iterator entries = recordsMap.entrySet().iterator();

		while (entries.hasNext()) {

			Map.Entry entry = (Map.Entry) entries.next();

			int key = (int) entry.getKey();
			String value = (String) entry.getValue();

			model.addRow(new Object[] { Utils.getRecordTypeString(key), key, value, false, false });
		}
	}

	/**
	 * Adds short names depth first: within each folder, the books in its subfolders are listed
	 * before the folder's own files. Null subfolder or file lists are skipped.
	 */
	private static void getFolderFileNames(BookFolder root, DefaultListModel model) {

		ArrayList<BookFile> bookFiles = root.getBookFiles();
		ArrayList<BookFolder> bookFolders = root.getBookFolders();

		for (int i = 0; null != bookFolders && i < bookFolders.size(); i++) {
			getFolderFileNames(bookFolders.get(i), model);
		}

		for (int i = 0; null != bookFiles && i < bookFiles.size(); i++) {
			model.addElement(bookFiles.get(i).getShortName());
		}
	}

	/**
	 * Merges the records of the given books into recordsMap. The first value seen for a type is
	 * kept while later books match it ignoring case, and a mismatch blanks it. For example, author
	 * "Smith", then "SMITH", then "Jones" ends as "". A type present in only some books keeps the
	 * value from those books.
	 */
	private void getRecordTypes(ArrayList<BookFile> bookFiles) {

		for (int i = 0; i < bookFiles.size(); i++) {

			BookFile bFile = bookFiles.get(i);
			this.records = new ArrayList(bFile.getEXTHRecords());

			for (int k = 0; null != this.records && k < this.records.size(); k++) {

				int key = 0;
				String data = null;

				EXTHRecord record = this.records.get(k);
				key = record.getRecordTypeAsInt();
				data = record.getRecordDataAsString();

				String d = (String) recordsMap.get(key);

				if (null == d) {
					recordsMap.put(key, data);
				} else if (!d.equalsIgnoreCase(data)) {
					// The value differs between books, so show it as empty
					recordsMap.put(key, "");
				}
			}
		}
	}

	/**
	 * Same merge as the list version, walking the folder tree with subfolders before the folder's
	 * own files; a null folder or null lists are skipped.
	 */
	private void getRecordTypes(BookFolder bookFolder) {

		if (null != bookFolder && null != bookFolder.getBookFolders()) {

			for (BookFolder folder : bookFolder.getBookFolders()) {
				getRecordTypes(folder);
			}
		}

		if (null != bookFolder && null != bookFolder.getBookFiles()) {

			for (BookFile bFile : bookFolder.getBookFiles()) {

				this.records = new ArrayList(bFile.getEXTHRecords());

				for (int k = 0; null != this.records && k < this.records.size(); k++) {

					int key = 0;
					String data = null;

					EXTHRecord record = this.records.get(k);
					key = record.getRecordTypeAsInt();
					data = record.getRecordDataAsString();

					String d = (String) recordsMap.get(key);

					if (null == d) {
						recordsMap.put(key, data);
					} else if (!d.equalsIgnoreCase(data)) {
						// The value differs between books, so show it as empty
						recordsMap.put(key, "");
					}
				}
			}
		}
	}

	/**
	 * While saving, the buttons and table are disabled and the close box is ignored, so the table
	 * cannot be altered and the dialog cannot be dismissed mid-run. Passing false restores them
	 * along with the default cursor.
	 */
	private void setSavingState(boolean saving) {
		this.jButtonAdd.setEnabled(!saving);
		this.jButtonCancel.setEnabled(!saving);
		this.jButtonOK.setEnabled(!saving);
		this.jTableEdit.setEnabled(!saving);
		this.setDefaultCloseOperation(saving ? JDialog.DO_NOTHING_ON_CLOSE : JDialog.DISPOSE_ON_CLOSE);

		if (saving) {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		} else {
			this.setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Collects one RecordTypeChange per row with Apply ticked, carrying the type, the Value text
	 * and the Delete flag. Returns false with a message when no row is ticked. For one book the
	 * changes are stored here and true is returned; for several, the worker is started and true is
	 * returned at once, and the worker closes the dialog later.
	 */
	private boolean saveChanges() {

		boolean saved = true;

		for (int i = 0; i < this.jTableEdit.getModel().getRowCount(); i++) {

			if ((boolean) this.jTableEdit.getModel().getValueAt(i, COLUMN_APPLY)) {

				// The type is read from the Index column, which holds the record type number.
				int type = (int) this.jTableEdit.getModel().getValueAt(i, COLUMN_INDEX);
				String newValue = (String) this.jTableEdit.getModel().getValueAt(i, COLUMN_VALUE);
				boolean delete = (boolean) this.jTableEdit.getModel().getValueAt(i, COLUMN_DELETE);

				if (null == this.changes) {
					this.changes = new ArrayList();
				}

				this.changes.add(new RecordTypeChange(type, newValue, delete));

			}
		}

		if (null == changes) {

			JOptionPane.showMessageDialog(null, "No changes were made to store.", "MinoTec", JOptionPane.ERROR_MESSAGE,
					Utils.getImg());

			saved = false;

		} else {

			// Stops at the first change of type 105; for changes of types 100, 105 and 108, the
			// loop ends after the second.
			for (int i = 0; !this.tagsChanged && i < changes.size(); i++) {
				RecordTypeChange change = changes.get(i);
				// Record type 105 holds the tags
				this.tagsChanged = (105 == change.getType());
			}

			if (null != this.bookFile) {

				this.bookFile.storeChanges(changes);
			} else // Several books, stored in the background
			{
				// Disables the dialog before starting the worker, so the table cannot be edited
				// while the background run reads the changes list.
				this.setSavingState(true);

				this.changedFile = 0;
				worker.execute();
			}
		}

		return saved;
	}

	/**
	 * Stores the collected changes in the background: into the chosen list when bookFiles is set,
	 * otherwise into every book under the root folder. A SwingWorker runs at most once, so this
	 * worker serves one save per dialog.
	 */
	SwingWorker<Boolean, String> worker = new SwingWorker<Boolean, String>() {
		@Override
		protected Boolean doInBackground() throws Exception {
			if (null == bookFiles) {
				this.storeChanges(Utils.getRootFolder(), changes);
			} else {
				this.storeChanges(bookFiles, changes);
			}

			return true;
		}

		// Publishes an "n of total" progress string before storing each book; ok holds the result
		// of the last book stored.
		private boolean storeChanges(ArrayList<BookFile> bookFiles, ArrayList<RecordTypeChange> changes) {

			boolean ok = true;

			for (BookFile bFile : bookFiles) {

				DecimalFormat formatter = new DecimalFormat("#,###,###");
				publish(formatter.format(++changedFile) + " of " + formatter.format(bookFiles.size()));

				ok = bFile.storeChanges(changes);
			}

			return ok;
		}

		// Walks subfolders first, then the folder's books, publishing progress against the total
		// from Counter; ok holds the result of the last call made.
		private boolean storeChanges(BookFolder bookFolder, ArrayList<RecordTypeChange> changes) {

			boolean ok = true;

			if (null != bookFolder && null != bookFolder.getBookFolders()) {

				for (BookFolder folder : bookFolder.getBookFolders()) {
					ok = this.storeChanges(folder, changes);
				}
			}

			if (null != bookFolder && null != bookFolder.getBookFiles()) {

				for (BookFile bFile : bookFolder.getBookFiles()) {

					DecimalFormat formatter = new DecimalFormat("#,###,###");
					publish(formatter.format(++changedFile) + " of " + formatter.format(Counter.getNumberOfBooks()));

					ok = bFile.storeChanges(changes);
				}
			}

			return ok;
		}

		@Override
		protected void done() {
			try {
				this.get();
			} catch (InterruptedException | ExecutionException ex) {
				String message = "An error was encountered storing the changes. The exception was '" + ex.getMessage() + "'.";
				Utils.log(message, Utils.LOG_ERROR);
				JOptionPane.showMessageDialog(Edit.this, message, "MinoTec", JOptionPane.ERROR_MESSAGE, Utils.getImg());
			}

			Edit.this.setSavingState(false);
			Edit.this.jLabelCurrentChange.setText(null);

			Edit.this.setVisible(false);
			Edit.this.dispose();
		}

		@Override
		protected void process(List<String> chunks) {
			String mostRecentValue = chunks.get(chunks.size() - 1);
			Edit.this.jLabelCurrentChange.setText("Storing changes for book " + mostRecentValue);
		}
	};

	/**
	 * Builds the catalogue of known record type numbers and names, then removes each type already
	 * present as a table row, so the result holds only types not yet listed. A fresh map is made
	 * on each call.
	 */
	public TreeMap getRecordTypes() {

		TreeMap allRecordsMap = new TreeMap();
		allRecordsMap.put(1, "drm_server_id");
		allRecordsMap.put(2, "drm_commerce_id");
		allRecordsMap.put(3, "drm_ebookbase_book_id");
		allRecordsMap.put(100, "author");
		allRecordsMap.put(101, "publisher");
		allRecordsMap.put(102, "imprint");
		allRecordsMap.put(103, "description");
		allRecordsMap.put(104, "isbn");
		allRecordsMap.put(105, "tags");
		allRecordsMap.put(106, "publishingdate");
		allRecordsMap.put(107, "review");
		allRecordsMap.put(108, "contributor");
		allRecordsMap.put(109, "rights");
		allRecordsMap.put(110, "subjectcode");
		allRecordsMap.put(111, "type");
		allRecordsMap.put(112, "source");
		allRecordsMap.put(113, "asin");
		allRecordsMap.put(114, "versionnumber");
		allRecordsMap.put(115, "sample");
		allRecordsMap.put(116, "startreading");
		allRecordsMap.put(117, "adult");
		allRecordsMap.put(118, "retail price");
		allRecordsMap.put(119, "retail price currency");
		allRecordsMap.put(121, "KF8 BOUNDARY Offset");
		allRecordsMap.put(125, "count of resources");
		allRecordsMap.put(129, "KF8 cover URI");
		allRecordsMap.put(131, "Unknown");
		allRecordsMap.put(200, "Dictionary short name");
		allRecordsMap.put(201, "coveroffset");
		allRecordsMap.put(202, "thumboffset");
		allRecordsMap.put(203, "hasfakecover");
		allRecordsMap.put(204, "Creator Software");
		allRecordsMap.put(205, "Creator Major Version");
		allRecordsMap.put(206, "Creator Minor Version");
		allRecordsMap.put(207, "Creator Build Number");
		allRecordsMap.put(208, "watermark");
		allRecordsMap.put(209, "tamper proof keys");
		allRecordsMap.put(300, "fontsignature");
		allRecordsMap.put(401, "clippinglimit");
		allRecordsMap.put(402, "publisherlimit");
		allRecordsMap.put(403, "Unknown");
		allRecordsMap.put(404, "ttsflag");
		allRecordsMap.put(405, "Unknown");
		allRecordsMap.put(406, "Rent/Borrow Expiration Date");
		allRecordsMap.put(407, "Unknown");
		allRecordsMap.put(450, "Unknown");
		allRecordsMap.put(451, "Unknown");
		allRecordsMap.put(452, "Unknown");
		allRecordsMap.put(453, "Unknown");
		allRecordsMap.put(501, "cdetype");
		allRecordsMap.put(502, "lastupdatetime");
		allRecordsMap.put(503, "updatedtitle");
		allRecordsMap.put(504, "asin");
		allRecordsMap.put(524, "language");
		allRecordsMap.put(525, "alignment");
		allRecordsMap.put(535, "Creator Build Number");
		allRecordsMap.put(547, "InMemory");

		for (int i = 0; i < this.jTableEdit.getModel().getRowCount(); i++) {

			int type = (int) this.jTableEdit.getModel().getValueAt(i, COLUMN_INDEX);
			allRecordsMap.remove(type);

		}

		return allRecordsMap;
	}

	/**
	 * True when a saved change targeted the tags record.
	 */
	public boolean getReturn() {
		return this.tagsChanged;
	}

	public JTable getEditTable() {
		return this.jTableEdit;
	}

	/**
	 * Builds the widgets. The table model fixes the column classes, which makes Delete and Apply
	 * checkboxes, and makes only Value, Delete and Apply editable. The list items and label texts
	 * set here are placeholders that processEdit replaces.
	 */
	private void initComponents() {

		jScrollPane1 = new JScrollPane();
		jTableEdit = new JTable();
		jButtonOK = new JButton();
		jButtonCancel = new JButton();
		jButtonAdd = new JButton();
		jLabelCurrentChange = new JLabel();
		jScrollPane2 = new JScrollPane();
		jListBooks = new JList<>();
		jLabelEditing = new JLabel();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("MinoTec Edit");
		setResizable(false);

		jTableEdit.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
		jTableEdit.setModel(new DefaultTableModel(new Object[][] {

		}, new String[] { "Record Type", "Index", "Value", "Delete", "Apply?" }) {
			Class[] types = new Class[] { String.class, Integer.class, String.class, Boolean.class, Boolean.class };
			boolean[] canEdit = new boolean[] { false, false, true, true, true };

			@Override
			public Class getColumnClass(int columnIndex) {
				return types[columnIndex];
			}

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return canEdit[columnIndex];
			}
		});
		jTableEdit.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jTableEdit.getTableHeader().setResizingAllowed(false);
		jTableEdit.getTableHeader().setReorderingAllowed(false);
		jScrollPane1.setViewportView(jTableEdit);
		// The column check guards against a model with no columns; this model has five.
		if (jTableEdit.getColumnModel().getColumnCount() > 0) {
			jTableEdit.getColumnModel().getColumn(COLUMN_NAME).setResizable(false);
			jTableEdit.getColumnModel().getColumn(COLUMN_INDEX).setResizable(false);
		}

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});

		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});

		jButtonAdd.setText("Add Record");
		jButtonAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonAddActionPerformed(evt);
			}
		});

		jLabelCurrentChange.setText("jLabelCurrentChange");

		jListBooks.setModel(new AbstractListModel() {
			String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };

			@Override
			public int getSize() {
				return strings.length;
			}

			@Override
			public Object getElementAt(int i) {
				return strings[i];
			}
		});
		jScrollPane2.setViewportView(jListBooks);

		jLabelEditing.setText("jLabelEditing");

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup().addContainerGap()
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(layout.createSequentialGroup().addComponent(jLabelEditing)
												.addGap(0, 0, Short.MAX_VALUE))
										.addGroup(layout
												.createSequentialGroup()
												.addGroup(layout
														.createParallelGroup(GroupLayout.Alignment.TRAILING)
														.addGroup(
																layout.createSequentialGroup()
																		.addComponent(jButtonAdd)
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.RELATED,
																				-1, Short.MAX_VALUE)
																		.addComponent(jButtonOK)
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(jButtonCancel))
														.addGroup(layout
																.createParallelGroup(GroupLayout.Alignment.TRAILING,
																		false)
																.addComponent(jScrollPane2,
																		GroupLayout.Alignment.LEADING)
																.addComponent(jLabelCurrentChange,
																		GroupLayout.Alignment.LEADING,
																		GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
																		Short.MAX_VALUE)
																.addComponent(jScrollPane1,
																		GroupLayout.Alignment.LEADING,
																		GroupLayout.DEFAULT_SIZE, 627,
																		Short.MAX_VALUE)))
												.addGap(23, 23, 23)))));
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
						GroupLayout.Alignment.TRAILING,
						layout.createSequentialGroup()
								.addContainerGap()
								.addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 460, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jLabelCurrentChange)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 14, Short.MAX_VALUE)
								.addComponent(jLabelEditing)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(layout
										.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(layout.createSequentialGroup()
												.addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE,
														109, GroupLayout.PREFERRED_SIZE)
												.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
										.addGroup(
												GroupLayout.Alignment.TRAILING,
												layout.createSequentialGroup()
														.addGap(131, 131, 131)
														.addGroup(
																layout.createParallelGroup(
																		GroupLayout.Alignment.BASELINE)
																		.addComponent(jButtonCancel)
																		.addComponent(jButtonOK)
																		.addComponent(jButtonAdd))
														.addContainerGap()))));

		pack();
	}

	/**
	 * Only the single-book path hides the dialog here. With several books the worker hides and
	 * disposes it when done, and if nothing was ticked the dialog stays open.
	 */
	private void jButtonOKActionPerformed(ActionEvent evt) {

		// We need to store the changes now
		if (this.saveChanges() && null != this.bookFile) {
			this.setVisible(false);
		}
	}

	/**
	 * Hides without storing anything, so any edits in the table are dropped.
	 */
	private void jButtonCancelActionPerformed(ActionEvent evt) {

		this.setVisible(false);
	}

	/**
	 * The add dialog is modal, so setVisible blocks until it closes. A positive return is the
	 * chosen type. The new row starts with an empty value and Apply ticked, so applying it stores
	 * an empty value unless the user types one. The table listener ignores the insert event, so
	 * Apply stays ticked. The type is also put into recordsMap.
	 */
	private void jButtonAddActionPerformed(ActionEvent evt) {

		AddRecordType addDialog = new AddRecordType((JFrame) this.getParent(), this);
		addDialog.setVisible(true);

		int response = addDialog.getReturn();
		addDialog.dispose();

		if (0 < response) {

			DefaultTableModel dtm = (DefaultTableModel) this.jTableEdit.getModel();
			dtm.addRow(
					new Object[] { Utils.getRecordTypeString(response), response, "", false, true });

			recordsMap.put(response, "");
		}
	}

	private JButton jButtonAdd;
	private JButton jButtonCancel;
	private JButton jButtonOK;
	private JLabel jLabelCurrentChange;
	private JLabel jLabelEditing;
	private JList jListBooks;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private JTable jTableEdit;
}
