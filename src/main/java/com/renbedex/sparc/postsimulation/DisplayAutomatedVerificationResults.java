package com.renbedex.sparc.postsimulation;

import com.renbedex.table.ColumnTool;
import com.renbedex.table.HexadecimalNumberRenderer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class DisplayAutomatedVerificationResults
   extends JFrame
{
   private AutomatedVerificationResultsTableModel tableModel;

   // no-argument constructor
   public DisplayAutomatedVerificationResults()
   {
      super( "Displaying Automated Verification Results" );
      
      try // create TableModel for results and
          // display database table in JTable  
      {
         // create TableModel for results
         tableModel =  new AutomatedVerificationResultsTableModel();

         // set up JTable to display result set
         JTable resultTable = new JTable( tableModel );
         this.add( new JScrollPane( resultTable ), BorderLayout.CENTER );
         // JTable looks up default renderers through superclasses, so every column whose class
         // extends Number is drawn with this renderer.
         resultTable.setDefaultRenderer( Number.class, new HexadecimalNumberRenderer() );
         
         // monospaced font for binary/hex numbers
         final Font currentResultTableFont = resultTable.getFont();
         resultTable.setFont( new Font( "Monospaced", currentResultTableFont.getStyle(), 
        		 currentResultTableFont.getSize() ) );
         
         // Columns 1 to 4 are operand1, operand2, expectedSum and actualSum; their classes are
         // passed to ColumnTool together with wideValues.
         Map<Integer, Class<? extends Number>> columnClasses = new HashMap<Integer, Class<? extends Number>>();
         for ( int i = 1; i <= 4; ++i )
        	 columnClasses.put( i, tableModel.getColumnClass( i ) );
         
         // update width of all columns in resultTable JTable
         ColumnTool.initTableColumnSizes( resultTable, 1, 4, tableModel.wideValues, columnClasses );
         
         // disable auto resizing
         resultTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
         
         // set up frame for table
         final int FUDGE_FACTOR = 5; // extra width in pixels
         // Window width is the sum of the preferred column widths plus the gaps between columns.
         // For example, six 100-pixel columns with margin 1 and spacing 1 give 600 + 5 + 5 + 5 =
         // 615 pixels.
         int totalPreferredColumnWidth = 0;
         for ( int i = 0; i < resultTable.getColumnCount(); ++i )
        	 totalPreferredColumnWidth += resultTable.getColumnModel().getColumn( i ).getPreferredWidth();
         int totalMarginWidth =
        	 ( resultTable.getColumnCount() - 1 ) * resultTable.getColumnModel().getColumnMargin();
         double totalHorizontalIntercellSpacing =
        	 ( resultTable.getColumnCount() - 1 ) * resultTable.getIntercellSpacing().getWidth();
         // Height is fixed at 1024 pixels regardless of the row count.
         setSize( (int) ( totalPreferredColumnWidth + totalMarginWidth + totalHorizontalIntercellSpacing ) 
        		 + FUDGE_FACTOR, 1024 );

         setVisible( true ); // show window
      } // end Try
      
      // catch SQLExceptions and display error message
      catch ( SQLException sqlException )
      {
         JOptionPane.showMessageDialog( null, sqlException.getMessage(),
            	 "Database error", JOptionPane.ERROR_MESSAGE );

            // ensure tableModel database connection is closed
            if ( tableModel != null )
            {
               tableModel.disconnectFromTestCasesDatabase();
               tableModel.disconnectFromResultsDatabase();
            }

            System.exit( 1 ); // terminate application
      } 
      
      // dispose of window when user quits application (this overrides
      // the default of HIDE_ON_CLOSE)
      setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );

      // ensure database connection is closed when user quits application
      addWindowListener(

         new WindowAdapter()
         {
            // disconnect from database and exit when window has closed
            @Override
            public void windowClosed( WindowEvent event )
            {
               // DISPOSE_ON_CLOSE triggers windowClosed; both disconnect methods return
               // immediately if the database is already shut down.
               tableModel.disconnectFromTestCasesDatabase();
               tableModel.disconnectFromResultsDatabase();
               System.exit( 0 );
            }
         }
      );
   } // end no-argument constructor
   
    public static void main( String args[] )
   {
     new DisplayAutomatedVerificationResults();
   }
} // end class DisplayAutomatedVerificationResults
