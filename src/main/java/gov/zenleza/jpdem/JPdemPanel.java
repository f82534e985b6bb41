package gov.zenleza.jpdem;

import gov.zenleza.jpdem.ScrollablePdemDisplayPanel.ImageCreator;
import gov.zenleza.velmautils.AscGrid;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;

/**
 * The centre of the JPDEM window: the map image in a scroll pane, the controls for the outlet,
 * zoom and FACC threshold the menus read, and the state text.
 */
public class JPdemPanel extends JPanel {

	// ===== ===== ===== Constants ===== ===== ===== //

	private static final long serialVersionUID = 1L;

	/** The colour of the data cells of the stream-data overlay. */
	private static final int OVERLAY_RGB = new Color(255, 0, 255).getRGB();
	private static final int MAX_ZOOM = 8;

	// ===== ===== ===== Fields ===== ===== ===== //

	private final PdemStateProcessor pds;
	private ImageCreator imageSelector = ImageCreator.Standard;
	private AscGrid overlayGrid;
	/** True while ctrlStateUpdate sets the controls, so their listeners leave the state alone. */
	private boolean updatingControls;

	private final ScrollablePdemDisplayPanel displayPanel = new ScrollablePdemDisplayPanel();
	private final SpinnerNumberModel outletXModel = new SpinnerNumberModel(0, 0, 0, 1);
	private final SpinnerNumberModel outletYModel = new SpinnerNumberModel(0, 0, 0, 1);
	private final SpinnerNumberModel zoomModel = new SpinnerNumberModel(0, -MAX_ZOOM, MAX_ZOOM, 1);
	private final SpinnerNumberModel faccModel = new SpinnerNumberModel(0.0, 0.0, Double.MAX_VALUE, 1.0);
	private final JSpinner spnOutletX = new JSpinner(outletXModel);
	private final JSpinner spnOutletY = new JSpinner(outletYModel);
	private final JSpinner spnZoom = new JSpinner(zoomModel);
	private final JSpinner spnFacc = new JSpinner(faccModel);
	private final JCheckBox ckbFacc = new JCheckBox("FACC threshold:");
	private final JTextArea txaState = new JTextArea(7, 30);

	// ===== ===== ===== Creators ===== ===== ===== //

	/**
	 * Builds the panel on the state and shows its current image.
	 */
	public JPdemPanel(PdemStateProcessor pds) {
		super(new BorderLayout());
		this.pds = pds;

		spnOutletX.setToolTipText("Outlet column (x), read by delineation and the outlet tools");
		spnOutletY.setToolTipText("Outlet row (y), read by delineation and the outlet tools");
		spnZoom.setToolTipText("Zoom: below -1 shrinks by that factor, above 1 enlarges; -1..1 is 1:1");
		ckbFacc.setToolTipText("Mark cells whose flow accumulation is at or above the threshold");
		((JSpinner.DefaultEditor) spnFacc.getEditor()).getTextField().setColumns(8);
		spnOutletX.addChangeListener(e -> {
			if (!updatingControls) {
				pds.setOutlet(outletXModel.getNumber().intValue(), pds.getOutletY());
				imageUpdate();
			}
		});
		spnOutletY.addChangeListener(e -> {
			if (!updatingControls) {
				pds.setOutlet(pds.getOutletX(), outletYModel.getNumber().intValue());
				imageUpdate();
			}
		});
		spnZoom.addChangeListener(e -> {
			if (!updatingControls) {
				pds.setScale(zoomModel.getNumber().intValue());
				imageUpdate();
			}
		});
		ckbFacc.addItemListener(e -> {
			if (!updatingControls) {
				pds.setFaccThresholdEnabled(ckbFacc.isSelected());
				imageUpdate();
			}
		});
		spnFacc.addChangeListener(e -> {
			if (!updatingControls) {
				pds.setFaccThreshold(faccModel.getNumber().doubleValue());
				imageUpdate();
			}
		});

		JPanel ctrlPanel = new JPanel(new GridLayout(0, 2, 4, 4));
		ctrlPanel.add(new JLabel("Outlet x (col):"));
		ctrlPanel.add(spnOutletX);
		ctrlPanel.add(new JLabel("Outlet y (row):"));
		ctrlPanel.add(spnOutletY);
		ctrlPanel.add(new JLabel("Zoom:"));
		ctrlPanel.add(spnZoom);
		ctrlPanel.add(ckbFacc);
		ctrlPanel.add(spnFacc);
		JPanel ctrlColumn = new JPanel(new BorderLayout());
		ctrlColumn.add(ctrlPanel, BorderLayout.NORTH);
		txaState.setEditable(false);
		JPanel southPanel = new JPanel(new BorderLayout(4, 4));
		southPanel.add(ctrlColumn, BorderLayout.WEST);
		southPanel.add(new JScrollPane(txaState), BorderLayout.CENTER);

		add(new JScrollPane(displayPanel), BorderLayout.CENTER);
		add(southPanel, BorderLayout.SOUTH);

		ctrlStateUpdate();
		imageUpdate();
	}

	// ===== ===== ===== Updates ===== ===== ===== //

	/**
	 * Sets the controls and the state text from the state. The controls are disabled while no
	 * data is loaded or a job runs; the zoom's lower bound keeps the image at least one pixel wide.
	 */
	public void ctrlStateUpdate() {
		updatingControls = true;
		try {
			outletXModel.setMaximum(Math.max(0, pds.getColCount() - 1));
			outletYModel.setMaximum(Math.max(0, pds.getRowCount() - 1));
			outletXModel.setValue(Math.max(0, pds.getOutletX()));
			outletYModel.setValue(Math.max(0, pds.getOutletY()));
			int minZoom = -Math.max(1, Math.min(MAX_ZOOM, Math.min(pds.getColCount(), pds.getRowCount())));
			zoomModel.setMinimum(minZoom);
			if (pds.getScale() < minZoom)
				pds.setScale(minZoom);
			zoomModel.setValue(pds.getScale());
			ckbFacc.setSelected(pds.getFaccThresholdEnabled());
			faccModel.setValue(pds.getFaccThreshold());
			boolean enable = pds.hasData() && !pds.isProcessingDem();
			spnOutletX.setEnabled(enable);
			spnOutletY.setEnabled(enable);
			spnZoom.setEnabled(enable);
			ckbFacc.setEnabled(enable);
			spnFacc.setEnabled(enable);
			showStateText();
		} finally {
			updatingControls = false;
		}
	}

	/**
	 * Renders the state again with the selected ImageCreator and draws the stream-data overlay,
	 * if any, over it; the state text follows, as the map may have changed.
	 */
	public void imageUpdate() {
		showStateText();
		BufferedImage bim = imageSelector.createMapImage(pds);
		if (overlayGrid != null && pds.hasData())
			drawOverlay(bim, overlayGrid);
		displayPanel.setImage(bim);
	}

	/** Shows the state text from its first line. */
	private void showStateText() {
		txaState.setText(pds.getCurrentStateText());
		txaState.setCaretPosition(0);
	}

	/**
	 * Paints the grid's data cells over the whole image; the grid is stretched to the image, so a
	 * grid of another cell size covering the same area lines up.
	 */
	private static void drawOverlay(BufferedImage bim, AscGrid grid) {
		int ncols = grid.getColCount();
		BufferedImage bimGrid = new BufferedImage(ncols, grid.getRowCount(), BufferedImage.TYPE_INT_ARGB);
		for (int iCell = 0; iCell < grid.getCellCount(); iCell++) {
			if (!grid.isNoDataAt(iCell))
				bimGrid.setRGB(iCell % ncols, iCell / ncols, OVERLAY_RGB);
		}
		Graphics2D g2 = bim.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		g2.drawImage(bimGrid, 0, 0, bim.getWidth(), bim.getHeight(), null);
		g2.dispose();
	}

	// ===== ===== ===== Image Selection and Overlay ===== ===== ===== //

	/**
	 * @return the rendering in use.
	 */
	public ImageCreator getImageSelector() {
		return imageSelector;
	}

	/**
	 * Switches the rendering and renders again.
	 */
	public void setImageSelector(ImageCreator imageSelector) {
		this.imageSelector = imageSelector;
		imageUpdate();
	}

	/**
	 * Draws the grid's data cells over the map in their own colour; null removes them.
	 */
	public void setAsciiGridOverlay(AscGrid grid) {
		this.overlayGrid = grid;
		imageUpdate();
	}

	// ===== ===== ===== Saving ===== ===== ===== //

	/**
	 * Writes the image shown with ImageIO in "gif", "jpg" or "png"; a jpg is first drawn on
	 * white without an alpha channel.
	 * @throws IOException when writing fails or ImageIO has no writer for the format.
	 */
	public void saveCurrentImage(File file, String format) throws IOException {
		BufferedImage bim = displayPanel.getImage();
		if ("jpg".equalsIgnoreCase(format)) {
			BufferedImage bimRgb = new BufferedImage(bim.getWidth(), bim.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g2 = bimRgb.createGraphics();
			g2.setColor(Color.WHITE);
			g2.fillRect(0, 0, bim.getWidth(), bim.getHeight());
			g2.drawImage(bim, 0, 0, null);
			g2.dispose();
			bim = bimRgb;
		}
		if (!ImageIO.write(bim, format, file))
			throw new IOException("No ImageIO writer for format \"" + format
					+ "\"; image not saved to \"" + file + "\"");
		System.out.println("Saved " + format + " image to \"" + file + "\"");
	}
}
