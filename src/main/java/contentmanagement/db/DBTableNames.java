/*
 * Keeps the names of the tables and indexes the program uses in static fields shared by the whole
 * process, most of them as a primary and a secondary name, next to three public progress fields.
 * Callers read and change names through static synchronized getters and setters, which all lock on
 * the class. interchangeSymbols exchanges the primary and secondary names of four tables and eight
 * indexes under that same lock, so no accessor call can run while a swap is half done. A caller
 * that reads several names in separate calls can still get some names from before a swap and some
 * from after it.
 */
package contentmanagement.db;

/**
 * Holds the table and index names used by the application, together with
 * some global progress information.
 * <br>
 * Primary and secondary names can be swapped with
 * <code>interchangeSymbols()</code>.
 * <br>
 */
public class DBTableNames {

  /**
   * The current maximum progress.
   */
  public static int maxProgress = 0;

  /**
   * The current progress.
   */
  public static int currentProgress = 0;

  /**
   * The text in the current progress bar.
   */
  public static String progressText  = "";


	/**
	 * Name of the primary document table. It is swapped with
	 * <code>documentTableName_2nd</code> by <code>interchangeSymbols()</code>.
	 */
  private static String documentTableName = "P2P_DOCUMENTS";

	/**
	 * The secondary document table name.
	 * See <code>documentTableName</code> for further details.
	 */
  private static String documentTableName_2nd = "P2P_DOCUMENTS_2ND";

	/**
	 * As the <code>documentTableName</code>.
	 */
  private static String featuresTableName_2nd = "P2P_FEATURES_2ND";

	/**
	 * As the <code>documentTableName</code>.
	 */
  private static String featuresTableName = "P2P_FEATURES";

	/**
	 * As the <code>documentTableName</code>.
	 */
  private static String statisticsTableName_2nd = "P2P_STATISTIC_2ND";

	/**
	 * As the <code>documentTableName</code>.
	 */
  private static String statisticsTableName = "P2P_STATISTICS";

	/**
	 * Name of the peer list table; it has no secondary name.
	 */
  private static String peerListTableName = "P2P_PEERLIST";

  /**
   * Primary and secondary precomputed-statistics table names, which interchangeSymbols exchanges
   * like the document pair.
   */
  private static String precomputedStatisticsTableName = "P2P_PRECOMP";

  private static String precomputedStatisticsTableName_2nd = "P2P_PRECOMP_2ND";

  /**
   * interchangeSymbols leaves both attribute names in place, so getAttributesTableName returns the
   * same name across swaps.
   */
  private static String attributesTableName = "P2P_ATTRIBUTES";
  private static String attributesTableName_2nd = "P2P_ATTRIBUTES_2ND";
  /**
   * The terms table has a single name, which interchangeSymbols never touches.
   */
  private static String termsTableName = "P2P_TERMS";

  /**
   * Index names form eight primary and secondary pairs across this block and the ones below, and
   * interchangeSymbols exchanges all eight.
   */
  private static String idx_F_ID = "F_ID";
  private static String idx_STAT_TERM = "STAT_TERM";
  private static String idx_TERM_ID = "TERM_ID";
  private static String idx_TOPKLIST = "TOPKLIST";
  /**
   * Secondary names of the four primary indexes above, in the same order.
   */
  private static String idx_F_ID_2ND 		= "F_ID_2ND";
  private static String idx_STAT_TERM_2ND = "STAT_TERM_2ND";
  private static String idx_TERM_ID_2ND 	= "TERM_ID_2ND";
  private static String idx_TOPKLIST_2ND 	= "TOPKLIST_2ND";
  /**
   * Two further pairs, each primary name directly followed by its _2ND name.
   */
  private static String idx_TOPK_I1 		= "TOPK_I1";
  private static String idx_TOPK_I2 		= "TOPK_I2";
  private static String idx_TOPK_I1_2ND 	= "TOPK_I1_2ND";
  private static String idx_TOPK_I2_2ND 	= "TOPK_I2_2ND";

  /**
   * Last two pairs; SUMODLTI and SCOSTAT are exchanged together with the rest.
   */
  private static String idx_SUMODLTI = "SUMODLTI";
  private static String idx_SCOSTAT = "SCOSTAT";
  private static String idx_SUMODLTI_2ND = "SUMODLTI_2ND";
  private static String idx_SCOSTAT_2ND = "SCOSTAT_2ND";

  /**
   * Every index getter and setter locks on the class. A setter takes any string, including null,
   * and the new value is what the matching getter and the next interchangeSymbols see.
   */
  public static synchronized String getIdxName_F_ID(){
    return idx_F_ID;
  }

  public static synchronized String getIdxName_STAT_TERM(){
    return idx_STAT_TERM;
  }

  public static synchronized String getIdxName_TERM_ID(){
    return idx_TERM_ID;
  }

  public static synchronized String getIdxName_TOPKLIST(){
    return idx_TOPKLIST;
  }

  public static synchronized String getIdxName_F_ID_2ND(){
    return idx_F_ID_2ND;
  }

  public static synchronized String getIdxName_STAT_TERM_2ND(){
    return idx_STAT_TERM_2ND;
  }

  public static synchronized String getIdxName_TERM_ID_2ND(){
    return idx_TERM_ID_2ND;
  }

  public static synchronized String getIdxName_TOPKLIST_2ND(){
    return idx_TOPKLIST_2ND;
  }

    public static synchronized String getIdxName_TOPK_I1(){
        return idx_TOPK_I1;
    }

    public static synchronized String getIdxName_TOPK_I2(){
        return idx_TOPK_I2;
    }

  public static synchronized String getIdxName_TOPK_I1_2ND(){
      return idx_TOPK_I1_2ND;
  }

  public static synchronized String getIdxName_TOPK_I2_2ND(){
      return idx_TOPK_I2_2ND;
  }

  public static synchronized String getIdxName_SUMODLTI() {
    return idx_SUMODLTI;
  }

  public static synchronized String getIdxName_SUMODLTI_2ND() {
    return idx_SUMODLTI_2ND;
  }

  public static synchronized String getIdxName_SCOSTAT(){
    return idx_SCOSTAT;
  }

  public static synchronized String getIdxName_SCOSTAT_2ND(){
    return idx_SCOSTAT_2ND;
  }

  /**
   * A setter writes whichever slot is primary at the time of the call; after the next
   * interchangeSymbols that value sits in the _2ND slot and the primary getter no longer returns
   * it.
   */
  public static synchronized void setIdxName_F_ID(String indexName){
    idx_F_ID = indexName;
  }

  public static synchronized void setIdxName_STAT_TERM(String indexName){
    idx_STAT_TERM = indexName;
  }

  public static synchronized void setIdxName_TERM_ID(String indexName){
    idx_TERM_ID = indexName;
  }

  public static synchronized void setIdxName_TOPKLIST(String indexName){
    idx_TOPKLIST = indexName;
  }

  public static synchronized void setIdxName_F_ID_2ND(String indexName){
    idx_F_ID_2ND = indexName;
  }

  public static synchronized void setIdxName_STAT_TERM_2ND(String indexName){
    idx_STAT_TERM_2ND = indexName;
  }

  public static synchronized void setIdxName_TERM_ID_2ND(String indexName){
    idx_TERM_ID_2ND = indexName;
  }

  public static synchronized void setIdxName_TOPKLIST_2ND(String indexName){
    idx_TOPKLIST_2ND = indexName;
  }

    public static synchronized void setIdxName_TOPK_I1(String indexName){
        idx_TOPK_I1 = indexName;
    }

    public static synchronized void setIdxName_TOPK_I2(String indexName){
        idx_TOPK_I2 = indexName;
    }

  public static synchronized void setIdxName_TOPK_I1_2ND(String indexName) {
    idx_TOPK_I1_2ND = indexName;
  }

  public static synchronized void setIdxName_TOPK_I2_2ND(String indexName) {
    idx_TOPK_I2_2ND = indexName;
  }

  public static synchronized void setIdxName_SUMODLTI(String indexName){
    idx_SUMODLTI = indexName;
  }

  public static synchronized void setIdxName_SUMODLTI_2ND(String indexName){
    idx_SUMODLTI_2ND = indexName;
  }

  public static synchronized void setIdxName_SCOSTAT(String indexName){
    idx_SCOSTAT = indexName;
  }

  public static synchronized void setIdxName_SCOSTAT_2ND(String indexName){
    idx_SCOSTAT_2ND = indexName;
  }

  /**
   * The values these getters return depend on how often interchangeSymbols has run: after an odd
   * number of calls each swapped primary and secondary pair is exchanged, after an even number it
   * is back in place.
   */
  public static synchronized String getDocumentTableName(){
    return documentTableName;
  }

  public static synchronized String getDocumentTableName_2nd(){
    return documentTableName_2nd;
  }

  public static synchronized String getFeaturesTableName(){
    return featuresTableName;
  }

  public static synchronized String getFeaturesTableName_2nd(){
    return featuresTableName_2nd;
  }

  public static synchronized String getStatisticsTableName(){
    return statisticsTableName;
  }

  public static synchronized String getStatisticsTableName_2nd(){
    return statisticsTableName_2nd;
  }

  /**
   * The peer list has no secondary name and is never exchanged.
   */
  public static synchronized String getPeerListTableName(){
    return peerListTableName;
  }

  public static synchronized String getPrecomputedStatisticsTableName(){
    return precomputedStatisticsTableName;
  }

  public static synchronized String getPrecomputedStatisticsTableName_2nd(){
    return precomputedStatisticsTableName_2nd;
  }

  public static synchronized String getAttributesTableName(){
    return attributesTableName;
  }

  public static synchronized String getAttributesTableName_2nd(){
    return attributesTableName_2nd;
  }

  public static synchronized String getTermsTableName(){
    return termsTableName;
  }

  /**
   * No check is made on the name; the getter returns whatever string was passed, including null.
   */
  public static synchronized void setDocumentTableName(String tableName){
    documentTableName = tableName;
  }

  public static synchronized void setDocumentTableName_2nd(String tableName){
    documentTableName_2nd = tableName;
  }

  public static synchronized void setFeaturesTableName(String tableName){
    featuresTableName = tableName;
  }

  public static synchronized void setFeaturesTableName_2nd(String tableName){
    featuresTableName_2nd = tableName;
  }

  public static synchronized void setStatisticsTableName(String tableName){
    statisticsTableName = tableName;
  }

  public static synchronized void setStatisticsTableName_2nd(String tableName){
    statisticsTableName_2nd = tableName;
  }

  public static synchronized void setPeerListTableName(String tableName){
    peerListTableName = tableName;
  }

  public static synchronized void setPrecomputedStatisticsTableName(String tableName){
    precomputedStatisticsTableName = tableName;
  }

  public static synchronized void setPrecomputedStatisticsTableName_2nd(String tableName){
    precomputedStatisticsTableName_2nd = tableName;
  }

  public static synchronized void setAttributesTableName(String tableName){
    attributesTableName = tableName;
  }

  /**
   * The terms name has only this setter, and its value survives every swap.
   */
  public static synchronized void setTermsTableName(String tableName){
    termsTableName = tableName;
  }


  /**
   * Swaps the primary and secondary table and index names.
   */
  public static synchronized void interchangeSymbols(){
    // Each pair is exchanged through dummy: the primary is copied out, the secondary is written
    // into the primary, and then the copy goes into the secondary. Setting the primary without the
    // copy would lose its name. Example with the defaults: getDocumentTableName goes from
    // P2P_DOCUMENTS to P2P_DOCUMENTS_2ND and the _2nd getter from P2P_DOCUMENTS_2ND to
    // P2P_DOCUMENTS, and a second call restores both.
    String dummy = DBTableNames.getDocumentTableName();
    DBTableNames.setDocumentTableName(DBTableNames.getDocumentTableName_2nd());
    DBTableNames.setDocumentTableName_2nd(dummy);
    dummy = DBTableNames.getFeaturesTableName();
    DBTableNames.setFeaturesTableName(DBTableNames.getFeaturesTableName_2nd());
    DBTableNames.setFeaturesTableName_2nd(dummy);
    dummy = DBTableNames.getStatisticsTableName();
    DBTableNames.setStatisticsTableName(DBTableNames.getStatisticsTableName_2nd());
    DBTableNames.setStatisticsTableName_2nd(dummy);
    // The accessors called here are static synchronized on the same class, and this method already
    // holds that lock. Java monitors are reentrant, so these nested calls do not block, and other
    // threads wait until the whole exchange finishes.
    dummy = DBTableNames.getPrecomputedStatisticsTableName();
    DBTableNames.setPrecomputedStatisticsTableName(DBTableNames.getPrecomputedStatisticsTableName_2nd());
    DBTableNames.setPrecomputedStatisticsTableName_2nd(dummy);


    // Index pairs follow the same three-step exchange. Their order here does not matter, because
    // each pair uses only its own two fields and dummy is reassigned before each pair.
    dummy = DBTableNames.getIdxName_F_ID();
    DBTableNames.setIdxName_F_ID(DBTableNames.getIdxName_F_ID_2ND());
    DBTableNames.setIdxName_F_ID_2ND(dummy);

    dummy = DBTableNames.getIdxName_SCOSTAT();
    DBTableNames.setIdxName_SCOSTAT(DBTableNames.getIdxName_SCOSTAT_2ND());
    DBTableNames.setIdxName_SCOSTAT_2ND(dummy);

    dummy = DBTableNames.getIdxName_STAT_TERM();
    DBTableNames.setIdxName_STAT_TERM(DBTableNames.getIdxName_STAT_TERM_2ND());
    DBTableNames.setIdxName_STAT_TERM_2ND(dummy);

    dummy = DBTableNames.getIdxName_SUMODLTI();
    DBTableNames.setIdxName_SUMODLTI(DBTableNames.getIdxName_SUMODLTI_2ND());
    DBTableNames.setIdxName_SUMODLTI_2ND(dummy);

    dummy = DBTableNames.getIdxName_TERM_ID();
    DBTableNames.setIdxName_TERM_ID(DBTableNames.getIdxName_TERM_ID_2ND());
    DBTableNames.setIdxName_TERM_ID_2ND(dummy);

    dummy = DBTableNames.getIdxName_TOPK_I1();
    DBTableNames.setIdxName_TOPK_I1(DBTableNames.getIdxName_TOPK_I1_2ND());
    DBTableNames.setIdxName_TOPK_I1_2ND(dummy);

    dummy = DBTableNames.getIdxName_TOPK_I2();
    DBTableNames.setIdxName_TOPK_I2(DBTableNames.getIdxName_TOPK_I2_2ND());
    DBTableNames.setIdxName_TOPK_I2_2ND(dummy);

    // After this last pair, each of the four table pairs and eight index pairs has been exchanged
    // exactly once.
    dummy = DBTableNames.getIdxName_TOPKLIST();
    DBTableNames.setIdxName_TOPKLIST(DBTableNames.getIdxName_TOPKLIST_2ND());
    DBTableNames.setIdxName_TOPKLIST_2ND(dummy);

  }
}
