package selreVel;

import javax.swing.JFrame;

/**
 * Window holding ResultPane2 rows, one per attribute=value pair of a document.
 */
public class AVFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * Runs the attribute=value pair as a query.
	 */
	public void queryMode2(String av) {
	}
}
