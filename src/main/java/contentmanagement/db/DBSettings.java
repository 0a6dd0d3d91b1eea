/*
 * Holds what is needed to reach a database, namely host, service ID, port, user name and password,
 * along with a database type string, a pool size and a batch size. Values are stored exactly as
 * given, with no parsing or validation, and any field that is never set keeps its initializer.
 */
package contentmanagement.db;

/**
 * This class holds the basic database settings: connection data, database
 * type, pool size and batch size.
 * <br>
 */
public class DBSettings {

  /**
   * Leaves all five connection strings null, the type at the Cloudscape constant, the pool size at
   * 5 and the batch size at 50 until the setters change them.
   */
  public DBSettings(){
  }

  /**
   * The argument named p2pServiceName is stored as the service ID and is what getP2pServiceID
   * returns.
   */
  public DBSettings( String p2pHostName,
                    String p2pServiceName, String p2pPort,
                    String p2pUserName,  String p2pUserPassword,
                    String dbType ){
    this.p2pHostName = p2pHostName;
    this.p2pServiceID = p2pServiceName;
    this.p2pPort = p2pPort;
    this.p2pUserName = p2pUserName;
    this.p2pUserPassword = p2pUserPassword;
    this.type = dbType;
  }

  /**
   * Sets no type, so type stays at the Cloudscape default; setDbType is needed afterwards to
   * select the Oracle constant.
   */
  public DBSettings( String p2pHostName,
                    String p2pServiceName, String p2pPort,
                    String p2pUserName,  String p2pUserPassword){
    this.p2pHostName = p2pHostName;
    this.p2pServiceID = p2pServiceName;
    this.p2pPort = p2pPort;
    this.p2pUserName = p2pUserName;
    this.p2pUserPassword = p2pUserPassword;
  }

  public static final String DB_TYPE_ORACLE = "oracle";

  public static final String DB_TYPE_CLOUDSCAPE = "cloudscape";

  /**
   * Type of the used database.
   */
  public String type = DBSettings.DB_TYPE_CLOUDSCAPE;

  /** Host name of the database server. **/
  private String p2pHostName = null;

  /** Service ID of the database. **/
  private String p2pServiceID = null;
  /** Port of the database server. **/
  private String p2pPort = null;
  /** Username **/
  private String p2pUserName = null;
  /** Password **/
  private String p2pUserPassword = null;

  /**
   * Default size of the pool.
   */
  private int connections = 5;

  /**
   * Regulates the batch size of DBStatements.
   */
  private int batchSize = 50;

public int getBatchSize() {
  return batchSize;
}

/**
 * Writes the public type field, which has no getter and is read directly.
 */
public void setDbType(String dbType){
  this.type = dbType;
}

public int getConnections() {
  return connections;
}

public java.lang.String getP2pHostName() {
  return p2pHostName;
}

public java.lang.String getP2pPort() {
  return p2pPort;
}

public java.lang.String getP2pServiceID() {
  return p2pServiceID;
}

public java.lang.String getP2pUserName() {
  return p2pUserName;
}

public java.lang.String getP2pUserPassword() {
  return p2pUserPassword;
}

/**
 * No range check is made, so zero or negative sizes are stored as given.
 */
public void setBatchSize(int batchSize) {
  this.batchSize = batchSize;
}

public void setConnections(int connections) {
  this.connections = connections;
}

public void setP2pHostName(java.lang.String p2pHostName) {
  this.p2pHostName = p2pHostName;
}

public void setP2pPort(java.lang.String p2pPort) {
  this.p2pPort = p2pPort;
}

public void setP2pServiceID(java.lang.String p2pServiceID) {
  this.p2pServiceID = p2pServiceID;
}

public void setP2pUserName(java.lang.String p2pUserName) {
  this.p2pUserName = p2pUserName;
}

public void setP2pUserPassword(java.lang.String p2pUserPassword) {
  this.p2pUserPassword = p2pUserPassword;
}
}
