package com.renbedex.sparc.postsimulation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import org.apache.derby.jdbc.EmbeddedDataSource;

/**
 * Six-column model: columns 0 and 4 come from the results rows, 1 to 3 from the test case whose ID
 * is in the results row, and 5 is computed by comparing the actual sum with the expected sum.
 */
public class AutomatedVerificationResultsTableModel extends AbstractTableModel
{
   // each ResultSet's metadata describes the content of the ResultSet's columns
   private ResultSetMetaData testCasesMetadata;
   private ResultSetMetaData resultsMetadata;

   // connections to the test cases and results databases
   private Connection testCasesConnection;
   private Connection resultsConnection;

   // used to query the test cases and results databases
   private Statement testCasesStatement;
   private Statement resultsStatement;

   private PreparedStatement parameterizedTestCasesStatement;
   
   // results of a query
   private ResultSet testCasesResultSet;
   private ResultSet resultsResultSet;
   private ResultSet testCaseResultSet;

   private EmbeddedDataSource testCasesDataSource;
   private EmbeddedDataSource resultsDataSource;

   private int numberOfRows; // number of rows in ResultSet
   private boolean connectedToTestCasesDatabase = false;
   private boolean connectedToResultsDatabase = false;
    
   /**
    * Keys are model columns 1 to 4, each starting at 0; the frame passes this map to
    * ColumnTool.initTableColumnSizes.
    */
   public final Map<Integer, Long> wideValues;  // used for GUI
   
   public AutomatedVerificationResultsTableModel() throws SQLException
   {
      // connect to results database and set up queries
   	resultsDataSource = new EmbeddedDataSource();
   	resultsDataSource.setDatabaseName( "results" );
   	resultsConnection = resultsDataSource.getConnection();

      // scrollable, read-only statement so rows can be counted and
      // reached by absolute position
      resultsStatement = resultsConnection.createStatement( 
            ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
      
      // Must be true before setResultsQuery runs, because that method throws IllegalStateException
      // while it is false.
      connectedToResultsDatabase = true;

      // connect to testCases database and set up statements
   	testCasesDataSource = new EmbeddedDataSource();
   	testCasesDataSource.setDatabaseName( "testCases" );
   	testCasesConnection = testCasesDataSource.getConnection();

      // scrollable, read-only statement
      testCasesStatement = testCasesConnection.createStatement( 
            ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
      
      connectedToTestCasesDatabase = true;
      
      // Run once, only to obtain metadata; the select order (operand1, operand2, expectedSum) lets
      // model columns 1 to 3 use the same 1-based JDBC index.
      setTestCasesQuery( "SELECT \"operand1\", \"operand2\", " +
            "\"expectedSum\" FROM \"ADDTestCases\" " +
            "INNER JOIN \"operands\" ON " +
            "\"ADDTestCases\".\"pairID\" = \"operands\".\"pairID\"" );

      // Select order matters: chipRelease is index 1, testCaseID 2 and actualSum 3, and getValueAt
      // reads them by these numbers.
      setResultsQuery( "SELECT \"chipRelease\", \"testCaseID\", " +
            "\"actualSum\" FROM \"ADDTestCasesResults\"" );
      
      // scrollable, read-only statement that looks up a single test case
      parameterizedTestCasesStatement = testCasesConnection.prepareStatement(
            "SELECT \"operand1\", \"operand2\", \"expectedSum\" FROM" +
            " \"ADDTestCases\" INNER JOIN \"operands\" ON " +
            "\"ADDTestCases\".\"pairID\" = \"operands\".\"pairID\"" +
            " WHERE \"ADDTestCasesID\" = ?", ResultSet.TYPE_SCROLL_INSENSITIVE,
            ResultSet.CONCUR_READ_ONLY );
      
      wideValues = new HashMap<Integer, Long>();
      for ( int i = 1; i <= 4; ++i )
         wideValues.put( i, 0L );
   } // end AutomatedVerificationResultsTableModel constructor

   
   // method that obtains the column content Class for the specified
   // column - this information is useful to supply the JTable with
   // a different renderer for each different class type of data
   // in the various columns
   @Override
   public Class getColumnClass( int column )
      throws IllegalStateException
   {
      // verify that connections to databases are both still open
      if ( !connectedToResultsDatabase )
         throw new IllegalStateException( "Not Connected to Results Database" );

      if ( !connectedToTestCasesDatabase )
         throw new IllegalStateException( "Not Connected to Test Cases Database" );

      try // determine Class of column column
      {
         // get name of class whose objects are stored in this column
    	  String className;
    	  switch ( column )
    	  {
    		  // the chipRelease column
    		  case 0:
    			  // the actualSum column
    		  case 4:
    			  // Model column 0 maps to JDBC column 1 and model column 4 to JDBC column 3;
    			  // testCaseID (index 2) is never displayed.
    			  className = resultsMetadata.getColumnClassName( 
    					  column == 0 ? 1 : 3 ); // get chipRelease column's or actualSum column's Class info
    			  break;

    			  // the two operands and the expected sum
    		  case 1:
    		  case 2:
    		  case 3:
    			  className = testCasesMetadata.getColumnClassName( column ); // get className
    			  break;

    			  // the test results column contains booleans
    		  case 5:
    			  className = "java.lang.Boolean";
    			  break;

    		  default:
    			  // Assertions only fire with -ea; otherwise an out-of-range column falls back to
    			  // Object.
    			  assert ( false ): "no value in given column";
    			  className = "java.lang.Object";
    	  }

          // The name comes from the driver's metadata; ClassNotFoundException or any other
          // exception is caught below.
          return Class.forName( className ); // return Class object for className
      } // end Try

      // catch problems and print them
      catch ( Exception exception )
      {
         exception.printStackTrace();
      } // end catch

      return Object.class; // if problems occur above, assume type Object
    
   } // end method getColumnClass

   // determine number of columns
   public int getColumnCount() throws IllegalStateException
   {
      // verify that connections to database are both open
      if ( !connectedToResultsDatabase )
         throw new IllegalStateException( "Not Connected to Results Database" );

      if ( !connectedToTestCasesDatabase )
         throw new IllegalStateException( "Not Connected to Test Cases Database" );
      
      // Fixed at 6 whatever the queries return, matching the cases handled in the switch
      // statements.
      return 6;
   } // end method getColumnCount

   // get name of column in model at index column
   @Override
   public String getColumnName( int column ) throws IllegalStateException
   {
      // verify that connections to databases are both still open
      if ( !connectedToResultsDatabase )
         throw new IllegalStateException( "Not Connected to Results Database" );

      if ( !connectedToTestCasesDatabase )
         throw new IllegalStateException( "Not Connected to Test Cases Database" );

      try // determine column name
      {
    	  	switch ( column )
			{
				// the chipRelease column
				case 0: 
					// the actualSum column
				case 4:
					return resultsMetadata.getColumnName( column == 0 ? 1 : 3 );

					// the two operands and the expected sum
				case 1:
				case 2:
				case 3:
					return testCasesMetadata.getColumnName( column );

					// test results column contains booleans
				case 5:
					// Not a database column; getValueAt computes it.
					return "pass";

				default:
					assert ( false ): "no value in given column";
					return "";
			}
      } // end Try

      // catch SQL exception
      catch ( SQLException sqlException )
      {
         sqlException.printStackTrace();
      } // end catch

      return ""; // return empty string:  there is a problem with the query
    
   } // end method getColumnName

   // return number of rows in results
   public int getRowCount() throws IllegalStateException
   {
      // verify that connections to databases are both still open
      if ( !connectedToResultsDatabase )
         throw new IllegalStateException( "Not Connected to Results Database" );

      if ( !connectedToTestCasesDatabase )
         throw new IllegalStateException( "Not Connected to Test Cases Database" );

      // Counted once in setResultsQuery; later rows added to the results table are not reflected.
      return numberOfRows;
      
   } // end method getRowCount

   // get value in given row and column
   public Object getValueAt( int row, int column ) throws IllegalStateException
   {
	   Object value;
      // verify that connections to databases are both still open
      if ( !connectedToResultsDatabase )
         throw new IllegalStateException( "Not Connected to Results Database" );

      if ( !connectedToTestCasesDatabase )
         throw new IllegalStateException( "Not Connected to Test Cases Database" );

      // JTable rows are 0-based and ResultSet positions are 1-based, so row 0 is absolute(1).
      try // get row value in column
      {
         // go to proper row of resultsResultSet result set
         boolean rowExists = resultsResultSet.absolute( row + 1 );

         assert( rowExists ) : "no value in given row";

     // prepareStatement is parameterized on a testCaseID unique identifer
         
     	if(column == 0 || column == 4) // chipRelease or actualSum column
		{
     		value = resultsResultSet.getObject( column == 0 ? 1 : 3 ); // get chipRelease or actualSum value

		}
     	else if(column == 1 || column == 2 || column == 3) // Operand columns
     	{
     		// Every cell in columns 1 to 3 runs its own lookup query keyed by this row's
     		// testCaseID.
     		final long testCaseID = resultsResultSet.getLong( 2 );
     		parameterizedTestCasesStatement.setLong( 1, testCaseID );
     		testCaseResultSet = parameterizedTestCasesStatement.executeQuery();
     		// first() followed by isLast() accepts exactly one matching row; zero or several rows
     		// throw IllegalStateException, which the SQLException handler does not catch.
     		if ( testCaseResultSet.first() )
     		{
     			if ( testCaseResultSet.isLast() )
     			{
     				value = testCaseResultSet.getObject( column ); // get Operand value
     			}
     			else
     			{
     				throw new IllegalStateException("multiple test cases found");
     			}
     		}
     		else
     		{
     			throw new IllegalStateException("test case not found");
     		}
     	}
     	else if(column == 5) // true/false value column
     	{
     		final long testCaseID = resultsResultSet.getLong( 2 );	// row value in testCaseID column
     		parameterizedTestCasesStatement.setLong( 1, testCaseID );
     		testCaseResultSet = parameterizedTestCasesStatement.executeQuery();
     		if ( testCaseResultSet.first() )
     		{
     			if ( testCaseResultSet.isLast() )
     			{
     				// Compared as long values, so expectedSum 7 and actualSum 7 give TRUE; an SQL
     				// NULL reads as 0 through getLong.
     				final long expectedSum = testCaseResultSet.getLong( 3 );
     				final long actualSum = resultsResultSet.getLong( 3 );
     				value = actualSum == expectedSum; // test results
     			}
     			else
     			{
     				throw new IllegalStateException("multiple test cases found");
     			}
     		}
     		else
     		{
     			throw new IllegalStateException("test case not found");
     		}

     	}
     	else
     	{
     		assert ( false ): "no value in given column";
     		// Reached only when assertions are disabled.
     		value = new Object();
     	}
         return value;
      } // end Try

      // catch SQL exception
      catch ( SQLException sqlException )
      {
         sqlException.printStackTrace();
         // Any SQL failure shows as a plain Object in the cell instead of a value.
         return new Object(); // return empty object (no way to recover)
      } // end catch
         
   } // end method getValueAt


   // get  test cases to be displayed in each row of table model
   private void setTestCasesQuery( String testCasesQuery ) throws SQLException, IllegalStateException
   {
     // verify that connection to test cases database is still open
     if ( !connectedToTestCasesDatabase )
        throw new IllegalStateException( "Not Connected to Test Cases Database" );

     // specify query and execute it
     testCasesResultSet = testCasesStatement.executeQuery( testCasesQuery );

     // obtain meta data for ResultSet
     testCasesMetadata = testCasesResultSet.getMetaData();
   } // end method setTestCasesQuery
   
   // set query to be displayed in each row of table model
   private void setResultsQuery( String resultsQuery ) throws SQLException, IllegalStateException
   {
     // verify that connection to results database is still open
     if ( !connectedToResultsDatabase )
        throw new IllegalStateException( "Not Connected to Results Database" );

     // specify query and execute it
     resultsResultSet = resultsStatement.executeQuery( resultsQuery );

     // obtain meta data for ResultSet
     resultsMetadata = resultsResultSet.getMetaData();
    
     // determine number of rows in ResultSet
     resultsResultSet.last();             // move to last row
     // After last(), getRow() is the row count, for example 12 for 12 rows; on an empty result,
     // last() returns false and getRow() returns 0.
     numberOfRows = resultsResultSet.getRow();   // get row number
      
   } // end method setResultsQuery

   // close Statement and Connection the embedded driver way
   public void disconnectFromTestCasesDatabase()
   {
      // close Statements and Connections
      if ( !connectedToTestCasesDatabase )
         return;
      
      testCasesStatement = null;
      parameterizedTestCasesStatement = null;
      testCasesConnection = null;
      // shut the embedded Derby database down through its data source
      try
      {
      	// Derby shuts the database down when a connection is requested with this attribute set,
      	// and reports it by throwing SQLException, so the catch is the normal path.
      	testCasesDataSource.setShutdownDatabase( "shutdown" );
      	testCasesDataSource.getConnection();
      }
      catch (SQLException sqlException) // expected
      {
    	  return;
      }
      finally
      {
    	  // Runs on every path, so from here on every accessor throws IllegalStateException.
    	  connectedToTestCasesDatabase = false;
      }
      
   } // end method disconnectFromTestCasesDatabase

   // close Statement and Connection the embedded driver way
   public void disconnectFromResultsDatabase()
   {
      // close Statements and Connections
      if ( !connectedToResultsDatabase )
         return;
      
      resultsStatement = null;
      resultsConnection = null;
      // shut the embedded Derby database down through its data source
      try
      {
    	  // Same Derby shutdown sequence as for the test cases database; the SQLException is the
    	  // expected outcome.
    	  resultsDataSource.setShutdownDatabase( "shutdown" );
    	  resultsDataSource.getConnection();
      }
      catch (SQLException sqlException) // expected
      {
    	  return;
      }
      finally
      {
    	  connectedToResultsDatabase = false;
      }
      
   } // end method disconnectFromResultsDatabase
}
