/*
 * Builds and shows a modal dialog that lists certificate details in a four-column table, with a
 * red note and a confirm and a reject button under it. Because the dialog is modal and the
 * constructor ends by making it visible, the constructor does not return until one of the buttons
 * disposes the dialog or the user closes it. Confirm leaves CONFIRM_ADD true; reject or closing
 * the window leaves it false. Every component is placed by fixed coordinates in a window of fixed
 * size.
 */
package in.gov.selteza.dsc7.ui;

import in.gov.selteza.dsc7.util.FileOperation;
import in.gov.selteza.dsc.xml.response.CertListResponse;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Modal dialog listing a token's certificates for the user to accept or reject. The caller reads
 * CONFIRM_ADD after the constructor returns.
 */
public class CertListDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;
	private JButton confirmButton, rejectButton;
	private JTextArea infoArea;
	
	/**
	 * Result flag. It is false unless the confirm button ran, so any other way of closing the
	 * dialog counts as a rejection.
	 */
	boolean CONFIRM_ADD = false;
	private String message;
	
	private FileOperation fileOperation = FileOperation.getInstance();
	
	public CertListDialog(JFrame parent, List<CertListResponse.CertificateDetails> certList, DSCServiceUI host) {
		
		// The true argument makes the dialog modal, which is what lets the constructor block at
		// setVisible until the user answers.
		super(parent,host.localizer.getMenu("certlist.dialog.title"), true);

		setSize(700, 455);
		
		String infoAreaText = host.localizer.getMenu("certlist.info.label.text");
				
		infoArea = new JTextArea("* "+infoAreaText);
		infoArea.setLineWrap(true);
		infoArea.setEditable(false);
		infoArea.setOpaque(false);
		infoArea.setForeground(Color.RED);
		infoArea.setFont(UiStyles.dialogFont);
		infoArea.setBorder(BorderFactory.createEmptyBorder());
		
		confirmButton = new JButton(host.localizer.getMenu("certlist.button.confirm.text"));
		confirmButton.setBackground(UiStyles.darkBlue);
		confirmButton.setFont(UiStyles.monoBoldFont);
		confirmButton.setForeground(Color.WHITE);
		// Turning off content-area filling while keeping the button opaque makes it paint its
		// plain background colour, so the hover colour changes below can be seen.
		confirmButton.setContentAreaFilled(false);
		confirmButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		confirmButton.setOpaque(true);
		
		confirmButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				confirmButton.setBackground(UiStyles.blue);
			}
			@Override
			public void mouseExited(MouseEvent e) {
				confirmButton.setBackground(UiStyles.darkBlue);
			}
		});
		
		// dispose closes the modal dialog, which releases the setVisible call at the end of the
		// constructor.
		confirmButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				CONFIRM_ADD = true;				
				dispose();
			}
		});
		
		rejectButton = new JButton(host.localizer.getMenu("certlist.button.reject.text"));
		rejectButton.setBackground(UiStyles.darkBlue);
		rejectButton.setFont(UiStyles.monoBoldFont);
		rejectButton.setForeground(Color.WHITE);
		rejectButton.setContentAreaFilled(false);
		rejectButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		rejectButton.setOpaque(true);
		
		rejectButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				rejectButton.setBackground(UiStyles.blue);
			}
			@Override
			public void mouseExited(MouseEvent e) {
				rejectButton.setBackground(UiStyles.darkBlue);
			}
		});
		
		rejectButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				CONFIRM_ADD = false;
				dispose();
			}
		});
		
		// The header order has to match the order in which each row's values are added in the loop
		// below.
		Vector<String> columns = new Vector<String>();
		columns.add(host.localizer.getMenu("certlist.header.serial"));
		columns.add(host.localizer.getMenu("certlist.header.expiry"));
		columns.add(host.localizer.getMenu("certlist.header.issuedto"));		
		columns.add(host.localizer.getMenu("certlist.header.issuedby"));
		
		Vector<Vector<Object>> data = new Vector<Vector<Object>>();
		
		for(CertListResponse.CertificateDetails cert : certList) {
			Vector<Object> rowData = new Vector<Object>();
			rowData.add(cert.getSerialNumberHex());
			rowData.add(cert.getNotAfter());
			// unescapeJava turns Java escape sequences in the name strings into real characters;
			// for example, a literal backslash followed by n becomes a newline.
			rowData.add(StringEscapeUtils.unescapeJava(cert.getIssuedTo()));
			rowData.add(StringEscapeUtils.unescapeJava(cert.getIssuedBy()));
			
			data.add(rowData);
		}
		
		JTable table = new JTable(data,columns);
				
		table.getTableHeader().setFont(UiStyles.boldSerifFont);
		table.getTableHeader().setForeground(Color.BLACK);
		table.setBackground(Color.WHITE);
		table.getTableHeader().setBackground(new Color(0,89,179));
		// Each row is 100 pixels tall so that long names rendered over several lines still fit.
		table.setRowHeight(100);
		table.setFont(UiStyles.largeSerifFont);
		

		setCellRenderers(table);
		
		JScrollPane pane = new JScrollPane(table);
		Container cp =  getContentPane();
				
		// Table from y=0 to 340, note from 340 to 385, buttons at 390 to 420; with the null layout
		// these bounds alone decide placement inside the 455-high window.
		pane.setBounds(5, 0, 690, 340);		
		infoArea.setBounds(5, 340, 690, 45);
		confirmButton.setBounds(220, 390, 120, 30);
		rejectButton.setBounds(360, 390, 120, 30);
		infoArea.setBackground(new Color(220,220,220));
		
		cp.setLayout(null);
		cp.add(pane);
		cp.add(infoArea);
		cp.add(confirmButton);
		cp.add(rejectButton);
		
		cp.setSize(300, 200);
		
	    // Center the dialog on the screen
	    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

	    // Example: a 1920-wide screen and the 700-wide dialog give x = (1920 - 700) / 2 = 610.
	    int xCenter = (d.width - getWidth()) / 2;

	    int yCenter = (d.height - getHeight()) / 2;

	    setLocation(xCenter, yCenter);
		
		setResizable(false);
		// The call blocks here until the dialog is disposed or hidden, because the dialog is
		// modal.
		setVisible(true);
		setBackground(Color.RED);
	}

	/**
	 * Gives each column the table has at this moment its own new WrappingCellRenderer. Columns
	 * added later would keep the default renderer.
	 */
	public void setCellRenderers(JTable table)
	  {

	    for(int i=0;i<table.getColumnCount();i++)
	    {
	        table.getColumnModel().getColumn(i).setCellRenderer(new WrappingCellRenderer());
	    }
	  }
}
