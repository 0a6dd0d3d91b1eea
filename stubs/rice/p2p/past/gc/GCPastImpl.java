/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.p2p.past.gc;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rice.Continuation;
import rice.p2p.commonapi.Application;
import rice.p2p.commonapi.Endpoint;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.IdSet;
import rice.p2p.commonapi.Message;
import rice.p2p.commonapi.NodeHandle;
import rice.p2p.commonapi.RouteMessage;
import rice.p2p.past.PastContent;
import rice.p2p.past.PastException;
import rice.p2p.past.PastPolicy;
import rice.pastry.PastryNode;
import rice.persistence.StorageManagerImpl;
import rice.selector.TimerTask;

/**
 * DHT storage: an insert or lookup is routed to the member that owns the key, which stores or
 * reads the content there and answers. Each request's continuation is called exactly once, with
 * the answer or, when none comes within p2p_past_messageTimeout ms, with an exception.
 */
public class GCPastImpl implements GCPast, Application {
    private final PastryNode node;
    private final Endpoint endpoint;
    private final StorageManagerImpl storage;
    private final PastPolicy policy;
    private final long timeout;
    private final Map<Integer, Continuation> pending = Collections.synchronizedMap(new HashMap<Integer, Continuation>());
    private int requests;

    /**
     * replicas and collectionInterval are ignored in this stub: each content is stored only on the
     * node that owns its key and nothing is ever collected, unlike FreePastry, which keeps that
     * many replicas and periodically removes expired content.
     */
    public GCPastImpl(PastryNode node, StorageManagerImpl storage, int replicas, String instance, PastPolicy policy, long collectionInterval) {
        this.node = node;
        this.storage = storage;
        this.policy = policy;
        String configured = node.getEnvironment().getParameters().getString("p2p_past_messageTimeout");
        timeout = configured == null ? 30000 : Long.parseLong(configured);
        endpoint = node.registerApplication(this, "past" + instance);
    }

    public void insert(PastContent content, Continuation command) {
        request(content.getId(), content, command);
    }

    public void lookup(Id id, Continuation command) {
        request(id, null, command);
    }

    public NodeHandle getLocalNodeHandle() {
        return node.getLocalNodeHandle();
    }

    /** The ids of the contents this node stores. */
    public IdSet scan() {
        final Set<rice.pastry.Id> ids = storage.scan();
        // The set returned here in this stub offers only toString, unlike FreePastry's IdSet,
        // which can be iterated and queried.
        return new IdSet() {
            public String toString() {
                return ids.toString();
            }
        };
    }

    private void request(final Id key, PastContent content, Continuation command) {
        final Integer number;
        synchronized (pending) {
            number = ++requests;
            pending.put(number, command);
        }
        node.getEnvironment().getSelectorManager().getTimer().schedule(new TimerTask() {
            public void run() {
                Continuation waiting = pending.remove(number);
                if (waiting != null)
                    waiting.receiveException(new PastException("no answer for " + key.toStringFull()));
            }
        }, timeout);
        endpoint.route(key, new Request(number, endpoint.getId(), key, content), null);
    }

    public void deliver(Id id, Message message) {
        if (message instanceof Request) {
            Request request = (Request) message;
            Object result = request.content == null ? storage.getObject((rice.pastry.Id) request.key) : store(request.content);
            endpoint.route(request.from, new Response(request.number, result), null);
            return;
        }
        Response response = (Response) message;
        Continuation waiting = pending.remove(response.number);
        if (waiting == null)
            return;
        if (response.result instanceof Exception)
            waiting.receiveException((Exception) response.result);
        else
            waiting.receiveResult(response.result);
    }

    /** Stores the content, or each element of a batch, merged by checkInsert with what is there. */
    private Object store(PastContent content) {
        List contents = content instanceof BatchedGCPastContent ? ((BatchedGCPastContent) content).getContent()
                : Collections.singletonList(content);
        Boolean[] results = new Boolean[contents.size()];
        try {
            for (int i = 0; i < results.length; i++) {
                PastContent single = (PastContent) contents.get(i);
                results[i] = policy.allowInsert(single);
                if (results[i])
                    synchronized (storage) {
                        rice.pastry.Id key = (rice.pastry.Id) single.getId();
                        storage.store(key, single.checkInsert(key, (PastContent) storage.getObject(key)));
                    }
            }
            return results;
        } catch (Exception e) {
            return e;
        }
    }

    public boolean forward(RouteMessage message) {
        return true;
    }

    public void update(NodeHandle handle, boolean joined) {
    }

    private static class Request implements Message {
        private static final long serialVersionUID = 1L;

        final Integer number;
        final Id from;
        final Id key;
        final PastContent content;

        Request(Integer number, Id from, Id key, PastContent content) {
            this.number = number;
            this.from = from;
            this.key = key;
            this.content = content;
        }
    }

    private static class Response implements Message {
        private static final long serialVersionUID = 1L;

        final Integer number;
        final Serializable result;

        Response(Integer number, Object result) {
            this.number = number;
            this.result = (Serializable) result;
        }
    }
}
