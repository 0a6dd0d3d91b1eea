/*
 * Splits PastContent items into batches, one for each key range of the node responsible for an
 * item's id. batch takes the first remaining item and asks getRange for the range that covers it.
 * getAll then moves up to batchsize items in that range into a BatchedGCPastContentImpl. getRange
 * routes a request through HelperApp, whose reply lands in HelperApp's badHack under the message
 * id while a timer task polls that slot.
 */
package indexing.pastryindex;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import rice.environment.Environment;
import rice.environment.time.TimeSource;
import rice.p2p.commonapi.Endpoint;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.IdRange;
import rice.p2p.past.PastContent;
import rice.p2p.past.gc.BatchedGCPastContentImpl;
import rice.selector.TimerTask;

public class BatchingUtils{
	
	static int batchsize = 10000; 
	
	static long timeout = 6000;
	
	public static class BatchingTimeSource implements TimeSource {
		
		@Override
		public long currentTimeMillis() {
					synchronized(this){
			return System.currentTimeMillis();
					}
		}

		@Override
		public void sleep(long delay) throws InterruptedException {
					synchronized(this){
			this.wait(delay);
					}
		}
		
	}
	
	Environment env = null;
	
	public BatchingUtils(Environment env){
		this.env = env;
	}

	/**
	 * Empties the caller's list as it goes: each pass removes the items it batched, and the loop
	 * runs while any item remains.
	 */
	public List batch(HelperApp past, List singleContents) throws Exception {
		LinkedList new_list = new LinkedList();
		List temp_list = singleContents;
		while(temp_list.size() > 0){
			PastContent c = (PastContent) temp_list.get(0);
			List batch = getAll(getRange(past, c.getId()), temp_list);
			new_list.add(new BatchedGCPastContentImpl(c.getId(), batch));
		}
		return new_list;
	}
	
	public static BatchingTimeSource bts = new BatchingTimeSource();
	
	/**
	 * Waits 500 ms before scanning, then walks the list in order; e.g. with batchsize 10000 and
	 * 12000 items in range, 10000 are taken and 2000 stay for a later pass.
	 */
	private List getAll(IdRange range,List all){
		int i = 0;
		
		
		int maxSize = batchsize;

		try{
		synchronized(this){
			this.wait(500);
		}
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		

		Iterator it = all.iterator();
		List new_list = new LinkedList();
		while(it.hasNext() && i<maxSize){
			PastContent co = (PastContent) it.next();
			if(range.containsId(co.getId())){
				new_list.add(co);
				i++;
				it.remove();
			}
		}
		
		return new_list;
	}

	class BadHackTimerTask extends TimerTask{
		private final HelperApp past;
		private final int messageId;
		private boolean done = false;
		/**
		 * Use this to join in on the completion of this thread.
		 */
		public synchronized void join(){
			while(!done){
				try{
					this.wait();
				}catch(InterruptedException e){}
			}
		}
		public BadHackTimerTask(HelperApp past, int messageId){
			this.past = past;
			this.messageId = messageId;
		}
		public void run(){
			this.cancel();
			
			// Polls every 100 ms until the reply slot is filled or timeout (6000 ms) has passed
			// since the scheduled run time.
			while(past.badHack.get(messageId) == null && System.currentTimeMillis() < this.scheduledExecutionTime()+timeout){
				try{
					synchronized(this){
						this.wait(100);
					}
				}catch(InterruptedException e){}
			}
			//notify the waiting joiners!
			synchronized(this){
				done = true;
				this.notifyAll();
			}
			
		}

	}


	/**
	 * Pre-sets the slot to null so the answer can be detected. If no answer came in the first
	 * polling window, it reschedules the task after 1000 ms, waits another 5000 ms on this
	 * monitor, and throws if the slot is still empty.
	 */
	private synchronized IdRange getRange(HelperApp past, Id id) throws Exception{
		Id destination = id; 
		Endpoint endpoint = past.getEndpoint(); 
		RangeRequestMessage message = new RangeRequestMessage(past.getEndpoint().getId(),destination); 

		int messageId = message.hashCode();
		past.badHack.set(messageId, null);
		message.setMessageId(messageId);
		endpoint.route(destination, message, null);

		BadHackTimerTask bht = new BadHackTimerTask(past, messageId);
		env.getSelectorManager().getTimer().schedule(bht,10);

		bht.join();

		if(past.badHack.get(messageId) == null){
			bht.cancel();
			env.getSelectorManager().getTimer().schedule(bht, 1000);
			synchronized(this){
				this.wait(5000);
			}
			if(past.badHack.get(messageId) == null){
				throw new Exception("problem with looking up IdRange during batching!!");
			}
		}
		IdRange range = (IdRange) past.badHack.get(messageId);
		past.badHack.remove(messageId);
		
		return range;
	}
}
