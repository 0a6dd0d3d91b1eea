package selreVel;

import java.awt.event.MouseAdapter;

/**
 * Mouse listener of a ResultPane2 row.
 */
public class MouseEvent2 extends MouseAdapter {

	private ResultPane2 pane;

	public MouseEvent2(ResultPane2 pane) {
		this.pane = pane;
	}
}
