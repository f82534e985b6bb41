package gov.zenleza.jpdem;

import javax.swing.JPanel;

public class JSubDelineatorParametersPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	public JSubDelineatorParametersPanel(PdemStateProcessor pds) { }
	public int getOutletI() { throw new UnsupportedOperationException("not written yet"); }
	public int getOutletX() { throw new UnsupportedOperationException("not written yet"); }
	public int getOutletY() { throw new UnsupportedOperationException("not written yet"); }
	public double getMinFaccThreshold() { throw new UnsupportedOperationException("not written yet"); }
	public double getMaxFaccThreshold() { throw new UnsupportedOperationException("not written yet"); }
	public int getAbsoluteMinFacc() { throw new UnsupportedOperationException("not written yet"); }
}
