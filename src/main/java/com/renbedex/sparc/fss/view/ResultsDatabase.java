/*
 * Stores test results in an embedded Derby database named "results", keeping one row per pair of
 * chip release and test case ID. The constructor opens the database, creating it if needed, and
 * creates the table when the system catalogue lacks it. It then prepares two statements that
 * addResultToDatabase reuses: a lookup for an existing row and an insert. SQL failures are printed
 * and rethrown as AutomatedVerificationException.
 */
package com.renbedex.sparc.fss.view;

import com.renbedex.database.Database;
import com.renbedex.sparc.fss.exception.AutomatedVerificationException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.derby.jdbc.EmbeddedDataSource;

public class ResultsDatabase extends Database {

    public ResultsDatabase() throws AutomatedVerificationException {
        super();

        ds = new EmbeddedDataSource();
        ds.setDatabaseName("results");
        // "create" makes Derby create the database on the first connection when it does not exist
        // yet.
        ds.setCreateDatabase("create");
        try {
            connection = ds.getConnection();
            statement = connection.createStatement();
            // The table name is quoted in CREATE TABLE, so Derby keeps its mixed case, and the
            // catalogue lookup must match it exactly.
            ResultSet rs = statement.executeQuery("SELECT * FROM SYS.SYSTABLES WHERE TABLENAME = 'ADDTestCasesResults'");
            if (!rs.next())
                statement.executeUpdate("CREATE TABLE \"ADDTestCasesResults\" ( \"ADDTestCasesResultsID\" BIGINT NOT NULL GENERATED ALWAYS AS IDENTITY PRIMARY KEY , \"chipRelease\" VARCHAR(10) NOT NULL , \"testCaseID\" BIGINT NOT NULL , \"actualSum\" BIGINT NOT NULL )");
            avoidDuplicationStatement = connection.prepareStatement("SELECT * FROM \"ADDTestCasesResults\" WHERE \"chipRelease\" = ? AND \"testCaseID\" = ?");
            insertionStatement = connection.prepareStatement("INSERT INTO \"ADDTestCasesResults\" ( \"chipRelease\", \"testCaseID\", \"actualSum\" ) VALUES( ?, ?, ? )");
        }
        catch (SQLException e) {
            e.printStackTrace();
            throw new AutomatedVerificationException();
        }
    }

    public void addResultToDatabase(Result result) throws AutomatedVerificationException {
        try {
            avoidDuplicationStatement.setString(1, result.getChipRelease());
            avoidDuplicationStatement.setLong(2, result.getTestCaseID());
            ResultSet rowsWithMatchingIDs = avoidDuplicationStatement.executeQuery();
            // A row is inserted only when no row matches, so a second result for the same release
            // and test case is dropped and the first actualSum is kept.
            if (!rowsWithMatchingIDs.next()) {
                insertionStatement.setString(1, result.getChipRelease());
                insertionStatement.setLong(2, result.getTestCaseID());
                insertionStatement.setLong(3, result.getActualSum());
                insertionStatement.executeUpdate();
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
            throw new AutomatedVerificationException();
        }
    }

    private PreparedStatement avoidDuplicationStatement;
    private PreparedStatement insertionStatement;

}
