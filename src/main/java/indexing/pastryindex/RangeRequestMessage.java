/*
 * Pastry message holding a destination id, a reference id and an integer message id, with fixed
 * priority 1 and a constant string form.
 */
package indexing.pastryindex;

import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.Message;

public class RangeRequestMessage implements Message {

  private static final long serialVersionUID = 3627216708306035453L;
  protected Id referenceId;
  protected int messageId;
  /**
   * Package-private with no getter, so only code in this package reads it.
   */
  Id dest;

  public RangeRequestMessage(Id dest, Id referenceId) {
    // The two-argument form sets the message id to 0.
    this(dest, referenceId, 0);
  }

  public RangeRequestMessage(Id dest, Id referenceId, int messageId) {
    this.referenceId = referenceId;
    this.messageId = messageId;
    this.dest = dest;
  }

  public String toString() {
    return "RangeRequestMessage";
  }

  public Id getReferenceId() {
    return referenceId;
  }

  /**
   * Returns the priority for this message.
   *
   * @return The priority for this message.
   */
   public int getPriority() {
    return 1;
  }
   public int getMessageId() {
    return messageId;
  }
   public void setMessageId(int messageId) {
    this.messageId = messageId;
  } 

}
