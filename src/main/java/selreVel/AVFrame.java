package selreVel;

import indexing.minervapi.MinTargetObject;

import java.awt.BorderLayout;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import peer.MinOverlay;

import search.minervapi.MinQueryProcessor;
import search.minervapi.MinResultList;
import search.minervapi.MinResultObject;

/**
 * Window holding ResultPane2 rows, one per attribute=value pair of a document, above the
 * documents that the last clicked pair found.
 */
public class AVFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private MinOverlay overlay;
	private JPanel rows = new JPanel();
	private JTextArea documents = new JTextArea(8, 40);

	/**
	 * @param overlay connected to a peer's RMI server by MinOverlay.remoteConnection
	 */
	public AVFrame(MinOverlay overlay) {
		super("Attributes");
		this.overlay = overlay;
		rows.setLayout(new BoxLayout(rows, BoxLayout.Y_AXIS));
		documents.setEditable(false);
		getContentPane().add(new JScrollPane(rows), BorderLayout.CENTER);
		getContentPane().add(new JScrollPane(documents), BorderLayout.SOUTH);
		setSize(450, 500);
	}

	public void addRow(ResultPane2 row) {
		rows.add(row);
		// The panel is laid out again so that a row added after the frame is shown appears.
		rows.revalidate();
	}

	/**
	 * Runs the attribute=value pair as a query on the peer and shows the url of each document
	 * that comes back. The call waits for the peer's answer, so it runs off the event thread.
	 */
	public void queryMode2(final String av) {
		// This is set at once on the calling thread and replaced when the answer arrives.
		documents.setText("Query " + av + " ...");
		new Thread("AVFrame query " + av) {
			public void run() {
				// Only the range 0 to 20 is asked for. The count line shows the estimate, which
				// can be larger than the list of urls.
				MinResultList results = (MinResultList) ((MinQueryProcessor) overlay.getQueryProcessor()).executeQuery(overlay.createQuery(av), 0, 20);
				final StringBuffer text = new StringBuffer(av + ": " + results.getEstimatedNumResults() + " documents\n");
				for (Iterator it = results.iterator(); it.hasNext();)
					text.append(((MinTargetObject) ((MinResultObject) it.next()).getTargetObject()).getUrl()).append('\n');
				// Swing components are touched only on the event thread, hence invokeLater.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						documents.setText(text.toString());
					}
				});
			}
		}.start();
	}
}
