/*
 * Lends connections to threads up to a limit taken from the settings. Connections are opened
 * through DBConnectionBuilder on demand, and released ones are reused first in, first out. Each
 * lent connection is recorded against the thread that took it. flush(thread) commits those of the
 * thread's connections that are already released and drops them from the record; it queues the
 * others, keyed by connection, so that release commits them and clears them. getConnection,
 * release, flush, allConnectionsFlushed and closeAll all synchronize on the pool, and waiting
 * callers block until release notifies them.
 */
package contentmanagement.db;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import peer.config.Log4Us;

public class DBConnectionPool {
    
    /**
     * Idle connections: release appends to the end and getConnection takes from the front.
     */
    private List connectionPool;
    private int maxConnections;
    /**
     * Count of lent connections; getConnection waits while it is at maxConnections, and closeAll
     * waits until it is 0.
     */
    private int usedConnections;
    /**
     * Maps each thread to the connections it took that no flush or release has yet committed for
     * it; sets are emptied, but thread entries are never removed.
     */
    private Map threadToConnections;
    /**
     * Maps a connection to the threads whose flush found it still lent; release commits it once
     * and removes it from those threads' sets.
     */
    private Map connectionsToFlush;
    private HashMap connectionsStatusMap;
    private DBSettings settings;
    
    public DBConnectionPool(DBSettings settings) {
        this.settings=settings;
        this.connectionPool=new LinkedList();
        this.usedConnections=0;
        this.maxConnections=settings.getConnections();
        this.threadToConnections=new HashMap();
        this.connectionsToFlush=new HashMap();
        this.connectionsStatusMap=new HashMap();
    }
    
    public DBSettings getSettings(){
        return settings;
    }
    /**
     * 
     * @param requestor the requestor is linked with the connection allocation;
     *         a connection will not be returned without a requestor
     */
    public synchronized DBConnectionInterface getConnection(String requestor){
        // An empty or null requestor yields null rather than an exception.
        if(requestor==null || requestor.equals("")){
            Log4Us.fatal("Pool will not return connection without valid requestor!");
            return null;
        }
        DBConnectionInterface conn=null;
        try{
            // An empty pool throws IndexOutOfBoundsException, which decides between waiting and
            // opening a new connection.
            conn=(DBConnectionInterface)connectionPool.remove(0);
        }catch(IndexOutOfBoundsException e){
            if(usedConnections>=maxConnections){
                Log4Us.info("All "+maxConnections+" connections in use."+
                        "\nCurrent requestor is "+requestor+"(Thread "+Thread.currentThread().getName()+")."+
                        "\nConnection status map: "+connectionsStatusMap.toString());
                // Loops because notifyAll wakes every waiter; with maxConnections 2 and two
                // waiters, one release lets one waiter through and puts usedConnections back at 2,
                // so the other waits again.
                while(usedConnections>=maxConnections){
                    try{
                        wait();
                    }catch(InterruptedException e2){
                    }
                }
                conn=(DBConnectionInterface)connectionPool.remove(0);
            }else{
                // A failed open throws IllegalStateException before usedConnections is
                // incremented; the new connection joins connectionPool only once released.
                conn=DBConnectionBuilder.createConnection(this);
            }
        }
        // Cleared so that a flush while the connection is lent defers its commit until release.
        conn.setReleasedState(false);
        ++usedConnections;
        Set connsForThread=(Set)threadToConnections.get(Thread.currentThread());
        if(connsForThread==null){
            connsForThread=Collections.synchronizedSet(new HashSet());
            threadToConnections.put(Thread.currentThread(),connsForThread);
        }
        connsForThread.add(conn);
        return conn;
    }
    protected synchronized void release(DBConnectionInterface conn) throws SQLException{
        List threads=(List)connectionsToFlush.get(conn);
        if(threads!=null && !threads.isEmpty()){
            for(Iterator threadIt=threads.iterator();threadIt.hasNext();){
                Thread thread=(Thread)threadIt.next();
                // The connection is taken off each queued thread's set before the single commit
                // below, so those threads no longer count it as pending.
                threadIt.remove();

                Set connectionsForThread=(Set)threadToConnections.get(thread);
                connectionsForThread.remove(conn);
            }
            // DBCloudscapeConnection.release sets its released flag before calling here, so this
            // flush commits.
            conn.flush();
        }
        conn.setRequestor(null);
        connectionPool.add(conn);
        --usedConnections;
        // Wakes getConnection callers waiting for a free slot and closeAll waiting for
        // usedConnections to reach 0.
        this.notifyAll();
    }
    public synchronized boolean allConnectionsFlushed(Thread thread) {
        Set connectionsForThread=(Set)threadToConnections.get(thread);
        if(connectionsForThread!=null && !connectionsForThread.isEmpty())
            return false;
        return true;
        
    }
    public synchronized void flush(Thread thread)throws SQLException{
        Set connsForThread=(Set)threadToConnections.get(thread);
        if(connsForThread==null){
            Log4Us.warn("No connections registered for given thread.");
            return;
        }
        for(Iterator connections=connsForThread.iterator();connections.hasNext();){
            DBConnectionInterface conn=((DBConnectionInterface)connections.next());
            // False means the connection is still lent, so it stays in the thread's set and is
            // queued; a second flush before release queues the thread twice, which release absorbs
            // because removing from the set again does nothing.
            if(!conn.flush()){
                List threads=(List)connectionsToFlush.get(conn);
                if(threads==null){
                    threads=new LinkedList();
                    connectionsToFlush.put(conn,threads);
                }
                threads.add(thread);
            }else{
                connections.remove();
            }
        }
    }
    
    synchronized public void closeAll() throws SQLException{
        // Blocks until every lent connection has come back through release.
        while(usedConnections>0){
            try{
                this.wait();
            }catch(InterruptedException e){
            }
        }
        while(!connectionPool.isEmpty()){
            DBConnectionInterface conn=(DBConnectionInterface)connectionPool.remove(0);
            // Idle connections have their released flag set, so flush commits before close.
            conn.flush();
            conn.close();
        }
    }
}
