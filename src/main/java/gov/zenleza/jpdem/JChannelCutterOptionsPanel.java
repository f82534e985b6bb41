/*
 * Builds a Swing panel that asks whether channel cells should be lowered by a fixed depth and, if
 * so, by how much, above a warning listing what the stream data must satisfy. The checkbox drives
 * whether the depth field is editable through an item listener, and the typed depth is committed
 * to fixedDecrement only when the field loses focus. A caller embeds the panel, then reads
 * useFixedDecrement() and getFixedDecrement() once the user is done.
 */
package gov.zenleza.jpdem;

import gov.zenleza.velmautils.Utils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.SystemColor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class JChannelCutterOptionsPanel extends JPanel {
	
	// ===== ===== ===== Constants ===== ===== ===== //
	
	private static final long serialVersionUID=1L;
	
	private static final String OPTIONS_MESSAGE = "<html>The stream adjustment code automatically determines a decrement amount for channel cells (in meters)<br>"
			+ "unless you override it by selecting fixed-depth and specifying a value:</html>";
	private static final String DIALOG_MESSAGE = "<html><b><i>WARNING</i></b><br>Adjusting the current DEM relative to the current Stream Data assumes that current Stream Data meets"
		+ " the following criteria: <br>"
		+ "<ul>"
		+ "<li>The stream channel primary outlet (lowest cell) is on an edge of the map.</li>"
		+ "<li>No other stream channel cells occupy positions on the edge of the map.</li>"
		+ "<li>Stream channel cells contain decimal values.</li>"
		+ "<li>The integer portion of a stream channel cell value identifies a unique stream channel.</li>"
		+ "<li>The decimal portion of a stream channel cell velue identifies a unique channel cell.</li>"
		+ "<li>Channel cell id values are sequentially-numbered from outlet (lowest value) to headwater (highest value).</li>"
		+ "</ul>"
		+ "If the current Stream Data does not meet these criteria, the results of adjusting the DEM will likely fail.<br>"
		+ "If you are uncertain of the current Stream Data's suitability as a DEM-adjustment guide,<br>"
		+ "click CANCEL and load a Stream Data file that does meet these criteria before proceeding.</html>";
	
	// ===== ===== ===== Fields ===== ===== ===== //
	
	private double fixedDecrement;
	/**
	 * Mirrors the checkbox and is refreshed by updateCheckBoxDependentComponents, though the
	 * public accessor reads the checkbox directly.
	 */
	private boolean useFixedDecrement;
	private JLabel lblMessage;
	private JLabel lblOptionsMessage;
	private JTextField tbxFixedDecrement;
	private JCheckBox ckbUseFixedDecrement;
	
	// ===== ===== ===== Creators ===== ===== ===== //
	
	public JChannelCutterOptionsPanel(double fixedDecrement, boolean useFixedDecrement) {

		// fixedDecrement must be set before the text field is built, since the field's initial
		// text comes from getFixedDecrement().
		this.fixedDecrement = fixedDecrement;
		this.useFixedDecrement = useFixedDecrement;
		
		lblMessage = new JLabel(DIALOG_MESSAGE);
		lblMessage.setHorizontalAlignment(SwingConstants.LEFT);
		JPanel dialogPanel = new JPanel();
		// The info system colour sets the warning apart from the options area above it.
		dialogPanel.setBackground(SystemColor.info);
		dialogPanel.add(lblMessage);
		
		lblOptionsMessage = new JLabel(OPTIONS_MESSAGE);
		lblOptionsMessage.setHorizontalAlignment(SwingConstants.LEFT);
		
		ckbUseFixedDecrement = new JCheckBox("Fixed Decrement Amount (m)");
		ckbUseFixedDecrement.setOpaque(false);
		// Selected before the listener is attached, so no event fires here; the call at the end of
		// the constructor does the first sync instead.
		ckbUseFixedDecrement.setSelected(useFixedDecrement);
		ckbUseFixedDecrement.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				updateCheckBoxDependentComponents();
			}
		});
		
		final int tbxColumns = 10;
		tbxFixedDecrement = new JTextField(String.valueOf(getFixedDecrement()), tbxColumns);
		tbxFixedDecrement.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				// Parses the typed text, passing the current decrement to Utils.tryParse as its
				// second argument.
				double d = Utils.tryParse(tbxFixedDecrement.getText(), getFixedDecrement());
				// Rounds to eight decimals with Locale.ROOT so the decimal separator is always a
				// dot that Double.parseDouble accepts; for example 0.123456789 becomes 0.12345679.
				String dText = String.format(Locale.ROOT, "%1$.8f", d);
				setFixedDecrement(Double.parseDouble(dText));
				// Rewrites the field so it shows the value actually stored.
				tbxFixedDecrement.setText(String.valueOf(getFixedDecrement()));
			}
			@Override
			public void focusGained(FocusEvent e) {}
		});
		
		GridBagLayout componentsLayout = new GridBagLayout();
		JPanel optionsPanel = new JPanel(componentsLayout);
		optionsPanel.setBackground(SystemColor.controlHighlight);
		GridBagConstraints gbc = null;
		gbc = createGbc(0, 0, 2, 1);
		optionsPanel.add(lblOptionsMessage, gbc);
		gbc = createGbc(0, 1, 1, 1);
		optionsPanel.add(ckbUseFixedDecrement, gbc);
		gbc = createGbc(1, 1, 1, 1);
		optionsPanel.add(tbxFixedDecrement, gbc);
		
		setLayout(new BorderLayout(0 , 10));
		add(optionsPanel , BorderLayout.PAGE_START);
		add(dialogPanel, BorderLayout.CENTER);
		
		// Enables or disables the depth field to match the initial checkbox state.
		updateCheckBoxDependentComponents();
	} // end ctor

	protected GridBagConstraints createGbc(int gridx, int gridy, int gridwidth, int gridheight) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = gridx;
		gbc.gridy = gridy;
		gbc.gridwidth = gridwidth;
		gbc.gridheight = gridheight;
		gbc.anchor = GridBagConstraints.WEST;
		// Column 0 fills its cell and gets weight 0.1 while column 1 gets 1.0, so column 1 takes
		// most of the extra width; the two-column label at (0,0) falls under the column 0 rule.
		gbc.fill = (gridx == 0) ? GridBagConstraints.BOTH : GridBagConstraints.NONE;
		gbc.weightx = (gridx == 0) ? 0.1 : 1.0;
		gbc.weighty = 1.0;
		return gbc;
	}
	
	protected void updateCheckBoxDependentComponents() {
		useFixedDecrement = ckbUseFixedDecrement.isSelected();
		tbxFixedDecrement.setEnabled(useFixedDecrement);
	}
	
	// ===== ===== ===== Properties ===== ===== ===== //
	
	public boolean useFixedDecrement() {
		// Reads the checkbox live rather than the cached field, so it is current even without a
		// listener event.
		return ckbUseFixedDecrement.isSelected();
	}
	
	public double getFixedDecrement() {
		// Returns the last value committed on focus loss, not text still being typed.
		return fixedDecrement;
	}
	
	public void setFixedDecrement(double value) {
		// Updates only the stored value; the text field is not refreshed.
		fixedDecrement = value;
	}
	
}
