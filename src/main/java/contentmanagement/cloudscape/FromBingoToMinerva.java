package contentmanagement.cloudscape;

import contentmanagement.db.DBAccess;
import contentmanagement.db.DBAccessInterface;
import contentmanagement.db.DBCloudscapeAccess;
import contentmanagement.db.DBConnectionInterface;
import contentmanagement.db.DBOracleAccess;
import contentmanagement.db.DBSettings;
import contentmanagement.db.DBStatementInterface;
import contentmanagement.db.DBTableNames;

import java.sql.ResultSet;
import java.sql.SQLException;

// FRAGE:
// - wo ermittelt sich, ob tabelle existiert bzw. anlegt?
// - wann generiert sich tabellenbeschreibung?
// - was kann man mit batchupdate machen, um statements anzusammeln?

public class FromBingoToMinerva implements Runnable
{

	/** not possible to update index .. update in progress */
	public static final int ISUPDATING = -2;
	/** not possible to export data .. no bingo data */
	public static final int NO = -1;
	/** not possible to export data .. bingo table is empty */
	public static final int ISEMPTY = 0;
	/** it is possible to export data */
	public static final int YES = 1;

	/**
	 * connection to minerva where data should be copied to
	 */
	public static DBAccess m_dbAccess = null;

	/** creates table if this flag is set */
	private boolean m_createTables = false;

	/** counts the maximum of instances running this thread */
	private static int number = 0;

	/**
	 * counts the maximum of instances running this thread.
	 * example: if no thread is running threshhold is 0.
	 * if no thread should be blocked by waiting threads this value should
	 * be #Threads.
	 */
	private static int threshhold = 0;

	/** true, if there was no thread to update index run yet */
	private static boolean indexToUpdate = true;
	
	/**
	 * factor by which the BINGO document count has to exceed the
	 * document count of the minerva tables before an update is done
	 */
	public static int updateThreshholdfactor = 1;


	/**
	 * sets instance of DBAccess and configuration of DBStructurCreator
	 */

	public FromBingoToMinerva(DBAccess dbAccess, boolean createTables)
	{
		m_dbAccess = dbAccess;
		m_createTables = createTables;
	}

	/**
	 * check if for import into minerva tables
	 * @return YES if it is possible to export data to
	 * 	minerva tables and index is not up to date,
	 *  otherwise return NO.
	 */
	public static synchronized int canUpdateIndex()
	{
		// Table set 1 is checked first; set 2 is only examined when set 1 needs an update.
		int ret = checkIndex(DBAccessInterface.FIRST);
		if (ret == YES)
		{
			ret = checkIndex(DBAccessInterface.SECOND);
			// If set 2 does not need an update, the primary and secondary names are swapped, so
			// that later getters return the other set.
			if (ret == NO)
			{
				synchronized (DBTableNames.class)
				{
					DBTableNames.interchangeSymbols();
				}
			}
		}
		return ret;
	}
	

	/**
	 * return if index has to be updated.
	 * precondition: a connection to the database exists.
	 * 
	 * @param tableNameVersion
	 *            1 for the first table names, 2 for the second table names
	 * @return YES if BINGO holds more entries than the tables and data can be imported,
	 *  ISEMPTY if the tables are empty, ISUPDATING if an update is running,
	 *  otherwise NO.
	 */
	private static synchronized int checkIndex(int tableNameVersion)
	{
		int toUpdate = NO;
		// While an import runs indexToUpdate is false and the result is ISUPDATING, whether or not
		// a connection exists.
		if (indexToUpdate && m_dbAccess != null)
		{
			DBConnectionInterface con=null;
			try
			{
				con=m_dbAccess.getConnection();
			}
			catch (Exception ee)
			{
				System.out.println("cannot connect to DB");
				return NO;
			}
			try
			{
				DBStatementInterface stmt = con.getStatement();
				//check sizes in Bingo
				stmt.execute("Select count(ID) from BINGODOCUMENTS");
				ResultSet rset = stmt.getResultSet();
				// count() always yields exactly one row, so next() is not tested.
				rset.next();
				long bingoCount = rset.getLong(1);
				rset.close();
				//check sizes in minerva tables
				if (tableNameVersion == DBAccessInterface.FIRST)
				{
					stmt.execute("Select count(ID) from "+
						DBTableNames.getDocumentTableName());
				}
				else
				{
					stmt.execute("Select count(ID) from "+
						DBTableNames.getDocumentTableName_2nd());
				}
				rset = stmt.getResultSet();
				rset.next();
				long documentCount = rset.getLong(1);
				rset.close();
				//is it necessary to import BINGO entries into minerva tables
				if (bingoCount > updateThreshholdfactor*documentCount)
				{
					toUpdate = YES;
				}
				else if (documentCount == 0)
				{
					toUpdate = ISEMPTY;
				}
				else
				{
					// Any failure, including a missing table, is mapped to NO.
					toUpdate = NO;
				}
			}
			catch (Throwable e)
			{
				toUpdate = NO;
			}
			try
			{
				// The connection is released even when counting failed; errors on release are
				// ignored.
				m_dbAccess.releaseConnection(con);
			}
			catch (Exception e)
			{}
		}
		else if (!indexToUpdate)
		{
			toUpdate = ISUPDATING;
		}
		return toUpdate;
	}

	/**
	 * imports data from BINGODOCUMENTS into document, features and statistics
	 * tables. sets indexes and computes statistics on data if import was
	 * successful; it can only import data into secondary table, because of
	 * consistency.
	 */
	private static void importDataIntoTables(DBAccess dbAccess)
	{
		String featuresTableName ="";
		String documentTableName = "";
		String statisticsTableName = "";
		synchronized (DBTableNames.class)
		{
			featuresTableName = DBTableNames.getFeaturesTableName();
			documentTableName = DBTableNames.getDocumentTableName();
			statisticsTableName = DBTableNames.getStatisticsTableName();

		}
		DBAccessInterface dbinf = null;
		DBConnectionInterface con=null;
		// The primary names read above are overwritten here, so the import only ever writes into
		// the secondary tables.
		synchronized (DBTableNames.class)
		{
			dbinf = dbAccess.getDBAccessInterface();
			featuresTableName = DBTableNames.getFeaturesTableName_2nd();
			documentTableName = DBTableNames.getDocumentTableName_2nd();
			statisticsTableName = DBTableNames.getStatisticsTableName_2nd();

		}
		try
		{
			con=dbAccess.getConnection();
		}
		catch (Exception ee)
		{
			System.out.println("cannot connect to DB");
			return;
		}
		// update only if necessary and index is not already updating
		// true once this import holds the semaphore, so a failure hands it back
		boolean claimed = false;
		try
		{
			DBStatementInterface stmt = con.getStatement();
			//is it necessary to import BINGO entries into minerva tables
			int canIdx = canUpdateIndex();
			// An empty table set is filled only while no import has claimed the semaphore; a YES
			// result always proceeds.
			if (((canIdx == ISEMPTY) && (number == 0))
					||(canIdx == YES))
			{
				//block semaphore
				synchronized (FromBingoToMinerva.class)
				{
					// At most two imports hold the semaphore: the first sets number to 1, a second
					// sets number to 2 and lowers threshhold to 1, so a third waits.
					while(number > threshhold)
					{
						try
						{
							FromBingoToMinerva.class.wait();
						}
						catch (InterruptedException ee)
						{}
					}
					//allow only one update per time
					indexToUpdate = false;
					claimed = true;
					if (number == 0)
						{number = 1;}
					else
					{
						number = 2;
						threshhold = 1;
					}
				}
				//construct statements and actions
				//delete tables if they exist
				try
				{
					// If one DROP fails, the remaining tables in this block are not dropped; the
					// error is ignored and createTables then reports false for tables that still
					// exist.
					stmt.execute("DROP Table "+ documentTableName);
					stmt.execute("DROP Table "+ featuresTableName);
					stmt.execute("DROP Table "+ statisticsTableName);
				}
				catch(SQLException e)
				{}
				//commit, because DROP TABLE is affected by large update exception, if
		    	//done in same transaction as insert
				stmt.commit();
				//create them....
				createTables(dbAccess, DBAccessInterface.SECOND);

				// Statements run in the order documents, features, then indexes, statistics and
				// view, each after a commit of the previous step.
				stmt.execute("INSERT INTO " + documentTableName +
					" (id,url,status,lastmod,title) " +
					"(SELECT ID, URL, STATUS, LASTMOD, TITLE FROM BINGODOCUMENTS " +
					")");
				//commit, because CREATE ... is affected by large update exception if
				//done in same transaction as insert
				stmt.commit();
				stmt.execute("INSERT INTO " + featuresTableName +
					"(TERM, TF, RTF, ID, SCORE) " +
					"(SELECT TERM, TF, RTF, ID, TF_IDF as Score FROM DOCUMENTFEATURES " +
					")");
				//commit, because CREATE INDEX is affected by large update exception if
				//done in same transaction as insert
				stmt.commit();

				dbinf.createIndexes(DBAccessInterface.SECOND);
				dbinf.computeStatistics(DBAccessInterface.SECOND);
				dbinf.createTopKView(DBAccessInterface.SECOND);

				System.out.println("end of import");
				//start latest, to avoid Lock exception.
				if (dbinf != null)
				{
					boolean fillSecond = false;
					// Re-enabled before checking set 2, otherwise checkIndex would return
					// ISUPDATING and no follow-up import would start.
					indexToUpdate = true;
					// Any non-negative result (ISEMPTY or YES) starts another import for the other
					// set after the names are swapped.
					fillSecond = (checkIndex(DBAccessInterface.SECOND)
								>= ISEMPTY);
					synchronized (DBTableNames.class)
					{
						DBTableNames.interchangeSymbols();
					}
					if (fillSecond)
					{
						new Thread(
							new FromBingoToMinerva(
								dbAccess,
								false)
						).start();
					}
				}
				synchronized (FromBingoToMinerva.class)
				{
					threshhold = 2;
					FromBingoToMinerva.class.notifyAll();
				}
			}
			dbAccess.releaseConnection(con);
		}
		catch (Throwable e)
		{
			System.out.println("error while importing data");
			// a failed import frees the semaphore and the update flag as a finished one does
			if (claimed)
				synchronized (FromBingoToMinerva.class)
				{
					indexToUpdate = true;
					threshhold = 2;
					FromBingoToMinerva.class.notifyAll();
				}
			try
			{
				dbAccess.releaseConnection(con);
			}
			catch ( Exception ee)
			{}
			// The failure is rethrown unchecked, ending the calling thread.
			throw new RuntimeException(e);
		}
	}

	/**
	 * creates tables and names them
	 */
	protected static boolean createTables(DBAccess dbAccess)
	{
		return createTables(dbAccess, DBAccessInterface.FIRST);
	}


	/**
	 * create table in database if its not there and sets table names
	 * @param type
	 * 	defines, if table should be created at first place (1), second place (2)
	 *  or both (3)
	 */
	protected static boolean createTables(DBAccess dbAccess, int type)
	{
		boolean ret = true;
		synchronized (DBTableNames.class)
		{
			// One Throwable from any createTable aborts the rest of the block and returns false,
			// so a partly existing set is reported as already created.
			try{


			//TODO: dynamic creation of tables?
			//TODO: only for cloudscape?
			if (dbAccess.getDBAccessInterface() instanceof DBCloudscapeAccess)
			{
				String description1="ID BIGINT NOT NULL," +
					"URL Varchar(3000) NOT NULL," +
					"STATUS Char(1),LASTMOD Date,TITLE Varchar(255)," +
					"PRIMARY KEY (ID)";

				String description2="TERM Varchar(255) NOT NULL," +
					"TF BIGINT NOT NULL,RTF DOUBLE NOT NULL,ID BIGINT NOT NULL, "+
	    		"SCORE DOUBLE ";

				String description3="TERM Varchar(255) NOT NULL," +
				"HASH BIGINT,MAXTF BIGINT NOT NULL," +
				"MAXRTF DOUBLE NOT NULL,DF BIGINT NOT NULL,SUMOFTF BIGINT," +
				"SUMOFDOCUMENTLENGTHS BIGINT";

				// type is a bit mask: 1 creates the primary set, 2 the secondary set, 3 both.
				if ((type & DBAccessInterface.FIRST) > 0)
				{
					dbAccess.createTable(DBTableNames.getDocumentTableName(), description1);
					dbAccess.createTable(DBTableNames.getFeaturesTableName(), description2);
					dbAccess.createTable(DBTableNames.getStatisticsTableName(), description3);

				}
				if ((type & DBAccessInterface.SECOND) > 0)
				{
					dbAccess.createTable(DBTableNames.getDocumentTableName_2nd(), description1);
					dbAccess.createTable(DBTableNames.getFeaturesTableName_2nd(), description2);
					dbAccess.createTable(DBTableNames.getStatisticsTableName_2nd(), description3);
				}

			}
			else if (dbAccess.getDBAccessInterface() instanceof DBOracleAccess)
			{

				//attention: you need sequence for ids!!!
				String description1 = "ID number NOT NULL,"
					+ "URL Varchar2(3000) NOT NULL,STATUS Char(1),"
					+ "LASTMOD Date,TITLE Varchar2(255),"
					+ "PRIMARY KEY (ID)";

				String description2 = "TERM VARCHAR2("
						+ "3072"
						+ ") NOT NULL,TF number NOT NULL,"
						+ "RTF FLOAT NOT NULL,ID number NOT NULL, "
						+ "SCORE FLOAT ";

				String description3 = "TERM Varchar2("
						+ "3072"
						+ ") NOT NULL,HASH number,MAXTF number NOT NULL,"
						+ "MAXRTF FLOAT NOT NULL,DF number NOT NULL,"
						+ "SUMOFTF number,SUMOFDOCUMENTLENGTHS number";
				if ((type & DBAccessInterface.FIRST) > 0)
				{
					System.out.println("Create Tables (1)");
					dbAccess.createTable(DBTableNames.getDocumentTableName(),description1);
					dbAccess.createTable(DBTableNames.getFeaturesTableName(),description2);
					dbAccess.createTable(DBTableNames.getStatisticsTableName(),description3);
				}
				if ((type & DBAccessInterface.SECOND) > 0)
				{
					System.out.println("Create Tables (2)");
					dbAccess.createTable(DBTableNames.getDocumentTableName_2nd(),description1);
					dbAccess.createTable(DBTableNames.getFeaturesTableName_2nd(),description2);
					dbAccess.createTable(DBTableNames.getStatisticsTableName_2nd(),description3);
				}
			}
		}
		catch (Throwable eee)
		{
			System.out.println("table is already created");
			ret = false;
		}

		}
		return ret;
	}

	/**
	 * talks to database to import BINGODOCUMENTS data; username is used as
	 * database username and password, the database is pathToDB/username
	 * @param createTables
	 */
	public static void work(String username, String pathToDB, boolean createTables)
	{
		// The database user name doubles as password, and the database path is pathToDB/username.
		work(username, username, pathToDB+"/"+username, createTables);
	}

	/**
	 * talks to database to import BINGODOCUMENTS data;
	 * connects to localhost on port 1527
	 * @param createTables
	 */
	public static void work(String username, String password, String db, boolean createTables)
	{
		DBSettings settings = new DBSettings();
		settings.setP2pServiceID(db);
		settings.setP2pUserName(username);
		settings.setP2pUserPassword(password);
		settings.setP2pHostName("localhost");
		settings.setP2pPort("1527");
		work(settings, createTables);
	}

	/**
	 * talks to database to import BINGODOCUMENTS data; connects with the given
	 * user, password, database, port, host and database type
	 * @param createTables
	 */
	public static void work(String username, String password, String db, String port,
			String host, String dbtype, boolean createTables)
	{
		DBSettings settings = new DBSettings();
		settings.setDbType(dbtype);
		settings.setP2pServiceID(db);
		settings.setP2pUserName(username);
		settings.setP2pUserPassword(password);
		settings.setP2pHostName(host);
		settings.setP2pPort(port);
		work(settings, createTables);
	}

	/**
	 * talks to database to import BINGODOCUMENTS data
	 * @param settings
	 * 	describes the connection to minerva DB, where data should be imported to
	 * @param createTables
	 * 	create tables before inserting data
	 */
	public static void work(DBSettings settings, boolean createTables)
	{
		DBAccess dbAccess = new DBAccess(settings);
		work(dbAccess, createTables);
	}

	/**
	 * talks to database to import BINGODOCUMENTS data
	 * @param dbAccess
	 * 	database access methods
	 * @param createTables
	 * 	create tables before inserting data
	 */
	public static void work(DBAccess dbAccess, boolean createTables)
	{
		try
		{
			Thread t = new Thread(
				new FromBingoToMinerva(
					dbAccess,
					createTables)
			);
			// When no import is running and the tables are empty, the import runs synchronously on
			// the calling thread before flush is called; otherwise it runs in the background.
			if ((number == 0) && (canUpdateIndex() == ISEMPTY))
			{
				t.run();
				dbAccess.flush(t);
			}
			else
			{
				t.start();
			}
		}

		catch (Throwable e)
		{
			System.out.println("error while creating tables or importing data");
			throw new RuntimeException(e);
		}
	}

	/**
	 * starts the import: user name, password, database and whether to create the tables
	 */
	public static void main (String [] argv)
	{
		work(argv[0], argv[1], argv[2], Boolean.parseBoolean(argv[3]));
	}

	/**
	 * starts thread and check if database entries have to be imported into minerva
	 */
	public void run()
	{
		// first is true only when all tables of both sets were newly created.
		boolean first = false;
		if (m_createTables)
		{
			//TODO: cleanup?!
			//TODO: which trigger this import?
			//TODO: handle feature table extra!
			// create features, document, statistics table
			first = createTables(m_dbAccess, DBAccessInterface.BOTH);
		}
		//start import of BINGODOCUMENTS to minerva tables
		if (first)
		{
			importDataIntoTables(m_dbAccess);
		}
		//check which table is 'free'
		else if (
			checkIndex(DBAccessInterface.FIRST) == ISEMPTY &&
			checkIndex(DBAccessInterface.SECOND) == ISEMPTY
		)
		{
			importDataIntoTables(m_dbAccess);
		}
		else if(!m_createTables)
		{
			importDataIntoTables(m_dbAccess);
		}
	}

}
