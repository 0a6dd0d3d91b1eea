/*
 * Holds a typed message payload: an integer type, a content object, and either a timestamp or a
 * complement, depending on which constructor ran; the field that constructor does not set keeps
 * its default, 0 or null.
 */
package networking.pastry.messages;

public class MessageObject {

	private int type;
	private long timestamp;
	private Object content;
	private Object complement;
		
	public MessageObject (int type, Object content){
		this.type= type;
		this.content = content;		
	}
	
	public MessageObject (int type, Object content, long timestamp){
		this.type= type;
		this.content = content;
		this.timestamp = timestamp;
	}
	
	public MessageObject (int type, Object content, Object complement){
		this.type= type;
		this.content = content;
		this.complement = complement;		
	}
	
	public int getType(){
		return this.type;
	}
	
	public long getTimeStamp() {
		return this.timestamp;
	}
	
	public Object getContent(){
		return this.content;
	}
	
	public Object getComplement(){
		return this.complement;
	}
		
}
