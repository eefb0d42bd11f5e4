package com.renbedex.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.derby.jdbc.EmbeddedDataSource;

/* Base class for any Java program that uses a Derby database as its RDBMS.
 */

public abstract class Database {
	protected EmbeddedDataSource ds;
	protected Connection connection;
	protected Statement statement;
	
	/**
	 * Shuts down database.
	 */
	public void shutDownRDBMS( ) {
	    try {
	        // Derby shuts the database down on this connection request and signals success by
	        // throwing SQLException, so the empty catch is expected.
	        ds.setShutdownDatabase("shutdown");
	        ds.getConnection(); 
	    }
	    catch (SQLException ex) {
	    }
	}
}
