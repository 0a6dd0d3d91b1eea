/*
 * Pastry message carrying an IdRange and an integer message id; getPriority always returns 1, and
 * both fields can be replaced through setters after construction.
 */
package indexing.pastryindex;

import rice.p2p.commonapi.IdRange;
import rice.p2p.commonapi.Message;

public class RangeAnswerMessage implements Message {

  private static final long serialVersionUID = -5931856611946010677L;
  private IdRange range;
  private int messageId;

  public RangeAnswerMessage(IdRange range, int messageId) {
    this.range = range;
    this.messageId = messageId;
  }

  public int getPriority() {
    return 1;
  }


  public IdRange getRange() {
    return range;
  }
  public void setRange(IdRange range) {
    this.range = range;
  }
  public int getMessageId() {
    return messageId;
  }
  public void setMessageId(int messageId) {
    this.messageId = messageId;
  }


}
