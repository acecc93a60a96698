/*
 * Shows a modal dialog that lists certificates in a four-column table (serial, expiry, issued to,
 * issued by) and asks the user to confirm or reject them. The constructor builds every component,
 * places each one with fixed pixel bounds, and then shows the dialog. Because the dialog is modal,
 * the constructor returns only after one of the two buttons disposes it or the window is closed.
 * The caller then reads the `confirmed` field to learn the choice.
 */
package in.gov.selteza.dsc7.ui;

import in.gov.selteza.dsc7.util.FileOperation;
import in.gov.selteza.dsc7.xml.response.CertListResponse;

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

public class CertListDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private JButton confirmButton;
	private JButton rejectButton;
	private JTextArea infoArea;
	
	/**
	 * Only the confirm button sets this to true. It keeps its default of false if the user rejects
	 * or closes the window, and the caller reads it after the constructor returns.
	 */
	boolean confirmed = false;
	
	private String message;
	
	private FileOperation fileOperation = FileOperation.getInstance();
	
    public CertListDialog(final JFrame parent, List<CertListResponse.CertificateDetails> certificates, SignerFrame owner) {
        // The third argument makes the dialog modal. This is what lets the later
        // `setVisible(true)` block until the dialog is disposed.
        super(parent, owner.localizer.getMenu("certlist.dialog.title"), true);
        setSize(700,455);
    	
        String certlistmsg = owner.localizer.getMenu("certlist.info.label.text");
        this.infoArea = new JTextArea("* "+certlistmsg);
        this.infoArea.setLineWrap(true);
        this.infoArea.setEditable(false);
        this.infoArea.setOpaque(false);
        this.infoArea.setForeground(Color.RED);
        this.infoArea.setFont(Theme.infoFont); 
        this.infoArea.setBorder(BorderFactory.createEmptyBorder());

        this.confirmButton = new JButton(owner.localizer.getMenu("certlist.button.confirm.text"));
        this.confirmButton.setBackground(Theme.dialogButtonColor);
        this.confirmButton.setFont(Theme.buttonFont);
        this.confirmButton.setForeground(Color.WHITE);
        this.confirmButton.setContentAreaFilled(false);
        this.confirmButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        this.confirmButton.setOpaque(true);
        this.confirmButton.addMouseListener(new MouseAdapter() {
	            public void mouseEntered(MouseEvent evt) {
	            	confirmButton.setBackground(Theme.dialogButtonHoverColor);
	            }
	            public void mouseExited(MouseEvent evt) {
	            	confirmButton.setBackground(Theme.dialogButtonColor);
	            }
	        });
	    // `dispose()` hides the dialog and ends the modal wait. `confirmed` is set first, so its
	    // value is final by the time the constructor returns to the caller.
	    this.confirmButton.addActionListener(new ActionListener(){
	        public void actionPerformed(ActionEvent e){
	        	confirmed = true;
	        	dispose();
	        }     
        });
    	this.rejectButton = new JButton(owner.localizer.getMenu("certlist.button.reject.text"));
    	this.rejectButton.setBackground(Theme.dialogButtonColor);
    	this.rejectButton.setFont(Theme.buttonFont);
    	this.rejectButton.setForeground(Color.WHITE);
    	this.rejectButton.setContentAreaFilled(false);
    	this.rejectButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
    	this.rejectButton.setOpaque(true);
    	this.rejectButton.addMouseListener(new MouseAdapter() {
	            public void mouseEntered(MouseEvent evt) {
	            	rejectButton.setBackground(Theme.dialogButtonHoverColor);
	            }
	            public void mouseExited(MouseEvent evt) {
	            	rejectButton.setBackground(Theme.dialogButtonColor);
	            }
	        });
	    this.rejectButton.addActionListener(new ActionListener(){
	        public void actionPerformed(ActionEvent e){
	        	confirmed = false;
	           	dispose();
	        }     
        });  

		// The four header labels are added in the same order as the four values added to each row
		// below. Changing one order without the other would put values under the wrong headers.
		Vector<String> columns = new Vector<String>();
		columns.add(owner.localizer.getMenu("certlist.header.serial"));
		columns.add(owner.localizer.getMenu("certlist.header.expiry"));
		columns.add(owner.localizer.getMenu("certlist.header.issuedto"));
		columns.add(owner.localizer.getMenu("certlist.header.issuedby"));
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		// Each certificate becomes one row, in list order. An empty list gives a table with
		// headers and no rows.
		for (CertListResponse.CertificateDetails certificate : certificates) {
			Vector<Object> columnData = new Vector<Object>();
			// The serial number is shown in base 16, so a serial of 255 appears as "ff".
			columnData.add(certificate.getSerialNumber().toString(16));
			columnData.add(certificate.getNotAfter());
			columnData.add(StringEscapeUtils.unescapeJava(certificate.getIssuedTo()));
			columnData.add(StringEscapeUtils.unescapeJava(certificate.getIssuedBy()));
			rows.add(columnData);
		}
		
		final JTable jtbl = new JTable(rows, columns);
        jtbl.getTableHeader().setFont(Theme.tableHeaderFont);
        jtbl.getTableHeader().setForeground(Color.BLACK);
        jtbl.setBackground(Color.WHITE);
        jtbl.getTableHeader().setBackground(new Color(0, 89, 179));
        jtbl.setRowHeight(100);
        jtbl.setFont(Theme.tableFont);
        
        // This runs after the table is built from the columns vector, so the renderer loop sees
        // all four columns.
        applyCellRenderer(jtbl) ;
        
        JScrollPane scrollPane = new JScrollPane(jtbl);
        Container container = this.getContentPane();
	        // With the null layout set below, these bounds are the final positions: the table
	        // takes y 0 to 340, the info text 340 to 385, and the buttons 390 to 420, all inside
	        // the 455-pixel height. The button pair spans x 220 to 480 with a 20-pixel gap.
	        scrollPane.setBounds(5, 0, 690, 340);
	        this.infoArea.setBounds(5, 340, 690, 45);
	        this.confirmButton.setBounds(220, 390, 120, 30);
	        this.rejectButton.setBounds(360, 390, 120, 30);
	        this.infoArea.setBackground(new Color(220, 220, 220));	
	        
	        container.setLayout(null);
	        container.add(scrollPane);
	        container.add(this.infoArea);
	        container.add(this.confirmButton);
	        container.add(this.rejectButton);
	        container.setSize(300, 200);
	        
        // Centres the dialog on the screen. On a 1920×1080 screen, x = (1920 − 700) / 2 = 610 and
        // y = (1080 − 455) / 2 = 312, since integer division drops the .5.
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        int x = (d.width - getWidth()) / 2;
        int y = (d.height - getHeight()) / 2;
        this.setLocation(x, y);
        this.setResizable(false);
        // For this modal dialog, this call blocks until the dialog is disposed or closed.
        // Statements after it run only after the user has decided.
        this.setVisible(true);
        this.setBackground(Color.RED);
    }
    
    /**
     * Gives every column its own `CertCellRenderer` instance. It must run after the table has its
     * columns, or the loop finds none.
     */
    public void applyCellRenderer(JTable jtbl) {
        for(int i=0;i<jtbl.getColumnCount();i++) {
        	jtbl.getColumnModel().getColumn(i).setCellRenderer(new CertCellRenderer());
        }
    }
}
