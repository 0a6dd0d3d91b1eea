package selreVel;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener of a ResultPane2 row: a click runs the row's pair as a query, and the row is
 * highlighted while the mouse is over it.
 */
public class MouseEvent2 extends MouseAdapter {

	private ResultPane2 pane;

	public MouseEvent2(ResultPane2 pane) {
		this.pane = pane;
	}

	public void mouseClicked(MouseEvent e) {
		// Any click, single or double, starts a query.
		pane.queryMode2();
	}

	public void mouseEntered(MouseEvent e) {
		// Light blue while hovered; mouseExited sets the fields back to white.
		pane.setColor(new Color(220, 230, 255));
	}

	/** The fields are white when the row is made. */
	public void mouseExited(MouseEvent e) {
		pane.setColor(Color.WHITE);
	}
}
