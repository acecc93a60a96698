package in.gov.selteza.dsc7.ui;

import java.awt.Component;
import java.awt.FontMetrics;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a cell as word-wrapped text and grows the row height to fit it.
 */
public class WrappingCellRenderer extends JTextArea implements TableCellRenderer
{

	private static final long serialVersionUID = 1L;

    WrappingCellRenderer()
    {
        super();
        setLineWrap(true);
        setWrapStyleWord(true);
    }

    // This method is called each time a cell in a column
    // using this renderer needs to be rendered.
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int rowIndex, int vColIndex)
    {
        // value must be non-null.
        setText(value.toString());
        setEditable(false);

        // First estimate is line count times line height, e.g. 3 lines at 15 px gives 45. Setting
        // the column width next makes the preferred height reflect wrapping.
        // Heights only grow and are set only when they change: each set repaints the table, which
        // renders every cell again.
        FontMetrics fm = getFontMetrics(getFont());
        if (table.getRowHeight(rowIndex) < getLineCount() * fm.getHeight())
        {
            table.setRowHeight(rowIndex, getLineCount() * fm.getHeight());
        }
        setSize(table.getColumnModel().getColumn(vColIndex).getWidth(), getPreferredSize().height);

        if (table.getRowHeight(rowIndex) < getPreferredSize().height)
        {
            table.setRowHeight(rowIndex, getPreferredSize().height);
        }

        int maxRowHeight = table.getRowHeight(0);
        for (int row = 0; row < table.getRowCount(); row++)
        {
            if (table.getRowHeight(row) > maxRowHeight)
            {
                maxRowHeight = table.getRowHeight(row);
            }

        }
        if (table.getRowHeight() != maxRowHeight)
        {
            table.setRowHeight(maxRowHeight);
        }
        return this;
    }
}
