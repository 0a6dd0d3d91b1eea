package networking.minervapi;

import eu.sapir.networking.PeerDescriptor;

import java.io.Serializable;

import rice.p2p.commonapi.Id;

/******************************************************************************
 * Basic class which is used to denote a peer in the Minerva system. A peer is
 * identified using its email and its pastry id. The unique identifier that
 * serves to able to access a peer over the network is the pastry id
 * 
 * <p>MinPeerDescriptor(String)<br>
 * MinPeerDescriptor(Id)<br>
 * MinPeerDescriptor(String, Id)<br>
 * MinPeerDescriptor(String, int)<br>
 * Object getUniqueIdentifier()<br>
 * Id getId()<br>
 * void setId(Id)<br>
 * String getEmail()<br>
 * void setEmail(String)<br>
 * String getIp()<br>
 * int getPort()<br>
 * Object getPeerDescriptor()<br>
 * String toString()<br>
 ******************************************************************************/

public class MinPeerDescriptor implements PeerDescriptor, Serializable{

    private static final long serialVersionUID = 5640048533591705393L;
    String ip;
    String email = null;
    int port;
    protected Id id;


    public MinPeerDescriptor(String email, Id id) {
        this.email = email;
        this.id = id;
    }

    public MinPeerDescriptor(String email){
        this.email = email;
    }
    
    public MinPeerDescriptor(Id id){
        this.id = id;
    }

    /**
     * This form is used for joining. It sets no id or email.
     */
    public MinPeerDescriptor(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public Object getUniqueIdentifier() {
        return this.toString();
    }

    public Id getId() {
        return this.id;
    }
    public void setId(Id _id) {
        this.id = _id;
    }

    public String getEmail(){
        return this.email;
    }
    public void setEmail(String email) {
        this.email = email;
    }

    public String getIp() {
        return this.ip;
    }

    public int getPort() {
        return this.port;
    }

    public Object getPeerDescriptor() {
        return this;
    }

    /**
     * The identity depends on the Pastry id alone. A descriptor built from only an email or an ip
     * and port has no id, and is named by its email, else by ip:port.
     */
    public String toString(){
        return id != null ? this.id.toString() : email != null ? email : ip + ":" + port;
    }

}
