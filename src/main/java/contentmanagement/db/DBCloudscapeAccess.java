package contentmanagement.db;

import java.sql.SQLException;

/**
 * Access to the peer's Apache Derby (Cloudscape) database. It runs the statements of
 * DBOracleAccess and gives Derby's own only where Derby rejects Oracle's.
 */
public class DBCloudscapeAccess extends DBOracleAccess {

    public DBCloudscapeAccess(DBSettings settings) {
        super(settings);
    }

    /**
     * Derby knows neither VARCHAR2 nor NUMBER; every NUMBER column here holds whole numbers.
     */
    protected String ddl(String sql) {
        // The \b keeps column names that only contain "number" as they are; VARCHAR2(n) keeps its
        // length as VARCHAR(n).
        return sql.replaceAll("(?i)varchar2", "VARCHAR").replaceAll("(?i)\\bnumber\\b", "BIGINT");
    }

    protected String uriProbe() {
        // FETCH FIRST is Derby's row limit, so at most nine URIs come back.
        return "SELECT URI FROM " + DBTableNames.getDocumentTableName() + " FETCH FIRST 9 ROWS ONLY";
    }

    /**
     * Derby compares a numeric ID only with a number.
     */
    protected String idLiteral(Object id) {
        // A non-numeric ID throws NumberFormatException instead of reaching the statement; "042"
        // becomes 42.
        return String.valueOf(Long.parseLong(String.valueOf(id)));
    }

    /**
     * Derby names every inline view and limits rows with FETCH FIRST.
     */
    protected String closeCompleteQuery(boolean queryByDocs, int maxNumberOfResults) {
        // Queried by documents, the views close with no order and no row limit.
        if (queryByDocs)
            return ") T1) T2) A, ";
        return " ORDER BY agg DESC FETCH FIRST " + maxNumberOfResults + " ROWS ONLY) T1) T2) A, ";
    }

    /**
     * Derby lists its tables in SYS.SYSTABLES.
     */
    protected DBPreparedStatementInterface prepareTableLookup(DBConnectionInterface dbConnection, String table) throws SQLException {
        // SYSTABLES keeps unquoted names in upper case, so the name must be given as stored.
        DBPreparedStatementInterface lookup = dbConnection.prepareStatement("SELECT TABLENAME FROM SYS.SYSTABLES WHERE TABLENAME = ?");
        lookup.setString(1, table);
        return lookup;
    }
}
