/*
 * Shows a modal list of record types taken from the Edit dialog and reports the one the user
 * picks. The constructor turns each entry of Edit's TreeMap into a row reading "number name" and
 * keeps the numbers in a parallel list, in the same order. OK turns the selected row index back
 * into its type number through that list, stores it and hides the dialog. Cancel only hides it.
 * Because the dialog is modal, the caller reads getReturn once setVisible(true) has returned.
 */
package minotec;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

/**
 * Modal dialog that lets the user pick a record type that the Edit table does not hold yet.
 */
public class AddRecordType extends JDialog {

	/** The type numbers in the order of the list's rows. */
	private ArrayList<Integer> types = new ArrayList<Integer>();
	/**
	 * Holds 0 until OK is pressed with a row selected. Nothing resets it, so it keeps the last
	 * stored choice for the life of this dialog object.
	 */
	private int recordType = 0;

	public AddRecordType(JFrame parent, Edit edit) {

		// The true flag makes the dialog modal, so setVisible(true) blocks the caller until OK or
		// Cancel hides the dialog.
		super(parent, true);

		// This must run first, because jListTypes stays null until initComponents creates it.
		initComponents();

		DefaultListModel model = new DefaultListModel();
		TreeMap recordTypes = edit.getRecordTypes();

		// A TreeMap iterates in ascending key order, so the rows come out sorted by type number.
		// Each row is added to the model in the same pass as its number is added to types, which
		// keeps row i and types.get(i) aligned. For example, keys 101 and 104 give types [101,
		// 104] and rows "101 …" and "104 …".
		for (Object o : recordTypes.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			// The cast assumes every key is an Integer; any other key type throws a
			// ClassCastException here.
			this.types.add((Integer) entry.getKey());
			model.addElement(entry.getKey() + " " + entry.getValue());
		}
		this.jListTypes.setModel(model);

		// The dialog is packed again now that the list has its rows, and before it is centred
		// below, so the centring uses its final size.
		pack();
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource(Utils.SMALL_BOOK_ICON_FILE)));

		setLocationRelativeTo(parent);
	}

	/**
	 * The chosen record type, or 0 when the dialog was cancelled or closed without a choice.
	 */
	public int getReturn() {
		return this.recordType;
	}

	private void initComponents() {

		jLabelChoose = new JLabel();
		jScrollPane1 = new JScrollPane();
		jListTypes = new JList();
		jButtonOK = new JButton();
		jButtonCancel = new JButton();

		// Closing the window from its frame disposes it without touching recordType, so the caller
		// gets 0.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("MinoTec Add Record");
		setResizable(false);

		jLabelChoose.setText("Choose the type of the record to add:");

		// With single selection, getSelectedIndex names the one row the user chose, or -1 when
		// none is chosen.
		jListTypes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jScrollPane1.setViewportView(jListTypes);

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

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(jLabelChoose, GroupLayout.Alignment.LEADING)
								.addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 300,
										Short.MAX_VALUE)
								.addGroup(layout.createSequentialGroup().addComponent(jButtonOK)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jButtonCancel)))
						.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap().addComponent(jLabelChoose)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK)
								.addComponent(jButtonCancel))
						.addContainerGap()));

		pack();
	}

	private void jButtonOKActionPerformed(ActionEvent evt) {

		int index = this.jListTypes.getSelectedIndex();

		// Without a selection the return stays 0, so Edit adds no row.
		if (0 <= index) {
			// The row index reads back through the parallel list. With types [101, 104], selecting
			// row 1 stores 104.
			this.recordType = this.types.get(index);
		}
		// Hiding the dialog, rather than disposing it, lets the blocked setVisible(true) call in
		// the caller return.
		this.setVisible(false);
	}

	private void jButtonCancelActionPerformed(ActionEvent evt) {

		this.setVisible(false);
	}

	private JButton jButtonCancel;
	private JButton jButtonOK;
	private JLabel jLabelChoose;
	private JList jListTypes;
	private JScrollPane jScrollPane1;
}
