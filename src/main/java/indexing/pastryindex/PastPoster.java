/*
 * Publishes the local peer's index data into a PAST store: collection statistics for each term,
 * plus attribute-value and document-id postings. Term rows from the database are filtered by
 * length and wrapped in content keyed by the SHA-1 of the term. They are handed in chunks to a
 * background PostBatcher thread, which groups them through BatchingUtils and inserts each group
 * synchronously through BatchedTimerTask. Groups whose insert fails are collected in a shared
 * static list and reposted together by a short-lived thread. Attribute postings are inserted one
 * at a time with pauses between them, and a constructor must run before hash() is called, since it
 * sets the shared digest.
 */
package indexing.pastryindex;

import contentmanagement.db.DBAccess;

import java.security.MessageDigest;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import networking.minervapi.MinPeerDescriptor;

import peer.config.Log4Us;

import rice.Continuation;
import rice.environment.Environment;
import rice.p2p.commonapi.Id;
import rice.p2p.past.gc.BatchedGCPastContentImpl;
import rice.p2p.past.gc.GCPast;
import rice.pastry.NodeIdFactory;
import rice.pastry.commonapi.PastryIdFactory;
import rice.selector.TimerTask;

import search.peerlistprocessing.CollectionStatistics;
import search.peerlistprocessing.CollectionTermStatistics;

public class PastPoster {

  private MinPeerDescriptor peerDescriptor; // The local peer
  private CollectionStatistics collectionStatistics; // The local stats
  private List terms = null;   // The set of terms to be posted. null means all.
  private DBAccess dbAccess;
  private GCPast past;
  PastryIdFactory factory;
  NodeIdFactory nidFactory;
  private int replicationDegree = 0;
  /**
   * Passed to the database when no term list is set; it stays 0 if the config has no "dfthreshold"
   * entry.
   */
  private int dfThreshold = 0;
  private String localPeerId;
  private HelperApp helperApp;
  /**
   * postAllAV adds lower-cased attribute names here, and postAllTerm passes this set into every
   * term content it builds.
   */
  private Set<String> knownAttributes;
  private Environment env;
  private BatchingUtils batUtil;

  public PastPoster(DBAccess dbAccess, GCPast past, MinPeerDescriptor peerDescriptor,
		    CollectionStatistics collectionStatistics, Map configMap, 
                    Environment env, String pid, HelperApp helperApp, Set<String> knownAttributes) {
    this.dbAccess = dbAccess;
    this.localPeerId = pid;
    this.helperApp = helperApp;
    this.knownAttributes = knownAttributes;
    this.peerDescriptor = peerDescriptor;
    this.collectionStatistics = collectionStatistics;
    this.env = env;
    this.batUtil = new BatchingUtils(env);
    this.factory = new PastryIdFactory(env);
    this.past = past;

    // Config values are strings; a non-numeric value makes parseInt throw NumberFormatException
    // out of the constructor.
    String deg= (String) configMap.get("replicationdegree");
    if(deg != null) {
	replicationDegree = Integer.parseInt(deg);
	Log4Us.info("[Poster] replication degree = " + replicationDegree);
    }

    String dft= (String) configMap.get("dfthreshold");
    if(dft != null) {
	dfThreshold = Integer.parseInt(dft);
    }


    // md is static, so each new PastPoster replaces the digest shared by every instance and by
    // hash(); if SHA-1 is unavailable on the first construction, md stays null and later hashing
    // throws NullPointerException.
    try {
      md = MessageDigest.getInstance("SHA-1");
    } catch(Exception e) {
      e.printStackTrace();
    }    
  }

  /**
   * Attribute postings run to completion before term postings start, so knownAttributes is filled
   * before any term content receives it.
   */
  public void postAll(){
	System.out.println("posting all attribute value related posts");
	postAllAV();
	System.out.println("posting all term related posts");
	postAllTerm();
    
  }

  /**
   * Single consumer thread fed by postAllTerm; both sides use this object's monitor, and m_done
   * starts true so the first chunk can be handed over at once.
   */
  private class PostBatcher extends Thread
  {
    List m_list = new LinkedList();
    private boolean m_done = true;
    private boolean m_stop = false;

    public PostBatcher() {
    }

    /**
     * addAll copies the elements into m_list, so the caller may clear its own list right after
     * handing it over.
     */
    public synchronized void setBatch(List list) {
      m_done = false;
      m_list.addAll(list);
    }

    public boolean isDone() {
      return m_done;
    }

    public synchronized void setStop(boolean stop) {
      m_stop = stop;
    }

    /**
     * Runs while holding the monitor, so the producer stays blocked until the whole chunk is
     * inserted; notifyAll then wakes it.
     */
    public synchronized void post() throws Exception {
      postBatches(m_list);
      m_list.clear();
      m_done = true;
      notifyAll();
    }

    public void run() {
      while (true) {
        try {
          synchronized (this) {
            // Stop is checked before work, so items still in m_list when stop is set are never
            // posted; postAllTerm therefore waits for isDone before setting stop.
            while (m_list.size() == 0 && !m_stop) {
              wait();
            }
            // If stop, then exit.
            if (m_stop) {
              return;
            }
            // Otherwise, do work.
            post();
          }
        } catch (Exception ex) {
	  ex.printStackTrace();
          try { Thread.sleep(2000); } catch (InterruptedException ie) {}
          // After a failed post, m_done is set and the producer woken, so it does not wait
          // forever. m_list is not cleared, so the same items are retried on the next pass.
          synchronized (this) {
            m_done = true;
            notifyAll();
          }
        } finally {
          // If we are done and should stop, then exit.
          if (m_stop) {
            return;
          }
        }
      }
    }
  }

  public void postAllTerm() {
      ResultSet rset;
      // With no term list, dfThreshold is passed to the database; otherwise only the listed terms
      // are queried.
      if(terms==null){
	  rset = dbAccess.getStatistics(dfThreshold);
      }
      else{
	  rset = dbAccess.getStatistics(terms);
      }
      if ( rset != null ) {
	  int numbatches=0;
	  int allsize=0;
	  try {
	      List list = new LinkedList();
	      int cnt=0;
	      // Create and start our PostBatcher.
	      PostBatcher pb = new PostBatcher();
	      pb.setName("PostBatcher");
	      pb.start();
	      while (rset.next()) {
		  String term = rset.getString("TERM");
		  // Terms shorter than 3 or longer than 64 characters are skipped and not counted: "ab" is
		  // dropped, "abc" is posted.
		  if(rset.getString("TERM").length() >= 3 && rset.getString("TERM").length() <= 64 ) {
		      CollectionTermStatistics colltermstat  = new CollectionTermStatistics(term, 
											    rset.getInt("MAXTF"), 
											    rset.getDouble("MAXRTF"), 
											    rset.getInt("DF"), 
											    rset.getInt("sumOfDocumentLengths"), 
											    rset.getInt("SUMOFTF")  );
		      PastPost xp = new PastPost(collectionStatistics, colltermstat, peerDescriptor);  
		      // The key is the SHA-1 of the term's bytes in the default charset, so the same term
		      // always maps to the same id.
		      MinervaPastContent mpc = new MinervaPastContent(factory.buildId(md.digest(term.getBytes())), new PastPostInterface[]{xp}, knownAttributes);
		      list.add(mpc);
		      cnt++;
		      
		      // A chunk is handed over only when the batcher is idle at a multiple of batchsize;
		      // with batchsize 100 and the batcher busy at cnt 100 but idle at 200, all 200 items
		      // go in one chunk.
		      if (pb.isDone() && (cnt % BatchingUtils.batchsize) == 0) {
			  synchronized (pb) {
			      allsize += list.size();
			      pb.setBatch(list);
			      pb.notifyAll();
			      list.clear();
			      // wait releases the monitor so the batcher can run post(); its notifyAll brings
			      // the producer back here.
			      pb.wait();
			  }
		      }	    	    	    
		  }
	      }	  
	      // The final partial chunk waits for the batcher to go idle, is posted, and is waited on
	      // again before the stop flag is set.
	      if(list.size() > 0){
		  synchronized (pb) {
		      while (!pb.isDone()) {
			  try { pb.wait(); } catch (InterruptedException ex) {}
		      }
		      allsize += list.size();  
		      pb.setBatch(list);
		      pb.notifyAll();
		      while (!pb.isDone()) {
			  try { pb.wait(); } catch (InterruptedException ex) {}
		      }
		      list.clear();
		      pb.setStop(true);
		      pb.notify();
		  }
	      }
	      else{
		  // Nothing is left to post, so the batcher is simply told to exit.
		  synchronized (pb) {
		      pb.setStop(true);
		      pb.notify();
		  }
	      }
	      System.out.println("Initiated " + numbatches + ". batches with all in all  " + allsize + " single postings.");
	      rset.close();
	      // Wait for last PostBatcher run to finish.
	      synchronized (this) {
		  while (pb.isAlive()) {
		      try { this.wait(1000); } catch (Exception ex) {}
		  }
	      }
	      System.out.println("end of posting ");
	  } catch (Exception e) {
	      e.printStackTrace();
	      // Any SQL or posting error is turned into an unchecked exception for the caller.
	      throw new RuntimeException("Poster.postAll() " + e);
	  }  
      }  
  }

  /**
   * Shared by all instances: it holds contents of failed batch inserts waiting to be reposted and
   * serves as the lock for that work.
   */
  private static List rebatched = new LinkedList();

  /**
   * Completion callback for one batched insert; gotResult lets the inserting thread block until
   * either outcome arrives.
   */
  private class BatchedContinuation implements Continuation
  {
    List batchedContentList;
    private boolean gotResult = false;

    public synchronized boolean getGotResult()
    {
      return gotResult;
    }

    private synchronized void setGotResult()
    {
      gotResult = true;
      notifyAll();
    }

    public BatchedContinuation(BatchedGCPastContentImpl bc)
    {
      batchedContentList = bc.getContent();
    }

    public void receiveResult(Object result)
    {
      setGotResult();
    }

    /**
     * The waiting inserter is released first; containsAll keeps the same contents from being
     * queued and reposted twice when a failure is reported again.
     */
    public void receiveException(Exception result)
    {
      System.out.println("BatchedException " + batchedContentList.size());
      setGotResult();
      synchronized(rebatched)
      {
        if (!rebatched.containsAll(batchedContentList))
	{
          rebatched.addAll(batchedContentList);
          // Collect failed contents for a while, then repost them together.
          Thread t = new Thread()
          {
            public void run()
            {
              try
              {
                List newlist = null;
                synchronized(rebatched) {
                  int waittime = 15;
                  // Waits up to 15 × 200 = 3000 ms, releasing the lock so other failed batches can
                  // add their contents; the repost then runs while holding the lock, so further
                  // failures wait until it returns.
                  rebatched.wait(waittime * 200);
                  newlist = new LinkedList(rebatched);
                  rebatched.clear();
                  batchedContentList.clear();
                  batchedContentList = null;
                  postBatches(newlist);
                }
              } catch (Exception ex) {
                ex.printStackTrace();
              }
            }
          };
          t.start();
        }
      }
    }
  }

  /**
   * Not scheduled on a timer: postBatches calls run() directly, which inserts one batch and blocks
   * until its continuation reports.
   */
  class BatchedTimerTask extends TimerTask
  {
    BatchedGCPastContentImpl batchedContent;

    public BatchedTimerTask(BatchedGCPastContentImpl batchedContent)
    {
      this.batchedContent = batchedContent;
    }

    public void run()
    {
      try
      {
        // Empty batches are skipped without contacting the store.
        if (batchedContent.getContent().size() > 0)
        {
          BatchedContinuation bc = new BatchedContinuation(batchedContent);
          past.insert(batchedContent, bc);
          synchronized (bc)
          {
            while (!bc.getGotResult())
              bc.wait();
          }
        }
      } catch (Exception e)
      {
        (new BatchedContinuation(batchedContent)).receiveException(e);
      }
    }
  }

  /**
   * Groups the single posts through BatchingUtils, then inserts each group in turn on the calling
   * thread, since each run() blocks until its insert completes.
   */
  private void postBatches(List singlePosts) throws Exception
  {
    List list = null;
    try
    {
      // If batching fails, its error goes to the caller.
      list = batUtil.batch(helperApp, singlePosts);
    } catch (Exception e)
    {
      e.printStackTrace();
      throw e;
    }

    Iterator iter = list.iterator();
    int cnt=0;
    int allsize=0;
    while (iter.hasNext())
    {
      BatchedGCPastContentImpl batchedContent = (BatchedGCPastContentImpl) iter.next();
      allsize+=batchedContent.getSize();
      System.out.println("batch (of size: " + batchedContent.getSize() + ") number: " + cnt++);
      BatchedTimerTask btt = new BatchedTimerTask(batchedContent);
      btt.run();
    }
    System.out.println("Have posted " + cnt + ". batches with all in all  " + allsize + " single postings.");
  }

  static MessageDigest md = null;

  // the query processor hashes its terms on parallel threads, and a MessageDigest is not thread-safe
  public static synchronized byte[] hash(String term) {
    return md.digest(term.getBytes());
  }

  /**
   * Incremented by the postAV and postDocId callbacks once per completed insert, whatever the
   * per-replica results.
   */
  public int pcount = 0;


  /**
   * For each attribute row, two postings are made: the document reference under the
   * attribute=value key, and the attribute value under the document-id key; a failing row is
   * printed and the loop goes on.
   */
  public  void postAllAV() {
	ResultSet rset = dbAccess.getAttributes();

	if (rset != null) {
		try {
			int i = 0;		
			while (rset.next()) {

				// short pause between inserted posts
			        java.lang.Thread.sleep(1);

				String attribute = rset.getString("ATTNAME");
				String attValue = rset.getString("ATTVALUE");
				long docId = rset.getLong("DOCID");
				String peerId = rset.getString("PEERID");
				String url = rset.getString("URL");
				String email =  rset.getString("EMAIL");

				knownAttributes.add(attribute.toLowerCase());

				PastPostInterface avPost = new PastAVPost(docId, url, peerId, localPeerId, email);
				PastPostInterface[] avPostArray = new PastPostInterface[1];
				avPostArray[0] = avPost;

				PastPostInterface docIdPost = new PastDocIdPost(attribute, attValue, localPeerId, email);
				PastPostInterface[] docPostArray = new PastPostInterface[1];
				docPostArray[0] = docIdPost;
				
				// For attribute "author" and value "smith" the key is "author=smith", hashed
				// through hash().
				String avKey = attribute +"="+attValue;
				try{
					postAV(avPostArray, avKey);
					java.lang.Thread.sleep(200);
					
					postDocId(docPostArray, docId);
					java.lang.Thread.sleep(200);			
				} catch(Exception e) {
					e.printStackTrace();
				}
				i++;			
			}
			rset.close();

		} catch(Exception e){
			e.printStackTrace();
		} 
	}
	
}

  /**
   * Differs from postInsertedAV by the trailing true argument to PastAVPost and by posting only
   * under the attribute=value key.
   */
  public  void removeAVContent(String attribute, String value, String url, long docId, String peerId, String email) {


			System.out.println("Remove "+attribute+"="+value);
			PastPostInterface avPost = new PastAVPost(docId, url, peerId, localPeerId, email, true);
			PastPostInterface[] avPostArray = new PastPostInterface[1];
			avPostArray[0] = avPost;

			PastPostInterface docIdPost = new PastDocIdPost(attribute, value, localPeerId, email);
			PastPostInterface[] docPostArray = new PastPostInterface[1];
			docPostArray[0] = docIdPost;

			String avKey = attribute +"="+value;

			try{
				postAV(avPostArray, avKey);
				java.lang.Thread.sleep(200);
			} catch(Exception e) {
				e.printStackTrace();
			}
			
  }
	
  public void postInsertedAV( String attribute, String value, String url, long docId, String peerId, String email) {


			System.out.println("Insert "+attribute+"="+value);
			PastPostInterface avPost = new PastAVPost(docId, url, peerId, localPeerId, email);
			PastPostInterface[] avPostArray = new PastPostInterface[1];
			avPostArray[0] = avPost;

			PastPostInterface docIdPost = new PastDocIdPost(attribute, value, localPeerId, email);
			PastPostInterface[] docPostArray = new PastPostInterface[1];
			docPostArray[0] = docIdPost;

			String avKey = attribute +"="+value;

			try{
				postAV(avPostArray, avKey);
				java.lang.Thread.sleep(200);
				postDocId(docPostArray, docId);
				java.lang.Thread.sleep(200);			
			} catch(Exception e) {
				e.printStackTrace();
			}
  }

  /**
   * Asynchronous: insert returns at once and the outcome arrives later through the continuation.
   */
  private void postAV(PastPostInterface[] postArray, String key) {


    Id id = factory.buildId(hash(key));
    past.insert(new MinervaPastContent(id, postArray, null), 
		new Continuation() {
		    public void receiveResult(Object result) {
			Boolean[] results = (Boolean[]) result;
			int numSuccessfulStores = 0;
			for (int ctr = 30; ctr < results.length; ctr++) {
			    if (results[ctr]) {
				numSuccessfulStores++;
			    }
			}
			pcount++;
		    }

		    public void receiveException(Exception result) {
			result.printStackTrace();
		    }
		});    
  }

  private void postDocId(PastPostInterface[] docIdArray, long docId) {

    // The document id is keyed by its decimal string, e.g. 42 becomes "42".
    String doc = Long.toString(docId);
    Id id = factory.buildId(hash(doc));
    past.insert(new MinervaPastContent(id, docIdArray, null), 
		new Continuation() {
		    public void receiveResult(Object result) {
			Boolean[] results = (Boolean[]) result;
			int numSuccessfulStores = 0;
			for (int ctr = 30; ctr < results.length; ctr++) {
			    if (results[ctr]) {
				numSuccessfulStores++;
			    }
			}
			pcount++;
		    }

		    public void receiveException(Exception result) {
			result.printStackTrace();
		    }
		});
  }

  /**
   * Passing null makes postAllTerm post every term again.
   */
  public void setTerms(List list) {
    terms = list;
  }

  public void setDescriptor(MinPeerDescriptor desc) {
    peerDescriptor = desc;
  }

  public List getTermList() {
    return terms;
  }
}
