/*
 * Counts completions of asynchronous operations: a true result adds to ok, and a false result or
 * an exception adds to failed. Each call wakes threads waiting on this object's monitor so they
 * can re-check the counts.
 */
package indexing.pastryindex;

import rice.Continuation;

public class MyContinuation implements Continuation {
private int ok = 0;
private int failed = 0;
public int getOk(){
	return ok;
}
public int getFailed(){
	return failed;
}

	public synchronized void receiveResult(Object result){
		boolean b = ((Boolean)result).booleanValue();
		if(b){
			ok = ok+1;		
		}
		if(!b)
			failed = failed+1;
		this.notifyAll(); //update monitor for waiting threads
	}
	public synchronized void receiveException(Exception result){
		failed = failed+1;
		this.notifyAll(); //update monitor for waiting threads
	}
	
}
