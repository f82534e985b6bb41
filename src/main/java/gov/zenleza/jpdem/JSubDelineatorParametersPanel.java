package gov.zenleza.jpdem;

import gov.zenleza.velmautils.Utils;

import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Parameters of the sub-watershed outlet search: the start cell (the current outlet at first),
 * the minimum and maximum FACC fractions of the start cell's FACC, and the absolute minimum FACC.
 * The getters read the fields' text; text that does not parse gives the previous value.
 */
public class JSubDelineatorParametersPanel extends JPanel {

	// ===== ===== ===== Constants ===== ===== ===== //

	private static final long serialVersionUID = 1L;

	// ===== ===== ===== Fields ===== ===== ===== //

	private final PdemStateProcessor pds;
	private int outletX;
	private int outletY;
	private double minFaccThreshold = 0.1;
	private double maxFaccThreshold = 0.5;
	private int absoluteMinFacc = 200;
	private final JTextField tbxOutletX;
	private final JTextField tbxOutletY;
	private final JTextField tbxMinFacc;
	private final JTextField tbxMaxFacc;
	private final JTextField tbxAbsoluteMinFacc;

	// ===== ===== ===== Creators ===== ===== ===== //

	/**
	 * Builds the fields, the start cell taken from the state's current outlet.
	 */
	public JSubDelineatorParametersPanel(PdemStateProcessor pds) {
		this.pds = pds;
		outletX = pds.getOutletX();
		outletY = pds.getOutletY();
		setLayout(new GridLayout(0, 2, 10, 5));
		tbxOutletX = addField("Start cell column (x):", outletX);
		tbxOutletY = addField("Start cell row (y):", outletY);
		tbxMinFacc = addField("Minimum FACC fraction of the start cell:", minFaccThreshold);
		tbxMaxFacc = addField("Maximum FACC fraction of the start cell:", maxFaccThreshold);
		tbxAbsoluteMinFacc = addField("Absolute minimum FACC:", absoluteMinFacc);
	}

	/**
	 * Adds a label and a text field; leaving any field shows in every field the value it gives.
	 */
	private JTextField addField(String labelText, Object value) {
		JTextField tbx = new JTextField(String.valueOf(value), 10);
		tbx.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				tbxOutletX.setText(String.valueOf(getOutletX()));
				tbxOutletY.setText(String.valueOf(getOutletY()));
				tbxMinFacc.setText(String.valueOf(getMinFaccThreshold()));
				tbxMaxFacc.setText(String.valueOf(getMaxFaccThreshold()));
				tbxAbsoluteMinFacc.setText(String.valueOf(getAbsoluteMinFacc()));
			}
		});
		add(new JLabel(labelText));
		add(tbx);
		return tbx;
	}

	// ===== ===== ===== Properties ===== ===== ===== //

	/**
	 * @return the cell index of the start column and row, -1 off the grid.
	 */
	public int getOutletI() {
		return pds.getCellIndex(getOutletX(), getOutletY());
	}

	/**
	 * @return the start cell's column.
	 */
	public int getOutletX() {
		outletX = Utils.tryParse(tbxOutletX.getText(), outletX);
		return outletX;
	}

	/**
	 * @return the start cell's row.
	 */
	public int getOutletY() {
		outletY = Utils.tryParse(tbxOutletY.getText(), outletY);
		return outletY;
	}

	/**
	 * @return the minimum FACC of a sub-outlet, as a fraction of the start cell's FACC.
	 */
	public double getMinFaccThreshold() {
		minFaccThreshold = Utils.tryParse(tbxMinFacc.getText(), minFaccThreshold);
		return minFaccThreshold;
	}

	/**
	 * @return the maximum FACC of a sub-outlet, as a fraction of the start cell's FACC.
	 */
	public double getMaxFaccThreshold() {
		maxFaccThreshold = Utils.tryParse(tbxMaxFacc.getText(), maxFaccThreshold);
		return maxFaccThreshold;
	}

	/**
	 * @return the FACC below which no cell is a sub-outlet, whatever the fractions give.
	 */
	public int getAbsoluteMinFacc() {
		absoluteMinFacc = Utils.tryParse(tbxAbsoluteMinFacc.getText(), absoluteMinFacc);
		return absoluteMinFacc;
	}
}
