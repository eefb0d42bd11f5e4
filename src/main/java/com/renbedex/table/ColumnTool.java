package com.renbedex.table;

import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ColumnTool {

    /**
     * A static helper method that initializes a {@link javax.swing.JTable} so the given columns are just the right width.
     *
     * @param table The table to initialize.
     * @param firstColumn The index of the first column that should be initialized.
     * @param lastColumn The index of the last column to be initialized. The size of the wideValues map must match this range. The given table must have more than lastColumn columns.
     * @param wideValues A map of values, one for each column index in the given range, that are "big" enough to "require" the maximum column width. They just have to be "pretty big". :)
     * @param columnClass A map of Class objects associated with each column index, used to look up the cell renderer.
     */
    public static void initTableColumnSizes(JTable table, int firstColumn, int lastColumn,
                                            Map<Integer, ? extends Number> wideValues,
                                            Map<Integer, Class<? extends Number>> columnClass)
    {
        // Only the number of entries is checked, not which keys are present. For columns 2 to 4
        // the map needs exactly 3 entries.
        if (wideValues.size() != lastColumn - firstColumn + 1) {
            throw new IllegalArgumentException("wideValues.size() does not match given range.");
        }

        Object headerV = null;
        int headerWidth = 0;
        int cellWidth = 0;

        Map<Integer, Integer> widthMap = new HashMap<Integer,Integer>();
        double totalWidth = 0;
        TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
        // foreach column in given range
        for (int i = firstColumn; i <= lastColumn; ++i) {
            // obtain width needed to support header widget
            headerV = table.getColumnModel().getColumn(i).getHeaderValue();
            // The header renderer is called with a null table, so the measured width depends only
            // on the header value.
            Component headerComponent = headerRenderer.getTableCellRendererComponent(null, headerV, false, false, 0, 0);
            headerWidth = headerComponent.getPreferredSize().width;

            // obtain width needed to support widest cell values
            TableCellRenderer cellRenderer = table.getDefaultRenderer(columnClass.get(i));
            // Row 0 is only a placeholder. The width comes from rendering the sample wide value
            // with the renderer registered for that column's class.
            cellWidth = cellRenderer.getTableCellRendererComponent(table, wideValues.get(i), false, false, 0, i).getPreferredSize().width;

            // store and accumulate width
            widthMap.put(i, Math.max(headerWidth, cellWidth));
            totalWidth += widthMap.get(i);
        }

        Dimension vps = table.getPreferredScrollableViewportSize();
        // The viewport width becomes the sum of the chosen widths, and its height is kept. For
        // example, widths 40 and 60 give 100. Columns outside the range add nothing.
        vps.setSize(totalWidth, vps.getHeight());
        table.setPreferredScrollableViewportSize(vps);

        // set and refresh column widths
        for (int i = firstColumn; i <= lastColumn; ++i) {
            // Only the preferred width is set, so the table's resize mode can still change the
            // actual widths.
            table.getColumnModel().getColumn(i).setPreferredWidth(widthMap.get(i));
        }
    }
}
