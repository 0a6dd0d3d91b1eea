/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.pastry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import rice.environment.Environment;
import rice.p2p.commonapi.Application;
import rice.p2p.commonapi.Endpoint;
import rice.p2p.commonapi.IdRange;
import rice.p2p.commonapi.Message;

/**
 * A ring member listening on a TCP port. Every member knows every other member. A message routed
 * to a key goes, as a serialized copy, to the application of the same name on the live member
 * whose id is closest to the key, and is delivered there on the node's delivery thread.
 */
public class PastryNode {
    public static final String HANDLE = "handle";
    static final String JOIN = "join";
    static final String MEMBER = "member";
    static final String ROUTE = "route";

    private final NodeHandle localHandle;
    private final Environment environment;
    private final ServerSocket server = new ServerSocket();
    /**
     * Every member is listed here, whereas FreePastry keeps only a leaf set and a routing table,
     * so a route in this stub reaches the closest member in one hop instead of about log N hops.
     */
    private final Map<Id, NodeHandle> members = new HashMap<Id, NodeHandle>();
    private final Map<String, Application> applications = new ConcurrentHashMap<String, Application>();
    private final ExecutorService delivery = Executors.newSingleThreadExecutor(daemon("delivery"));
    private final ExecutorService workers = Executors.newCachedThreadPool(daemon("connection"));
    private volatile boolean ready;

    public PastryNode(Id id, InetSocketAddress address, Environment env, NodeHandle bootstrap) throws IOException {
        environment = env;
        localHandle = new NodeHandle(id, address);
        server.bind(address);
        members.put(id, localHandle);
        new Thread(this::accept, "pastry node " + address.getPort()).start();
        if (bootstrap != null) {
            try {
                for (Object known : (List) call(bootstrap.getAddress(), JOIN, localHandle))
                    addMember((NodeHandle) known);
            } catch (Exception e) {
                destroy();
                throw new IOException("nobody answers at " + bootstrap.getAddress(), e);
            }
        }
        // Ready is set before the constructor returns, so isReady is already true on any node the
        // factory hands out, whereas FreePastry nodes finish joining in the background and become
        // ready later.
        ready = true;
    }

    private static ThreadFactory daemon(final String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    public Endpoint registerApplication(Application application, String name) {
        applications.put(name, application);
        return new NodeEndpoint(name);
    }

    public NodeHandle getLocalNodeHandle() {
        return localHandle;
    }

    public Id getId() {
        return localHandle.getId();
    }

    public Environment getEnvironment() {
        return environment;
    }

    public boolean isReady() {
        return ready;
    }

    public void destroy() {
        ready = false;
        try {
            server.close();
        } catch (IOException e) {
        }
        workers.shutdownNow();
        delivery.shutdownNow();
    }

    /** Sends one request to the node at address and returns its answer. */
    public static Object call(InetSocketAddress address, String kind, Object payload) throws IOException, ClassNotFoundException {
        try (Socket socket = new Socket()) {
            socket.connect(address, 5000);
            socket.setSoTimeout(30000);
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.writeObject(new Object[] { kind, payload });
            out.flush();
            return new ObjectInputStream(socket.getInputStream()).readObject();
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                workers.execute(() -> serve(socket));
            } catch (Exception e) {
                // closed by destroy
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            Object[] request = (Object[]) new ObjectInputStream(s.getInputStream()).readObject();
            Object answer = answer((String) request[0], request[1]);
            ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
            out.writeObject(answer);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Object answer(String kind, Object payload) {
        if (HANDLE.equals(kind))
            return localHandle;
        if (JOIN.equals(kind)) {
            final NodeHandle joiner = (NodeHandle) payload;
            List<NodeHandle> known = memberHandles();
            for (final NodeHandle member : known)
                if (!member.equals(localHandle))
                    workers.execute(() -> tell(member, joiner));
            addMember(joiner);
            return known;
        }
        if (MEMBER.equals(kind)) {
            addMember((NodeHandle) payload);
            return null;
        }
        Object[] route = (Object[]) payload;
        forward((Id) route[0], (String) route[1], (byte[]) route[2], (Integer) route[3]);
        return null;
    }

    private void tell(NodeHandle member, NodeHandle joiner) {
        try {
            call(member.getAddress(), MEMBER, joiner);
        } catch (Exception e) {
            removeMember(member);
        }
    }

    private List<NodeHandle> memberHandles() {
        synchronized (members) {
            return new ArrayList<NodeHandle>(members.values());
        }
    }

    private List<Id> memberIds() {
        synchronized (members) {
            return new ArrayList<Id>(members.keySet());
        }
    }

    /** One member an address: a newer node drops an older one there, which never replaces this node. */
    private void addMember(NodeHandle handle) {
        NodeHandle older = null;
        synchronized (members) {
            if (handle.getAddress().equals(localHandle.getAddress()) || members.put(handle.getId(), handle) != null)
                return;
            for (NodeHandle member : members.values())
                if (member.getAddress().equals(handle.getAddress()) && !member.equals(handle))
                    older = member;
        }
        if (older != null)
            removeMember(older);
        System.out.println("Ring member joined: " + handle);
        update(handle, true);
    }

    private void removeMember(NodeHandle handle) {
        synchronized (members) {
            if (members.remove(handle.getId()) == null)
                return;
        }
        System.out.println("Ring member left: " + handle);
        update(handle, false);
    }

    private void update(final NodeHandle handle, final boolean joined) {
        for (final Application application : applications.values())
            delivery.execute(() -> application.update(handle, joined));
    }

    private void route(Id key, String application, Message message) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(message);
            out.close();
            forward(key, application, bytes.toByteArray(), 0);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot send " + message, e);
        }
    }

    /** Hands the message to the closest live member, or delivers it here when that is this node. */
    private void forward(Id key, String application, byte[] message, int hops) {
        while (true) {
            NodeHandle owner;
            synchronized (members) {
                owner = members.get(Id.closest(members.keySet(), key));
            }
            if (owner.equals(localHandle) || hops > members.size()) {
                deliver(key, application, message);
                return;
            }
            try {
                call(owner.getAddress(), ROUTE, new Object[] { key, application, message, hops + 1 });
                return;
            } catch (Exception e) {
                removeMember(owner);
            }
        }
    }

    private void deliver(final Id key, final String name, final byte[] message) {
        delivery.execute(() -> {
            Application application = applications.get(name);
            if (application == null) {
                System.out.println("No application " + name + " on " + localHandle);
                return;
            }
            try {
                Object copy = new ObjectInputStream(new ByteArrayInputStream(message)).readObject();
                application.deliver(key, (Message) copy);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
    }

    private class NodeEndpoint implements Endpoint {
        private final String name;

        NodeEndpoint(String name) {
            this.name = name;
        }

        /**
         * The hint is ignored here, unlike FreePastry, where a given hint is the first hop the
         * message takes.
         */
        public void route(rice.p2p.commonapi.Id key, Message message, rice.p2p.commonapi.NodeHandle hint) {
            PastryNode.this.route((Id) key, name, message);
        }

        /**
         * Rank and key are ignored, so every rank gives the same range, unlike FreePastry, whose
         * range widens as rank grows to cover the keys for which the handle is among that many
         * closest replica holders.
         */
        public IdRange range(rice.p2p.commonapi.NodeHandle handle, int rank, rice.p2p.commonapi.Id key) {
            return new Arc(memberIds(), (Id) handle.getId());
        }

        public rice.p2p.commonapi.Id getId() {
            return localHandle.getId();
        }

        public Environment getEnvironment() {
            return environment;
        }
    }

    /** The keys a member owns: those closer to it than to any other member. */
    private static class Arc implements IdRange {
        private static final long serialVersionUID = 1L;

        private final List<Id> members;
        private final Id owner;

        Arc(List<Id> members, Id owner) {
            this.members = members;
            this.owner = owner;
        }

        public boolean containsId(rice.p2p.commonapi.Id key) {
            return owner.equals(Id.closest(members, (Id) key));
        }
    }
}
