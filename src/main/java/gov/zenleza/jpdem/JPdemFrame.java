package gov.zenleza.jpdem;

import gov.zenleza.jpdem.FlatProcessorFactory.FlatMode;
import gov.zenleza.jpdem.FlowAccumulatorFactory.FlowMode;
import gov.zenleza.jpdem.PdemState.GridSaveType;
import gov.zenleza.jpdem.PdemState.GridSourceType;
import gov.zenleza.jpdem.ProcessDemExperimental.FlowTestResults;
import gov.zenleza.jpdem.ScrollablePdemDisplayPanel.ImageCreator;
import gov.zenleza.velmautils.AscGrid;
import gov.zenleza.velmautils.GridUtils;
import gov.zenleza.velmautils.Utils;
import gov.zenleza.velmautils.VelmaVersionInformation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * This is the main JPDEM Frame.
 * <p>
 * The main JPDEM Frame contains a JMenu interface and a
 * {@link JPdemPanel}.
 * This frame is also a repository for the AscGrid that contains the Stream
 * Network grid.
 */

public class JPdemFrame extends JFrame implements WindowListener
{
	private static final long serialVersionUID = 1L;
	
	/** The JPDEM panel. */
	private JPdemPanel pdsPanel;
	/**
	 * This is restored from the properties file, updated after each successful load or save with
	 * the chosen file's parent, and persisted on window closing. Null means choosers open at their
	 * default folder.
	 */
	private File lastDirectoryAccessed;
	
	/**
	 * This file lives in user.home. It is read in the constructor and written in windowClosing.
	 */
	private static final String APP_DEFAULTS_FILENAME = "JPDEM.properties";
	private static final String BASE_TITLE = "JPDEM";
	private static final int DISPLAY_REFRESH_DELAY = 3000; // delay in milliseconds for regular ctrlStateUpdate() and imageUpdate() calls

	private Properties appProps;
	private File appPropsFileLocation;

	/** The JMenus, containing File, Tools, and View options */
	private JMenu mnuFile,			mnuFileLoad,		mnuFileLoadDiff,	mnuFileSaveDemData,		mnuFileSaveFdirData,	mnuFileSaveFaccData,	mnuFileSaveHighlightedData,	mnuFileSaveImages;
	private JMenuItem miLoadFile,	miLoadRawFile,		miLoadDmMaskFile,	miLoadDiffDemFile,		miLoadDiffRawFile,		miLoadStreamFile,		miClearStreamData;
	private JMenuItem miSaveVelmaFiles,
						miSaveDemArray,		miSaveDemGrid,		miSaveDelineatedDemGrid;
	private JMenuItem						miSaveFdirGrid,		miSaveDelineatedFdirGrid;
	private JMenuItem											miSaveFaccArray,	miSaveFaccGrid,			miSaveDelineatedFaccGrid, miSaveDelineatedThresholdFaccGrid;
	private JMenuItem																							miSaveHighlightedCellsGrid;
	private JMenuItem																														miSaveStateSnapshot;
	private JMenuItem											miSaveImageGif,		miSaveImageJpg,			miSaveImagePng;
    private JMenu mnuTools;
    private JMenuItem miStreamAdjustDem, miSeqStreamAdjustDem, miFlowTestDem, miProcessDem, miProcessDemAlternate, miProcessDemExperimental, miProcessDemEnhanced, miProcessDemEnhancedDiv;
    private JMenuItem miFlowDemStandard, miFlowDemExperimental;
    private JMenuItem miStdDelineateDem, miAltDelineateDem, miExpDelineateDem;
    private JMenuItem miOutletsAdd, miOutletsAddMulti, miOutletsDelineate, miOutletsView, miOutletsClear, miReachMap;
    private JMenuItem miSubDelineator;
    private JMenu mnuView;
    private JRadioButtonMenuItem miImageStandard,	miImageContour,		miImageHSB,			miImageDiff,			miImageFiveColor;
    private ButtonGroup imageSelectionGroup;
	private JCheckBoxMenuItem miToggleDmCellsOverlay, miToggleOverlayImage;
	private JMenu mnuHighlightCells;
	private JMenuItem miSetHighlightCellsByIndex, miSetHighlightCellsByValue, miClearHighlightCells;

    /** The JPDEM State Processor */
    private PdemStateProcessor pds;
    /**
     * This is the stream data overlay. It is null when no stream file is loaded and is cleared on
     * every DEM load.
     */
    private AscGrid ascGrid;
    /**
     * The file that ascGrid came from, passed on to the channel cutter.
     */
    private File ascGridFile;
    /**
     * This timer is shared by every background action. Each action starts it, and each done()
     * stops it.
     */
    private Timer displayRefreshTimer;
    
	/**
	 * This creates the main JPDEM frame.
	 *
	 * @param pds the {@link PdemStateProcessor} that allows this frame to directly interact with the JPdem data objects
	 */
	public JPdemFrame(PdemStateProcessor pds)
	{
		// tell JFrame's parent we exist
		super(BASE_TITLE);
		
		// This runs first so lastDirectoryAccessed is restored before any chooser can be opened.
		loadDefaultProperties();
	
		// store our state processor and create our graphical panel
		final PdemStateProcessor finalPds = this.pds = pds;
		initializeMenuBar();
		pdsPanel = new JPdemPanel(this.pds);

		// A drop is accepted only for exactly one regular file whose name ends in ".asc", in any
		// letter case.
		pdsPanel.setDropTarget(new DropTarget() {
			private static final long serialVersionUID = 1L;

			@Override
			public synchronized void dragEnter(DropTargetDragEvent evt) {
				try {
					@SuppressWarnings("unchecked")
					List<File> droppedFiles = (List<File>)
							evt.getTransferable().getTransferData(
									DataFlavor.javaFileListFlavor);
					if (droppedFiles.size() != 1)
						evt.rejectDrag();
					File candidateFile = droppedFiles.get(0);
					if (!candidateFile.isFile() || !candidateFile.getName().toLowerCase().endsWith(".asc"))
						evt.rejectDrag();
				} catch (UnsupportedFlavorException | IOException e) {
					evt.rejectDrag();
				}
			}

			@Override
			public synchronized void drop(DropTargetDropEvent evt) {
				try {
					// The drop is accepted as a copy before the file list is read, so the transfer
					// data can be fetched from it.
					evt.acceptDrop(DnDConstants.ACTION_COPY);
					@SuppressWarnings("unchecked")
					List<File> droppedFiles = (List<File>)
							evt.getTransferable().getTransferData(
									DataFlavor.javaFileListFlavor);
					// The file checks are repeated here, and a drop that fails them is ignored
					// without a message.
					if (droppedFiles.size() != 1)
						return;
					if (!droppedFiles.get(0).isFile() || !droppedFiles.get(0).getName().toLowerCase().endsWith(".asc"))
						return;
					// A dropped file is always a non-raw, non-diff load, so on success its
					// computation domain is set.
					boolean isLoadRaw = false;
					boolean isForDiff = false;
					File srcFile = droppedFiles.get(0);
					System.out.println("Drop-loading File: \"" + srcFile + "\"");
					// This shows the same confirmation as the menu load. Declining leaves the
					// current data untouched.
					if (getUserPermissionToLoadFile(pdsPanel, isForDiff)) {
						loadDemFile(srcFile, isLoadRaw, isForDiff);
						StringBuilder sb = new StringBuilder();
						sb.append("LoadPropertyFilesAction: [drop-load]");
						sb.append(isLoadRaw ? " [raw-load]" : " [DEM-load]");
						if (isForDiff)
							sb.append(" [for-diff]");
						sb.append(" file=\"" + srcFile + "\"");
						System.out.println(sb.toString());

						System.out.println(finalPds.getCurrentStateText());						
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		// This reads the radio items created in initializeMenuBar and the selector of pdsPanel, so
		// it must run after both exist.
		updateImageSelectionButtons();
		add(pdsPanel, BorderLayout.CENTER);
		displayRefreshTimer = new Timer(DISPLAY_REFRESH_DELAY, new ActionListener() {
			@Override
			/**
			 * This is the main refresher for both this frame's pdsPanel's graphical and text data
			 * */
			public void actionPerformed(ActionEvent arg0) {
				pdsPanel.ctrlStateUpdate();
				pdsPanel.imageUpdate();					
			}			
		});
		// The timer repeats every DISPLAY_REFRESH_DELAY ms and merges ticks that back up into one.
		// A zero initial delay makes the first refresh immediate. The timer is not started here;
		// only long-running actions start it.
		displayRefreshTimer.setRepeats(true);
		displayRefreshTimer.setCoalesce(true);
		displayRefreshTimer.setInitialDelay(0);
		setTitle(getTitleText());
        setMinimumSize(new Dimension(600, 300));
        setPreferredSize(new Dimension(600, 500));
		
	    // add our window listener
		addWindowListener(this);
	}
	
	/**
	 * Starts the JPDEM window on the event thread with an empty state.
	 */
	public static void main(String[] args) {
		javax.swing.SwingUtilities.invokeLater(() -> {
			JPdemFrame frame = new JPdemFrame(new PdemStateProcessor());
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.pack();
			frame.setVisible(true);
		});
	}

	/**
	 * Diff loads append to getTitle(), not to this value.
	 */
	public String getTitleText() {
		return BASE_TITLE;
	}
	
	/**
	 * This only builds the menus. Whether items are enabled is decided each time a menu opens, in
	 * the menu listeners.
	 */
	private void initializeMenuBar()
	{
		JMenuBar menuBar = new JMenuBar();
		
		// file menu items
		mnuFile = new JMenu("File");
		mnuFile.setMnemonic(KeyEvent.VK_F);
		mnuFile.addMenuListener(new FileMenuListener());
		menuBar.add(mnuFile);
		
		JMenuItem miAbout = new JMenuItem("About JPDEM");
		final JFrame mainFrameRef = this;
		miAbout.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				JOptionPane.showMessageDialog(mainFrameRef, getAboutBoxTextHtml(), "About JPDEM", JOptionPane.INFORMATION_MESSAGE);
			}
		});
		mnuFile.add(miAbout);
		mnuFile.addSeparator();
		mnuFileLoad = new JMenu("Load Map File Data");
		// The last two arguments are loadRaw and forDiff.
		miLoadFile =
			new JMenuItem(new LoadDemFilesAction("Load as DEM File", this,
					false, false));
		miLoadFile.setToolTipText(
				  "<html>Loads a file containing floating-point elevation data and sets its computational domain.<br>"
				+ "The top and bottom rows and left- and right-most columns are set to border cells, and their elevation<br>"
				+ "is reduced to the map's zmin, minus 1.<br>"
				+ "A DEM file successfully loaded by this function is immediately ready for flat-processing or flow accumulation.</html>"
				);
		mnuFileLoad.add(miLoadFile);
		miLoadRawFile =
			new JMenuItem(new LoadDemFilesAction("Load as Raw Map File", this,
					true, false));
		miLoadRawFile.setToolTipText(
				  "<html>Loads a file containing floating-point elevation data but DOES NOT set its computational domain.<br>"
				+ "Use this function to load a map without modifying its borders, or as the first step in setting up a DEM grid<br>"
				+ "with an arbitrarily-shaped border (by loading a Border Mask file next).<br>"
				+ "A DEM file successfully loaded by this function cannot be flat-processed until its computational domain is set,<br>"
				+ "either by loading a border mask, or by reloading the map file using the non-raw Load as DEM File menu function.</html>"
				);
		mnuFileLoad.add(miLoadRawFile);		
		miLoadDmMaskFile = new JMenuItem(new LoadDmMaskFileAction("Load Border Mask", this));
		miLoadDmMaskFile.setToolTipText(
 				  "<html>Allows an arbitrarily-shaped border mask to be applied a previously raw-data-loaded map file.<br>"
 				+ "The Border Mask must be a valid .asc file with the same column and row dimensions as the current map file,<br>"
 				+ "and contain only the integer values 1 and 0.  Border cells are 0, Interior cells are 1.<br>"
 				+ "Loading a border mask sets the computational domain, so the current map file cannot contain NODATA_VALUE cells.<br>"
 				+ "The elevation of any cells identified by the mask as border cells is reduced to the map's zmin, minus 1.</html>"
				);
		mnuFileLoad.add(miLoadDmMaskFile);
		mnuFile.add(mnuFileLoad);
		mnuFileLoadDiff = new JMenu("Load Map Data for DIFF");
		miLoadDiffDemFile =
			new JMenuItem(new LoadDemFilesAction("Load as DEM File", this,
					false, true));
		mnuFileLoadDiff.add(miLoadDiffDemFile);
		miLoadDiffRawFile =
			new JMenuItem(new LoadDemFilesAction("Load as Raw Map File", this,
					true, true));
		mnuFileLoadDiff.add(miLoadDiffRawFile);
		mnuFile.add(mnuFileLoadDiff);
		mnuFile.addSeparator();
		miLoadStreamFile =
			new JMenuItem(new LoadStreamFilesAction("Load Stream File Data",
					this));
		mnuFile.add(miLoadStreamFile);
		miClearStreamData =
			new JMenuItem(new ClearStreamDataAction("Clear Stream File Data",
					this));
		mnuFile.add(miClearStreamData);
		mnuFile.addSeparator();
		miSaveVelmaFiles = new JMenuItem(new SaveVelmaFilesAction("Save Velma Simulator Fileset", this));
		mnuFile.add(miSaveVelmaFiles);
		mnuFile.addSeparator();		
		mnuFileSaveDemData = new JMenu("Save DEM Data As");
		
		miSaveDemArray = new JMenuItem(new SaveGridDataAction("Data Array", this, GridSourceType.DEM, GridSaveType.ARRAY));
		mnuFileSaveDemData.add(miSaveDemArray);
		miSaveDemGrid = new JMenuItem(new SaveGridDataAction("ASCII Grid", this, GridSourceType.DEM, GridSaveType.GRID));
		mnuFileSaveDemData.add(miSaveDemGrid);
		miSaveDelineatedDemGrid = new JMenuItem(new SaveGridDataAction("Delineated ASCII Grid", this, GridSourceType.DEM, GridSaveType.DELINEATED_GRID));
		mnuFileSaveDemData.add(miSaveDelineatedDemGrid);
		mnuFile.add(mnuFileSaveDemData);
		
		mnuFileSaveFdirData = new JMenu("Save Flow Direction Data As");
		miSaveFdirGrid = new JMenuItem(new SaveGridDataAction("ASCII Grid", this, GridSourceType.FDIR, GridSaveType.FDIR));
		mnuFileSaveFdirData.add(miSaveFdirGrid);
		miSaveDelineatedFdirGrid = new JMenuItem(new SaveGridDataAction("Delineated ASCII Grid", this, GridSourceType.FDIR, GridSaveType.DELINEATED_FDIR));
		mnuFileSaveFdirData.add(miSaveDelineatedFdirGrid);
		mnuFile.add(mnuFileSaveFdirData);
		
		mnuFileSaveFaccData = new JMenu("Save Flow Accumulation Data As");
		miSaveFaccArray = new JMenuItem(new SaveGridDataAction("Data Array", this, GridSourceType.FACC, GridSaveType.ARRAY));
		mnuFileSaveFaccData.add(miSaveFaccArray);
		miSaveFaccGrid = new JMenuItem(new SaveGridDataAction("ASCII Grid", this, GridSourceType.FACC, GridSaveType.GRID));
		mnuFileSaveFaccData.add(miSaveFaccGrid);
		miSaveDelineatedFaccGrid = new JMenuItem(new SaveGridDataAction("Delineated ASCII Grid", this, GridSourceType.FACC, GridSaveType.DELINEATED_GRID));
		mnuFileSaveFaccData.add(miSaveDelineatedFaccGrid);
		miSaveDelineatedThresholdFaccGrid = new JMenuItem(new SaveThresholdGridAction("Delineated Threshold ASCII Grid", this));
		mnuFileSaveFaccData.add(miSaveDelineatedThresholdFaccGrid);
		mnuFile.add(mnuFileSaveFaccData);
		
		mnuFileSaveHighlightedData = new JMenu("Save Highlighted Cells As");
		miSaveHighlightedCellsGrid = new JMenuItem(new SaveHighlightedCellsGridAction("ASCII Grid", this));
		mnuFileSaveHighlightedData.add(miSaveHighlightedCellsGrid);
		mnuFile.add(mnuFileSaveHighlightedData);
		
		mnuFileSaveImages = new JMenu("Save Current Image As");
		miSaveImageGif = new JMenuItem(new SaveCurrentImageAction("GIF", this, "gif"));
		mnuFileSaveImages.add(miSaveImageGif);
		miSaveImageJpg = new JMenuItem(new SaveCurrentImageAction("JPG", this, "jpg"));
		mnuFileSaveImages.add(miSaveImageJpg);
		miSaveImagePng = new JMenuItem(new SaveCurrentImageAction("PNG", this, "png"));
		mnuFileSaveImages.add(miSaveImagePng);
		mnuFile.add(mnuFileSaveImages);

		mnuFile.addSeparator();
		miSaveStateSnapshot = new JMenuItem(new SaveStateSnapshotAction("Save JPDEM State", this));
		mnuFile.add(miSaveStateSnapshot);
		
		// tools menu items
	    mnuTools = new JMenu("Tools");
	    mnuTools.setMnemonic(KeyEvent.VK_T);
	    mnuTools.addMenuListener(new ToolsMenuListener());
	    menuBar.add(mnuTools);
	    
	    miStreamAdjustDem = new JMenuItem(new StreamAdjustDemAction("Adjust DEM via Binary Stream Guide Data", this));
	    mnuTools.add(miStreamAdjustDem);
	    miSeqStreamAdjustDem = new JMenuItem(new SequentialStreamAdjustDemAction("Adjust DEM via Seqeuential Stream Guide Data", this));
	    mnuTools.add(miSeqStreamAdjustDem);
	    mnuTools.addSeparator(); // add extra space above new items
	    
	    miFlowTestDem = new JMenuItem(new FlowTestAction("Flow-Test the Current DEM", this));
	    mnuTools.add(miFlowTestDem);
	    mnuTools.addSeparator(); // add extra space above new items
	    
	    // add process DEM items
	    IFlowAccumulator stdFlow = FlowAccumulatorFactory.create(FlowMode.STD);
	    IFlowAccumulator altFlow = FlowAccumulatorFactory.create(FlowMode.ALT);

	    IFlatProcessor stdProcessor = FlatProcessorFactory.create(FlatMode.STD);
	    miProcessDem = new JMenuItem(new ProcessDemAction("Flat-Process DEM Data (Standard)", this, stdProcessor, stdFlow));
	    miProcessDem.setToolTipText(stdProcessor.getHtmlDescription());
	    mnuTools.add(miProcessDem);
	    
	    IFlatProcessor altFlat = FlatProcessorFactory.create(FlatMode.ALT);
	    miProcessDemAlternate = new JMenuItem(new ProcessDemAction("Flat-Process DEM Data (Alternate)", this, altFlat, altFlow));
	    miProcessDemAlternate.setToolTipText(altFlat.getHtmlDescription());
	    mnuTools.add(miProcessDemAlternate);
	    
	    IFlatProcessor expFlat = FlatProcessorFactory.create(FlatMode.EXP);
	    miProcessDemExperimental = new JMenuItem(new ProcessDemAction("Flat-Process DEM Data (Experimental)", this, expFlat, altFlow));
	    miProcessDemExperimental.setToolTipText(expFlat.getHtmlDescription());
	    mnuTools.add(miProcessDemExperimental);
	    
	    IFlatProcessor eexFlat = FlatProcessorFactory.create(FlatMode.EEX);
	    miProcessDemEnhanced = new JMenuItem(new ProcessDemAction("Flat-Process DEM Data (Enhanced Experimental)", this, eexFlat, altFlow));
	    miProcessDemEnhanced.setToolTipText(eexFlat.getHtmlDescription());
	    mnuTools.add(miProcessDemEnhanced);

	    IFlatProcessor eexDivFlat = FlatProcessorFactory.create(FlatMode.EEX_DIV);
	    miProcessDemEnhancedDiv = new JMenuItem(new ProcessDemAction("Flat-Process DEM Data (Enhanced/DIV Experimental)", this, eexDivFlat, altFlow));
	    miProcessDemEnhancedDiv.setToolTipText(eexDivFlat.getHtmlDescription());
	    mnuTools.add(miProcessDemEnhancedDiv);
	    
	    mnuTools.addSeparator(); // add extra space above new items
	    
	    miFlowDemStandard = new JMenuItem(new FlowDemAction("Determine DEM Flow Data (Standard)", stdFlow));
	    miFlowDemStandard.setToolTipText(stdFlow.getHtmlDescription());
	    mnuTools.add(miFlowDemStandard);
	    
	    // This item uses the ALT accumulator.
	    miFlowDemExperimental = new JMenuItem(new FlowDemAction("Determine DEM Flow Data (Alternate)", altFlow));
	    miFlowDemExperimental.setToolTipText(altFlow.getHtmlDescription());
	    mnuTools.add(miFlowDemExperimental);
	    
	    mnuTools.addSeparator(); // add extra space above new items
	    
	    // add DEM delineation methods
	    IDelineator stdDelineator = new DelineatorEngineOriginal();
	    miStdDelineateDem = new JMenuItem(new DelineateDemAction("Delineate DEM Data (Standard)", stdDelineator));
	    miStdDelineateDem.setToolTipText(stdDelineator.getHtmlDescription());
	    mnuTools.add(miStdDelineateDem);
	    
	    IDelineator altDelineator = new DelineatorEngine();
	    miAltDelineateDem = new JMenuItem(new DelineateDemAction("Delineate DEM Data (Alternate)", altDelineator));
	    miAltDelineateDem.setToolTipText(altDelineator.getHtmlDescription());
	    mnuTools.add(miAltDelineateDem);
	    
	    IDelineator expDelineator = new DelineatorEngineExperimental();
	    miExpDelineateDem = new JMenuItem(new DelineateDemAction("Delineate DEM Data (Experimental)", expDelineator));
	    miExpDelineateDem.setToolTipText(expDelineator.getHtmlDescription());
	    mnuTools.add(miExpDelineateDem);
	    
	    mnuTools.addSeparator(); // add extra space above new items
	    
	    miReachMap = new JMenuItem(new ReachMapAction("Create Reach Map"));
	    mnuTools.add(miReachMap);
	    mnuTools.addSeparator(); // add extra space above new items
	    
	    miOutletsAdd = new JMenuItem(new AddOutletAction("Add Current Outlet to Outlets Set"));
	    mnuTools.add(miOutletsAdd);
	    miOutletsAddMulti = new JMenuItem(new AddMultipleOutletsAction("Add Multiple Outlets to Outlets Set", this));
	    mnuTools.add(miOutletsAddMulti);
	    miSubDelineator = new JMenuItem(new FindSubDelineations("Auto-Add Multiple Outlets to Outlets Set", this));
	    miSubDelineator.setToolTipText(FindSubDelineations.HTML_TOOL_TIP_DESCRIPTION_TEXT);
	    mnuTools.add(miSubDelineator);
	    miOutletsClear = new JMenuItem(new ClearOutletAction("Clear Outlets Set"));
	    mnuTools.add(miOutletsClear);
	    miOutletsDelineate = new JMenuItem(new GenerateDelineationSetAction("Generate Delineation Set", this));
	    mnuTools.add(miOutletsDelineate);
	    miOutletsView = new JMenuItem(new ViewDelineationSetAction("View Delineation Set Areas", this));
	    mnuTools.add(miOutletsView);
	   
	    // view menu items
	    mnuView = new JMenu("View");
	    mnuView.setMnemonic(KeyEvent.VK_V);
	    mnuView.addMenuListener(new ViewMenuListener());
	    menuBar.add(mnuView);
	    
	    miImageStandard = new JRadioButtonMenuItem(new SetImageSelector("Standard Image Rendering", ImageCreator.Standard));
	    miImageStandard.setToolTipText(ImageCreator.Standard.getHtmlToolTipText());
	    mnuView.add(miImageStandard);
	    miImageContour = new JRadioButtonMenuItem(new SetImageSelector("Countour Image Rendering", ImageCreator.Contour));
	    miImageContour.setToolTipText(ImageCreator.Contour.getHtmlToolTipText());
	    mnuView.add(miImageContour);
	    miImageHSB = new JRadioButtonMenuItem(new SetImageSelector("Simple HSB Image Rendering", ImageCreator.SimpleHSB));
	    miImageHSB.setToolTipText(ImageCreator.SimpleHSB.getHtmlToolTipText());
	    mnuView.add(miImageHSB);
	    miImageDiff = new JRadioButtonMenuItem(new SetImageSelector("DEM Difference Image Rendering", ImageCreator.Difference));
	    miImageDiff.setToolTipText(ImageCreator.Difference.getHtmlToolTipText());
	    mnuView.add(miImageDiff);
	    miImageFiveColor = new JRadioButtonMenuItem(new SetImageSelector("Five-Color Mapping Image Rendering", ImageCreator.FiveColorMap));
	    miImageFiveColor.setToolTipText(ImageCreator.FiveColorMap.getHtmlToolTipText());
	    mnuView.add(miImageFiveColor);
	    
	    // The group keeps exactly one rendering checked. updateImageSelectionButtons pushes the
	    // panel's choice into it.
	    imageSelectionGroup = new ButtonGroup();
	    imageSelectionGroup.add(miImageStandard);
	    imageSelectionGroup.add(miImageContour);
	    imageSelectionGroup.add(miImageHSB);
	    imageSelectionGroup.add(miImageDiff);
	    imageSelectionGroup.add(miImageFiveColor);
	    mnuView.addSeparator();
	    // The checkbox state is pushed to the processor on click. Loads reset it from
	    // highlightDmCells().
	    miToggleDmCellsOverlay = new JCheckBoxMenuItem("Show Border Cells Overlay");
	    miToggleDmCellsOverlay.addActionListener(new ToggleDmCellsOverlayActionListener());
	    mnuView.add(miToggleDmCellsOverlay);
	    // This checkbox is set automatically whenever SetAsciiGrid receives a grid.
	    miToggleOverlayImage = new JCheckBoxMenuItem("Show Stream Data Overlay");
	    miToggleOverlayImage.addActionListener(new ToggleOverlayActionListener());
	    mnuView.add(miToggleOverlayImage);
	    mnuView.addSeparator();
	    mnuHighlightCells = new JMenu("Highlight Specific Cells in Image");
	    miSetHighlightCellsByIndex = new JMenuItem(new HighlightCellsAction("Specify Cells By Index", this, HighlightCellsOption.SetByIndex));
	    mnuHighlightCells.add(miSetHighlightCellsByIndex);
	    miSetHighlightCellsByValue = new JMenuItem(new HighlightCellsAction("Specify Cells By Value Range", this, HighlightCellsOption.SetByValue));
	    mnuHighlightCells.add(miSetHighlightCellsByValue);
	    miClearHighlightCells = new JMenuItem(new HighlightCellsAction("Clear All Highlighted Cells", this, HighlightCellsOption.ClearAll));
	    mnuHighlightCells.add(miClearHighlightCells);
	    mnuView.add(mnuHighlightCells);
	    
	    // and add our complete menu
	    setJMenuBar(menuBar);
	}

	/**
	 * The text is HTML so the dialog renders the heading and the superscripts. The version comes
	 * from VelmaVersionInformation.
	 */
	private String getAboutBoxTextHtml() {
		String htmlText = "<html>"
				+ "<h1>PDEM " + VelmaVersionInformation.getFullDigits() + "</h1>"
				+ "Avery Sample<sup>1,2</sup>," + " Jordan Example<sup>1,4</sup>, " +
				" Casey Placeholder<sup>3</sup>," + " Riley Demo<sup>1</sup>"
				+ "<p>"
				+ "<sup>1</sup><i>School of Civil and Environmental Engineering, "
				+ "Georgia Institute of Technology</i><br>"
				+ "<sup>2</sup><i>School of Earth and Atmospheric Sciences, Georgia Institute of Technology</i><br>"
                + "<sup>3</sup><i>Western Ecology Division, Environmental Protection Agency</i><br>"
                + "<br><br>" // move to new line and leave a bit of space
				+ "<p>"
		        + "This is the US EPA NHEERL-WED implementation of the PDEM algorithm(s).<br>"
		        + "It is currently experimental, and under active development.<br>"
		        + "Developers:<br>"
		        + VelmaVersionInformation.getImplementorsText()
		        + "</html>";
		return htmlText;
	}
	
	/**
	 * This copies the panel's current selector onto the radio items. The ButtonGroup tracks only
	 * clicks, so it must be called after any selector change made in code.
	 */
	private void updateImageSelectionButtons() {
		miImageStandard.setSelected(
				pdsPanel.getImageSelector() == ImageCreator.Standard);
		miImageContour.setSelected(
				pdsPanel.getImageSelector() == ImageCreator.Contour);
		miImageHSB.setSelected(
				pdsPanel.getImageSelector() == ImageCreator.SimpleHSB);
		miImageDiff.setSelected(
				pdsPanel.getImageSelector() == ImageCreator.Difference);
		miImageFiveColor.setSelected(
				pdsPanel.getImageSelector() == ImageCreator.FiveColorMap);		
	}
	
	/**
	 * Add items need loaded data, while clear, generate and view also need a non-empty outlets
	 * cache. A null processor is tolerated here, unlike in the menu listeners.
	 */
	private void updateOutletsMenuItemsState()
	{
		boolean isAllowedActive = (this.pds != null) && this.pds.hasData();
		boolean hasOutlets = isAllowedActive && (this.pds.getOutletsCacheSize() > 0);
		miOutletsAdd.setEnabled(isAllowedActive);
		miOutletsAddMulti.setEnabled(isAllowedActive);
		miOutletsClear.setEnabled(hasOutlets);
		miOutletsDelineate.setEnabled(hasOutlets);
		miOutletsView.setEnabled(hasOutlets);
	}
	
	/**
	 * A null directory, such as the parent of a bare file name, is ignored so the last known
	 * directory is kept.
	 */
	private void setLastDirectoryAccessed(File directory)
	{
		if (directory != null)
			this.lastDirectoryAccessed = new File(directory.getPath());
	}
	
	/**
	 * This replaces any earlier properties. A missing or unreadable file leaves them empty and
	 * lastDirectoryAccessed null, so choosers open at their default folder.
	 */
	private void loadDefaultProperties() {
		if (this.appProps == null)
			this.appProps = new Properties();
		this.appProps.clear();
		appPropsFileLocation = new File(System.getProperty("user.home"), APP_DEFAULTS_FILENAME);
		if (appPropsFileLocation.exists()) {
			try (FileInputStream propsStream = new FileInputStream(appPropsFileLocation)) {
				this.appProps.load(propsStream);
			} catch (FileNotFoundException e) {
				// file not found -- move on
			} catch (IOException e) {
				// error on file -- move on
			}
		}			
		this.lastDirectoryAccessed = null;
		if (this.appProps.containsKey("lastDirectoryAccessed"))
			setLastDirectoryAccessed(new File(this.appProps.getProperty("lastDirectoryAccessed")));
	}
	
	/**
	 * Properties are written only once a directory has been recorded. Write failures are ignored,
	 * and the whole file is rewritten under its header.
	 */
	private void saveDefaultProperties() {
		if ((this.appProps != null) && (this.lastDirectoryAccessed != null)) {
			this.appProps.setProperty("lastDirectoryAccessed", this.lastDirectoryAccessed.getPath());
			try {
				// The location is rebuilt in user.home if loading never set it.
				if (this.appPropsFileLocation == null)
					this.appPropsFileLocation = new File(System.getProperty("user.home"), APP_DEFAULTS_FILENAME);
				String commentHeader = "JPDEM Default Properties";
				PrintWriter propsWriter = new PrintWriter(this.appPropsFileLocation);
				this.appProps.store(propsWriter, commentHeader);
				propsWriter.close();
			} catch (FileNotFoundException e) {
				// cannot store the file -- move on
			} catch (IOException e) {
				// error on file -- move on
			}
		}
	}
	
	/**
	 * The file and the grid are always replaced together. The overlay checkbox and the panel's
	 * overlay follow whether a grid is present.
	 */
	private void SetAsciiGrid(File ascGridFile, AscGrid ascGrid)
	{
		this.ascGridFile = ascGridFile;
		this.ascGrid = ascGrid;
		this.miToggleOverlayImage.setSelected(this.ascGrid != null);
		this.pdsPanel.setAsciiGridOverlay(this.ascGrid);
	}
	
	/**
	 * This listener controls interaction with the <code>File</code>
	 * menu items of the <code>JMenuBar</code>.
	 * <p>
	 * During selection of the menu, the specific menu items'
	 * interaction states are updated based on the state of the
	 * JPDEM data.
	 */
	private class FileMenuListener implements MenuListener
	{
		/**
		 * Items are re-enabled each time the menu opens. Everything here needs loaded data and no
		 * running worker. The primary load items are not touched, so they stay enabled.
		 */
		public void menuSelected(MenuEvent event)
		{
			// test if we are allowed to load files
			boolean isOkEnabled = (JPdemFrame.this.pds.hasData()
					&& JPdemFrame.this.pds.isProcessingDem() == false);
			miLoadDiffDemFile.setEnabled(isOkEnabled);
			miLoadDiffRawFile.setEnabled(isOkEnabled);
			// The border mask is offered only while no computation domain is set, which is the
			// case after a raw load.
			miLoadDmMaskFile.setEnabled(isOkEnabled
					&& (JPdemFrame.this.pds.isComputationDomainSet() == false));
			miLoadStreamFile.setEnabled(isOkEnabled);
			miClearStreamData.setEnabled(isOkEnabled
					&& (JPdemFrame.this.ascGrid != null)
					&& JPdemFrame.this.ascGrid.hasData());
			miSaveVelmaFiles.setEnabled(isOkEnabled);
			mnuFileLoadDiff.setEnabled(isOkEnabled);
			mnuFileSaveDemData.setEnabled(isOkEnabled);
			mnuFileSaveFdirData.setEnabled(isOkEnabled);
			mnuFileSaveFaccData.setEnabled(isOkEnabled);
			// Saving highlighted cells needs at least one highlighted cell.
			mnuFileSaveHighlightedData.setEnabled(isOkEnabled
					&& (JPdemFrame.this.pds.getHighlightCellIndices().size() > 0));
			mnuFileSaveImages.setEnabled(isOkEnabled);
		}
	
		public void menuDeselected(MenuEvent event)
		{ /* do nothing */ }
	
		public void menuCanceled(MenuEvent event)
		{ /* do nothing */ }
	}

	private class ToolsMenuListener implements MenuListener {
		public void menuSelected(MenuEvent event) {
			// Stream adjustments additionally need a loaded stream grid that holds data.
			boolean isOkEnabled = JPdemFrame.this.pds.hasData() && JPdemFrame.this.pds.isProcessingDem() == false;
			
			miStreamAdjustDem.setEnabled(isOkEnabled
					&& (JPdemFrame.this.ascGrid != null)
					&& JPdemFrame.this.ascGrid.hasData());
			miSeqStreamAdjustDem.setEnabled(isOkEnabled
					&& (JPdemFrame.this.ascGrid != null)
					&& JPdemFrame.this.ascGrid.hasData());
			miFlowTestDem.setEnabled(isOkEnabled);
			miProcessDem.setEnabled(isOkEnabled);
			miProcessDemAlternate.setEnabled(isOkEnabled);
			miProcessDemExperimental.setEnabled(isOkEnabled);
			miProcessDemEnhanced.setEnabled(isOkEnabled);
			miProcessDemEnhancedDiv.setEnabled(isOkEnabled);
			miFlowDemStandard.setEnabled(isOkEnabled);
			miFlowDemExperimental.setEnabled(isOkEnabled);
			miStdDelineateDem.setEnabled(isOkEnabled);
			miAltDelineateDem.setEnabled(isOkEnabled);
			miExpDelineateDem.setEnabled(isOkEnabled);
			miReachMap.setEnabled(isOkEnabled);
			// The outlet items follow their own rules and do not check the busy flag.
			updateOutletsMenuItemsState();
			miSubDelineator.setEnabled(isOkEnabled);
            }

		public void menuDeselected(MenuEvent event) { /* do nothing */ }
		
		public void menuCanceled(MenuEvent event) { /* do nothing */ }
	}
	
	private class ViewMenuListener implements MenuListener {
		public void menuSelected(MenuEvent event) {
			// The border overlay toggle needs a set computation domain. None of the View items
			// depend on the busy flag.
			miToggleDmCellsOverlay.setEnabled(JPdemFrame.this.pds.hasData()
					&& JPdemFrame.this.pds.isComputationDomainSet());
			miToggleOverlayImage.setEnabled(
					(JPdemFrame.this.ascGrid != null)
					&& JPdemFrame.this.ascGrid.hasData());
			mnuHighlightCells.setEnabled(JPdemFrame.this.pds.hasData());
			miSetHighlightCellsByIndex.setEnabled(JPdemFrame.this.pds.hasData());
			miSetHighlightCellsByValue.setEnabled(JPdemFrame.this.pds.hasData());
			miClearHighlightCells.setEnabled(JPdemFrame.this.pds.hasData() &&
					(JPdemFrame.this.pds.getHighlightCellIndices().size() > 0));
		}

		public void menuCanceled(MenuEvent event) { /* do nothing */ }

		public void menuDeselected(MenuEvent event) { /* do nothing */ }
	
	}
	
	/**
	 * This listener toggles the display of the border and computational domain
	 * cells.
	 */	
	private class ToggleDmCellsOverlayActionListener implements ActionListener {
			@Override
			public void actionPerformed(ActionEvent e) {
				JPdemFrame.this.pds.enableDmCellsOverlay(
						JPdemFrame.this.miToggleDmCellsOverlay.isSelected());
				JPdemFrame.this.pdsPanel.imageUpdate();
			}
		}
	
	/**
	 * This listener toggles the display of a currently-loaded stream
	 * data overlay image.
	 */	
	private class ToggleOverlayActionListener implements ActionListener {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The overlay is shown only when a grid with data is loaded and the box is
				// checked. Otherwise null removes it.
				boolean showGrid = (JPdemFrame.this.ascGrid != null)
							&& JPdemFrame.this.ascGrid.hasData()
							&& JPdemFrame.this.miToggleOverlayImage.isSelected();
				JPdemFrame.this.pdsPanel.setAsciiGridOverlay(showGrid ? JPdemFrame.this.ascGrid : null);
			}
		}
	
	/**
	 * This is a refinement of the JFileChooser that suppresses lnk file
	 * handling.
	 * <p>
	 * This is also used to enforce that any selected existing file to load
	 * actually exists.
	 */
	class LoadFileChooser extends JFileChooserWithLnkSupression
	{
		/**
		 * This creates the <code>JFileChooser</code> for loading
		 * files.
		 * 
		 * @param titleText for the dialog box.
		 * @param currentDirectory to base off of.
		 */
		public LoadFileChooser(String titleText, File currentDirectory)
		{
			// The starting folder is lastDirectoryAccessed when one is known.
			setDialogType(JFileChooser.OPEN_DIALOG);
			setMultiSelectionEnabled(false);
			setFileSelectionMode(JFileChooser.FILES_ONLY);
			if (JPdemFrame.this.lastDirectoryAccessed != null)
				setCurrentDirectory(JPdemFrame.this.lastDirectoryAccessed);
			if (titleText != null)
				setDialogTitle(titleText);
			setApproveButtonText("Load File");
		}
		
		public void approveSelection()
		{
			File f = getSelectedFile();
			// For open dialogs, a typed name that does not exist keeps the chooser open with a
			// message. Other dialog types approve without checking.
			if (f.exists() || (getDialogType() != JFileChooser.OPEN_DIALOG))
				super.approveSelection();
			else
				JOptionPane.showMessageDialog(this,
						"The specified file does not exist.",
						"No File Found", JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	/**
	 * This is a refinement of the JFileChooser that suppresses lnk file
	 * handling.
	 * <p>
	 * This is also used to enforce that any selected existing folder to load
	 * actually exists.
	 */
	class LoadFolderChooser extends JFileChooserWithLnkSupression
	{
		/**
		 * This creates the <code>JFileChooser</code> for loading
		 * folders.
		 * 
		 * @param titleText for the dialog box.
		 * @param currentDirectory to base off of.
		 */
		public LoadFolderChooser(String titleText, File currentDirectory)
		{
			setDialogType(JFileChooser.OPEN_DIALOG);
			setMultiSelectionEnabled(false);
			setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (JPdemFrame.this.lastDirectoryAccessed != null)
				setCurrentDirectory(JPdemFrame.this.lastDirectoryAccessed);
			if (titleText != null)
				setDialogTitle(titleText);
			setApproveButtonText("Select Folder");
		}
		
		public void approveSelection()
		{
			File f = getSelectedFile();
			if (f.exists() || (getDialogType() != JFileChooser.OPEN_DIALOG))
				super.approveSelection();
			else
				JOptionPane.showMessageDialog(this,
						"The specified Directory does not exist.",
						"Directory Not Found", JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	/**
	 * This is a refinement of the JFileChooser that suppresses lnk file
	 * handling.
	 * <p>
	 * This is also used to enforce User Request before overwriting an
	 * already-existing file to be saved.
	 */
	class SaveFileChooser extends JFileChooserWithLnkSupression
	{
		/**
		 * This creates the <code>JFileChooser</code> for saving
		 * files.
		 * 
		 * @param titleText for the dialog box.
		 * @param currentDirectory to base off of.
		 */
		public SaveFileChooser(String titleText, File currentDirectory)
		{
			setDialogType(JFileChooser.SAVE_DIALOG);
			setMultiSelectionEnabled(false);
			setFileSelectionMode(JFileChooser.FILES_ONLY);
			if (JPdemFrame.this.lastDirectoryAccessed != null)
				setCurrentDirectory(JPdemFrame.this.lastDirectoryAccessed);
			if (titleText != null)
				setDialogTitle(titleText);
			setApproveButtonText("Save File");
		}
		
		public void approveSelection()
		{
			File f = getSelectedFile();
			// YES approves the overwrite, and CANCEL closes the whole chooser. NO, or closing the
			// prompt, returns to the chooser so another name can be picked.
			if (f.exists() && (getDialogType() == JFileChooser.SAVE_DIALOG))
			{
				int result = JOptionPane.showConfirmDialog(this,
						"The file already exists.\nReplace it?",
						"Existing File", JOptionPane.YES_NO_CANCEL_OPTION);
				if (result == JOptionPane.YES_OPTION)
					super.approveSelection();
				else if (result == JOptionPane.CANCEL_OPTION)
					super.cancelSelection();
			}
			else
				super.approveSelection();
		}
	}
	
	/**
	 * This is the File Loader class, which allows the main JPDEM Frame
	 * to load in or diff DEM files.
	 */
	class LoadDemFilesAction extends AbstractAction
	{
		private Component parent;
		private boolean isForDiff, isLoadRaw;
		public LoadDemFilesAction(String title, Component parent, boolean loadRaw, boolean forDiff)
		{
			super(title);
			this.parent = parent;
			this.isLoadRaw = loadRaw; 
			this.isForDiff = forDiff; 
		}
		
		public void actionPerformed(ActionEvent e)
		{
			// Permission is asked before the chooser opens, so declining skips file selection
			// entirely.
			if (!getUserPermissionToLoadFile(parent, isForDiff))
				return;
			
	    	String chooserTitle = "Select " + (isLoadRaw ? "Raw" : "DEM") + " File to Load";
	    	if (isForDiff)
	    		chooserTitle += " for DIFF";
			JFileChooser fc = new LoadFileChooser(chooserTitle,
					JPdemFrame.this.lastDirectoryAccessed);
			FileNameExtensionFilter extFilter = new FileNameExtensionFilter(
					"Ascii and Text data files", "asc", "txt");
			fc.addChoosableFileFilter(extFilter);
			// The filter is both added and selected, so .asc and .txt files show first. The user
			// can still switch to all files.
			fc.setFileFilter(extFilter);
            int returnVal = fc.showOpenDialog(parent);
            if (returnVal == JFileChooser.APPROVE_OPTION)
            {
            	File srcFile = fc.getSelectedFile();
            	loadDemFile(srcFile, isLoadRaw, isForDiff);
            	StringBuilder sb = new StringBuilder();
            	sb.append("LoadPropertyFilesAction: [menu-load]");
        		sb.append(isLoadRaw ? " [raw-load]" : " [DEM-load]");
        		if (isForDiff)
        			sb.append(" [for-diff]");
        		sb.append(" file=\"" + srcFile + "\"");
        		System.out.println(sb.toString());
        		System.out.println(JPdemFrame.this.pds.getCurrentStateText());
            }
		}
	}
	
	/**
	 * This returns true without a prompt when nothing is loaded. Otherwise only OK allows the
	 * load, and closing the dialog counts as a cancel. The diff variant differs only in wording.
	 */
	protected boolean getUserPermissionToLoadFile(Component parent, boolean forDiff) {
		boolean okToLoad = false;
		// process apparent DEM load request only if we don't have any unsaved processor data
		if (this.pds.hasData()) {
			String msg = "<html>Loading new DEM data will result in the loss<br>of any current processed or delineated data<br>that has not yet been saved to file(s).</html>";
			if (forDiff)
				msg = "<html>Loading new DEM data for Diffing will replace<br>any current processed or delineated data that<br>has not yet been saved to file(s).</html>";

			int okOption = JOptionPane.showConfirmDialog
							(parent,
							msg,
							"Possible Work Loss",
							JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.WARNING_MESSAGE);
			okToLoad = okOption == JOptionPane.OK_OPTION;
		} else {
			okToLoad = true;
		}
		return okToLoad;
	}
	
	/**
	 * Order matters here: stream data is cleared, the file is loaded, the status and title are
	 * updated, the directory is remembered, the domain is set unless raw, and the rendering is
	 * chosen before the redraw. A dialog is shown only when failText is set.
	 */
	protected void loadDemFile(File srcFile, boolean isLoadRaw, boolean isForDiff) {
		String failText = null;
		try {
			// clear any prior Stream Data
			SetAsciiGrid(null, null);				
			
			// and now load the File
			if (isForDiff)
				this.pds.loadDiff(srcFile);
			else
				this.pds.load(srcFile);
			// and update our control section status text
			this.pdsPanel.ctrlStateUpdate();
			// update our Window's Title bar to contain the new file name
			File parentFile = srcFile.getParentFile();
			// For /data/basin/dem.asc this gives "basin/dem.asc". A file with no parent gives just
			// "dem.asc".
			String fTitle = (parentFile != null ? parentFile.getName() + "/" : "") + srcFile.getName();
			String fullTitle;
			if (isForDiff) {
				// A diff appends to the current title, for example "JPDEM : basin/dem.asc DIFFed
				// with basin/dem2.asc". Repeated diffs keep appending.
				fullTitle = getTitle() + " DIFFed with " + fTitle;
			} else {
				// A normal load resets the title to the base title plus the file.
				fullTitle = BASE_TITLE + " : " + fTitle;
			}
			this.setTitle(fullTitle);
			// save our File location for future FileChooser calls
			JPdemFrame.this.setLastDirectoryAccessed(srcFile.getParentFile());
			// finally, if requested, set the computation domain based on current DEM dimensions
			if (!isLoadRaw)
				this.pds.doSetComputationDomain();
			// automatically set the correct panel display image
			if (isForDiff)
				this.pdsPanel.setImageSelector(ImageCreator.Difference);
			else if (this.pdsPanel.getImageSelector() == ImageCreator.Difference)
				this.pdsPanel.setImageSelector(ImageCreator.Standard);
			// The radio items are resynced here because the selector was changed in code, not by a
			// click.
			updateImageSelectionButtons();
			miToggleDmCellsOverlay.setSelected(this.pds.highlightDmCells());
			this.pdsPanel.imageUpdate();
		} catch (IllegalStateException ex) {
			// make IllegalStateExceptions into text messages
			failText = Utils.isNullOrEmpty(ex.getMessage())
						? ex.toString()
						: ex.getMessage();
		} catch (Exception ex) {
			// capture the throwable and interpret what went wrong
			failText = "Unexpected Exception: " + ex.toString() + "\n"
					+ "Attempt to load file \"" + srcFile + "\" failed." 
					+ "JPDEM's map data is suspect." + "\n"
					+ "Reloading the file is recommended.";
			// Any other failure may leave partially loaded arrays, so the processor is emptied and
			// the user is told to reload.
			this.pds.setToEmpty();
			ex.printStackTrace();
		} finally {
			if (failText != null) {
				System.err.println(failText);
				String msg = Utils.getHtmlString(failText);
				JOptionPane.showMessageDialog(this,
						msg,
						"Problem Loading File",
						JOptionPane.WARNING_MESSAGE);
			}
		}
	}
	
	/**
	 * This is the Border Mask File Loader class, which allows the JPDEM
	 * Frame to load an arbitrarily-shaped DEM border mask for a loaded DEM grid.
	 */
	class LoadDmMaskFileAction extends AbstractAction
	{
		private Component parent;
		
		public LoadDmMaskFileAction(String title, Component parent)
		{
			super(title);
			this.parent = parent;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			String failText = null;
			File srcFile = null;
			try {
				// before attempting to process DEM, we must have a DEM grid and a clear computation domain
				if (!JPdemFrame.this.pds.hasData()) {
					final String msg = "<html>Cannot apply border mask data without first loading a DEM file.<br>"
							+ "</html>";
					JOptionPane.showMessageDialog(parent,
							msg,
							"Option Unavailable",
							JOptionPane.WARNING_MESSAGE);
					return;
				} else if (JPdemFrame.this.pds.isComputationDomainSet()) {
					final String msg = "<html>Computational Domain and Border are already set for the current DEM grid.<br>"
							+ "Re-load the current DEM grid as a raw data grid before setting its border<br>"
							+ "via a Border Mask data file.</html>";
					JOptionPane.showMessageDialog(parent,
							msg,
							"Option Not Allowed",
							JOptionPane.WARNING_MESSAGE);
					return;
				}
		    	
				String chooserTitle = "Select Border Mask .asc Data File to Load";
		    	JFileChooser fc = new LoadFileChooser(chooserTitle,
						JPdemFrame.this.lastDirectoryAccessed);
		    	FileNameExtensionFilter extFilter = new FileNameExtensionFilter(
						"Ascii and Text data files", "asc", "txt");
		    	fc.addChoosableFileFilter(extFilter);

	            if (fc.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
	            	srcFile = fc.getSelectedFile();
	        		// The mask is applied with a first argument of 0, and the file sets both the
	        		// border and the computation domain.
	        		JPdemFrame.this.pds.doSetComputationDomain(0, srcFile);
	        		
	            }
			} catch (Exception ex) {
				// capture the throwable and interpret what went wrong
				failText = "Unexpected Exception: " + ex.toString() + "\n"
						+ "Attempt to load file \"" + ((srcFile == null)
								? "<null>"
								: srcFile) + "\" failed." + "\n"
						+ "JPDEM's map data is now suspect." + "\n"
						+ "Reloading the primary map file is recommended.";
				// Any failure while applying the mask empties the processor, since its map data
				// may be only partly masked.
				JPdemFrame.this.pds.setToEmpty();
				ex.printStackTrace();
			} finally {
				if (failText != null) {
					System.err.println(failText);
					String msg = Utils.getHtmlString(failText);
					JOptionPane.showMessageDialog(parent,
							msg,
							"Problem Loading File",
							JOptionPane.WARNING_MESSAGE);
				}
				System.out.println("LoadDmMaskFileAction: file=\"" + srcFile + "\"");
				// The overlay checkbox is resynced on every path, including the early returns and
				// failures.
				miToggleDmCellsOverlay.setSelected(JPdemFrame.this.pds.highlightDmCells());
				JPdemFrame.this.pdsPanel.imageUpdate();
			}
		}
	}
	
	/**
	 * This is the Stream Data File Loader class, which allows the JPDEM
	 * Frame to load stream data corresponding to a loaded DEM grid.
	 */
	class LoadStreamFilesAction extends AbstractAction
	{
		private Component parent;
		
		public LoadStreamFilesAction(String title, Component parent)
		{
			super(title);
			this.parent = parent;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			// do nothing if we don't have a data file loaded
			if (!JPdemFrame.this.pds.hasData()) {
				final String msg = "<html>Cannot load stream data without first loading a DEM file.<br>"
						+ "</html>";
				JOptionPane.showMessageDialog(parent,
						msg,
						"Option Unavailable",
						JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			// now do a warning check if we may be reloading a new stream file without viewing and saving first
			if ((JPdemFrame.this.ascGrid != null) &&JPdemFrame.this.ascGrid.hasData()) {
				// reloading an already loaded file -- get confirmation
				String msg = "<html>Loading new stream data will result in the loss of any current stream data.<br>"
								+ "</html>";
				int okOption = JOptionPane.showConfirmDialog
								(parent,
								msg,
								"Possible Work Loss",
								JOptionPane.OK_CANCEL_OPTION,
								JOptionPane.WARNING_MESSAGE);
				if (okOption != JOptionPane.OK_OPTION)
					return; // get outta here
			}
	    	
			String chooserTitle = "Select Stream File to Load";
	    	JFileChooser fc = new LoadFileChooser(chooserTitle,
					JPdemFrame.this.lastDirectoryAccessed);
	    	FileNameExtensionFilter extFilter = new FileNameExtensionFilter(
					"Ascii and Text data files", "asc", "txt");
	    	fc.addChoosableFileFilter(extFilter);

            int returnVal = fc.showOpenDialog(parent);
            if (returnVal == JFileChooser.APPROVE_OPTION)
            {            	
            	File srcFile = fc.getSelectedFile();
            	// now try to load the AscGrid
            	AscGrid newAscGrid = new AscGrid();
            	try {
            		// load the data file
            		newAscGrid.load(srcFile);
            		// A stream grid is accepted only when its meter dimensions match the loaded
            		// DEM.
            		if (!JPdemFrame.this.pds.sameMeterDimensions(newAscGrid)) {
            			final String msg = "<html>Stream file dimensions do not match current DEM dimensions.<br>"
            							 + "Stream file \"" + srcFile.getPath() + "\" not loaded."
            							 + "</html>";
            			JOptionPane.showMessageDialog(parent,
            					msg,
            					"Load File Failed",
            					JOptionPane.ERROR_MESSAGE);
            			newAscGrid = null;
            			return;
            		}
            	} catch (Exception ex) {
            		// catch all exceptions of whatever type
            		newAscGrid = null;
            		ex.printStackTrace();
            	}
            	// This may store a null grid after a load exception, which clears the overlay
            	// checkbox and the panel's overlay.
            	JPdemFrame.this.SetAsciiGrid(srcFile, newAscGrid);
            	System.out.println("LoadStreamFilesAction: file=\"" + fc.getSelectedFile().getPath() + "\"");
            	if (JPdemFrame.this.ascGrid != null)
            		System.out.println(JPdemFrame.this.ascGrid.getCurrentStateText());
            }
		}
	}
	
	/**
	 * This is the Stream Data Clearer class, which allows the JPDEM Frame
	 * to clear any loaded stream data.
	 */
	class ClearStreamDataAction extends AbstractAction
	{
		private Component parent;
		
		public ClearStreamDataAction(String title, Component parent)
		{
			super(title);
			this.parent = parent;
		}
		
		/**
		 * A prompt appears only when stream data is loaded. The clear itself always happens unless
		 * the user cancels.
		 */
		public void actionPerformed(ActionEvent e)
		{
			// ask for confirmation if we have stream data loaded
			if ((JPdemFrame.this.ascGrid != null) && JPdemFrame.this.ascGrid.hasData()) {
				final String msg = "<html>OK to clear current stream data?</html>";
				int okOption = JOptionPane.showConfirmDialog
							(parent,
							msg,
							"Confirm Clear Stream Data",
							JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.WARNING_MESSAGE);
				if (okOption != JOptionPane.OK_OPTION)
					return; // get outta here
			}
			// if user hasn't bailed, clear the stream data
			JPdemFrame.this.SetAsciiGrid(null, null);
		}
	}

	/**
	 * This is the State Snapshot Saver class, which allows users to
	 * grab a text file of the JPDEM tabular data.
	 */
	class SaveStateSnapshotAction extends AbstractAction
	{
		
		private Component parent;
		/**
		 * The snapshot is always written with a csv extension.
		 */
		private final String extText = "csv";
		
		public SaveStateSnapshotAction(String title, Component parent)
		{
			super(title);
			this.parent = parent;
		}
		
		public void actionPerformed(ActionEvent event)
		{
			// file loader
			JFileChooser fc = new SaveFileChooser("Save JPDEM State to File",
					JPdemFrame.this.lastDirectoryAccessed);
			FileNameExtensionFilter extFilter = new FileNameExtensionFilter(extText + " files", extText);
			fc.addChoosableFileFilter(extFilter);
			fc.setFileFilter(extFilter);
            int returnVal = fc.showSaveDialog(parent);
            if (returnVal == JFileChooser.APPROVE_OPTION)
            {            	
            	File targetFile = fc.getSelectedFile();
            	// ensure the file extension is what the user wants for this GridFile
            	String targetFullName = targetFile.getAbsolutePath();
            	String dotFormatName = "." + extText;
            	// The extension check is case-sensitive. "state" becomes "state.csv", and
            	// "state.CSV" becomes "state.CSV.csv".
            	if (!targetFullName.endsWith(dotFormatName)) {
            		targetFullName += dotFormatName;
            	}
            	// now write out the file
            	JPdemFrame.this.pds.saveArrayStateAsCsv(new File(targetFullName));
            	JPdemFrame.this.setLastDirectoryAccessed(targetFile.getParentFile());
            }
		}
	}
	
	/**
	 * This is the VELMA Fileset Saver class, which allows users to
	 * save the processed DEM data as a Velma simulator fileset.
	 */
	class SaveVelmaFilesAction extends AbstractAction
	{		
		private Component parent;
		
		public SaveVelmaFilesAction(String title, Component parent)
		{
			super(title);
			this.parent = parent;
		}
		
		public void actionPerformed(ActionEvent event)
		{
			String title = "Specify Location and Fileset's Root Name";
			// The fileset is saved from the DEM source, using the fileset save type.
			GridSaveType saveAs = GridSaveType.VELMA_FILESET;
			FileNameExtensionFilter extFilter = new FileNameExtensionFilter(saveAs.getExtensionText() + " files", saveAs.getExtensionText());
	    	JFileChooser fc = new SaveFileChooser(title,
					JPdemFrame.this.lastDirectoryAccessed);
	    	fc.addChoosableFileFilter(extFilter);
	    	fc.setFileFilter(extFilter);
            int returnVal = fc.showSaveDialog(parent);
            if (returnVal == JFileChooser.APPROVE_OPTION)
            {            	
            	File targetFile = fc.getSelectedFile();
            	try {
                	// The chosen file is passed through unchanged as the fileset's root name, with
                	// no extension appended.
                	JPdemFrame.this.pds.saveGridDataToFile(targetFile, GridSourceType.DEM, saveAs);
                	JPdemFrame.this.setLastDirectoryAccessed(targetFile.getParentFile());
            	} catch (FileNotFoundException e) {
            		e.printStackTrace();
				}
            }
		}
	}
	
	/**
	 * This is a general Grid File Saver class, which allows users to
	 * grab the grid data of any of the processor's data arrays via one of
	 * several ESRI (sp?) Grid formats.
	 */
	class SaveGridDataAction extends AbstractAction
	{		
		private Component parent;
		private GridSourceType sourceIs;
		private GridSaveType saveAs;
		
		public SaveGridDataAction(String title, Component parent,
				GridSourceType sourceIs, GridSaveType saveAs)
		{
			super(title);
			this.parent = parent;
			this.sourceIs = sourceIs;
			this.saveAs = saveAs;
		}
		
		public void actionPerformed(ActionEvent event)
		{
			// The title uses the source enum name and the save type's description.
			String title = "Save " + sourceIs.toString() + " " + saveAs.getDescriptiveText() + " to File";
			FileNameExtensionFilter extFilter = new FileNameExtensionFilter(saveAs.getExtensionText() + " files", saveAs.getExtensionText());
	    	JFileChooser fc = new SaveFileChooser(title,
					JPdemFrame.this.lastDirectoryAccessed);
	    	fc.addChoosableFileFilter(extFilter);
	    	fc.setFileFilter(extFilter);
            int returnVal = fc.showSaveDialog(parent);
            if (returnVal == JFileChooser.APPROVE_OPTION)
            {            	
            	File targetFile = fc.getSelectedFile();
            	// ensure the file extension is what the user wants for this GridFile
            	String targetFullName = targetFile.getAbsolutePath();
            	// The extension is appended when missing, with the same case-sensitive check as
            	// the other save actions.
            	String dotFormatName = "." + saveAs.getExtensionText();
            	if (!targetFullName.endsWith(dotFormatName)) {
            		targetFullName += dotFormatName;
            	}
            	// now write out the file
            	try {
                	JPdemFrame.this.pds.saveGridDataToFile(new File(targetFullName), sourceIs, saveAs);
                	JPdemFrame.this.setLastDirectoryAccessed(targetFile.getParentFile());
            	} catch (FileNotFoundException e) {
            		e.printStackTrace();
				}
            }
		}
	}
	
	/**
	 * This is the Delineated Threshold FACC Grid File Saver class, which allows users to
	 * grab the grid data of the flow accumulation processed data of a subset of Grid
	 * cells whose Facc exceeds a user-defined threshold amount via an ESRI (sp?) Grid format.
	 */
	class SaveThresholdGridAction extends AbstractAction
	{		
		private Component parent;
		
		public SaveThresholdGridAction(String title, Component parent)
		{
			super(title);
			this.parent = parent;
		}
		
		public void actionPerformed(ActionEvent event)
		{
			// enforce requirement that Facc Threshold capability already be set and enabled
			boolean canSaveThreshold = JPdemFrame.this.pds.getFaccThresholdEnabled();
			if (!canSaveThreshold) {
				final String msg = "<html>The Facc threshold function is deactivated.<br>"
						+ "Enable the Facc threshold and set its value.<br></html>";
				JOptionPane.showMessageDialog(parent,
						msg,
						"Write Threshold FACC File Failed",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			String title = "Save Delineated Threshold FACC Data to File";
			FileNameExtensionFilter extFilter = new FileNameExtensionFilter("asc files", "asc");
	    	JFileChooser fc = new SaveFileChooser(title,
					JPdemFrame.this.lastDirectoryAccessed);
	    	fc.addChoosableFileFilter(extFilter);
	    	fc.setFileFilter(extFilter);
            int returnVal = fc.showSaveDialog(parent);
            if (returnVal == JFileChooser.APPROVE_OPTION)
            {            	
            	File targetFile = fc.getSelectedFile();
            	// ensure the file extension is .asc in this case, because that's all this method will do no matter
            	// what external file extension the end user chooses.
            	String targetFullName = targetFile.getAbsolutePath();
            	// The extension is forced to ".asc" because the writer always produces an ASCII
            	// grid, whatever name was typed.
            	String dotFormatName = ".asc";
            	if (!targetFullName.endsWith(dotFormatName)) {
            		targetFullName += dotFormatName;
            	}
            	// now write out the file
            	try {
                	JPdemReporter.writeThresholdLimitedFacc(JPdemFrame.this.pds,
                			JPdemFrame.this.pds.getFaccThreshold(),
                			new File(targetFullName));
                	JPdemFrame.this.setLastDirectoryAccessed(targetFile.getParentFile());
            	} catch (FileNotFoundException e) {
            		e.printStackTrace();
				}
            }
		}
	}

	/**
	 * This is the Highlighted Cells Grid File Saver class, which allows users to
	 * grab the grid data of the cells highlighted in the PDEM display as an
	 * ESRI (sp?) Grid format file in which all highlighted cells are 1's and
	 * non-highlighted cells are 0's.
	 */
	class SaveHighlightedCellsGridAction extends AbstractAction
	{		
		private Component parent;
		
		public SaveHighlightedCellsGridAction(String title, Component parent)
		{
			super(title);
			this.parent = parent;
		}
		
		public void actionPerformed(ActionEvent event)
		{
			// enforce requirement that cells be selected for highlighting
			if (JPdemFrame.this.pds.getHighlightCellIndices().size() < 1) {
				final String msg = "<html>No grid cells are currently highlighted.<br>"
						+ "Highlight at least one cell in the grid before saving highlighted cells to a file."
						+ "<br><br>"
						+ "Note: the outlet location is not considered a highlighted cell unless it is"
						+ "<br>also explicitly highlighted.</html>";
				JOptionPane.showMessageDialog(parent,
						msg,
						"Write Highlighted Cells File Failed",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			String title = "Save Highlighted Cells Data to File";
			FileNameExtensionFilter extFilter = new FileNameExtensionFilter("asc files", "asc");
	    	JFileChooser fc = new SaveFileChooser(title,
					JPdemFrame.this.lastDirectoryAccessed);
	    	fc.addChoosableFileFilter(extFilter);
	    	fc.setFileFilter(extFilter);
            int returnVal = fc.showSaveDialog(parent);
            if (returnVal == JFileChooser.APPROVE_OPTION)
            {            	
            	File targetFile = fc.getSelectedFile();
            	// ensure the file extension is .asc in this case, because that's all this method will do no matter
            	// what external file extension the end user chooses.
            	String targetFullName = targetFile.getAbsolutePath();
            	// The extension is forced to ".asc" for the same reason as the threshold grid.
            	String dotFormatName = ".asc";
            	if (!targetFullName.endsWith(dotFormatName)) {
            		targetFullName += dotFormatName;
            	}
            	// now write out the file
            	try {
                	JPdemReporter.writeHighlightedCells(JPdemFrame.this.pds,
                			new File(targetFullName));
                	JPdemFrame.this.setLastDirectoryAccessed(targetFile.getParentFile());
            	} catch (FileNotFoundException e) {
            		e.printStackTrace();
				}
            }
		}
	}

	/**
	 * This is the Image Saver class, which allows users to grab an
	 * image file of the JPDEM graphical data.
	 */
	class SaveCurrentImageAction extends AbstractAction
	{		
		private Component parent;
		private String formatName;
		
		public SaveCurrentImageAction(String title, Component parent,
				String formatName)
		{
			super(title);
			this.parent = parent;
			this.formatName = formatName;
		}
		
		public void actionPerformed(ActionEvent event)
		{
			FileNameExtensionFilter extFilter = new FileNameExtensionFilter(formatName + " image files", formatName);
			JFileChooser fc = new SaveFileChooser("Save DEM Image to File",
					JPdemFrame.this.lastDirectoryAccessed);
			fc.addChoosableFileFilter(extFilter);
			fc.setFileFilter(extFilter);
            int returnVal = fc.showSaveDialog(parent);
            if (returnVal == JFileChooser.APPROVE_OPTION)
            {            	
            	File targetFile = fc.getSelectedFile();
            	// ensure the file extension is what the user wants for this image file
            	String targetFullName = targetFile.getAbsolutePath();
            	String dotFormatName = "." + formatName;
            	if (!targetFullName.endsWith(dotFormatName)) {
            		targetFullName += dotFormatName;
            	}
            	// now write out the file
            	try {
                	// formatName is "gif", "jpg" or "png", as set when the menu is built, and
                	// doubles as the extension.
                	JPdemFrame.this.pdsPanel.saveCurrentImage(new File(targetFullName), formatName);
                	JPdemFrame.this.setLastDirectoryAccessed(targetFile.getParentFile());
            	} catch (FileNotFoundException e) {
            		e.printStackTrace();
            	} catch (IOException e) {
            		e.printStackTrace();
				}
            }
		}
	}

	/**
	 * This is the class for adjusting the DEM grid below binary Stream data
	 * whose root is the current interactive outlet.
	 */
	class StreamAdjustDemAction extends AbstractAction
	{		
		private Component parent;
		
		public StreamAdjustDemAction(String title, Component parent)
		{
			super(title);
			this.parent = parent;
		}
		
		/**
		 * When the preconditions fail, the action returns without a message, because the Tools
		 * listener normally disables the item in those cases.
		 */
		public void actionPerformed(ActionEvent event)
		{
			// do nothing if we don't have a data file loaded
			if ((JPdemFrame.this.ascGrid == null) || !JPdemFrame.this.ascGrid.hasData()
					|| !JPdemFrame.this.pds.hasData()
					|| JPdemFrame.this.pds.isProcessingDem()) {
				return; // bail
			}

			// we must have a DEM grid loaded to do anything			
			String msg = "<html>Adjusting the DEM relative to the current Stream Data<br>"
					+ "assumes that the outlet has been set to a Stream Data root.<br>"
					+ "If the outlet isn't set correctly, click CANCEL and set the outlet<br>"
					+ "before proceeding.</html>";
			int okOption = JOptionPane.showConfirmDialog
							(parent,
							msg,
							"Possible Work Loss",
							JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.WARNING_MESSAGE);
			if (okOption != JOptionPane.OK_OPTION) {
				return; // ta ta for now
			}
			// any actions from the main menu should kick off display refresh without
			// having to wait for the next timed event
			if (JPdemFrame.this.displayRefreshTimer.isRunning()) {
				JPdemFrame.this.displayRefreshTimer.restart();
			} else {
				JPdemFrame.this.displayRefreshTimer.start();
			}
			SwingWorker<Void, Void> processDemWorker = new SwingWorker<Void, Void>() {
				long tStart, tStop;
									
				@Override
				/**
				 * This assumes that the current outlet is set to a Stream Data Root
				 */
				public Void doInBackground() {
					// The busy flag is set on the worker thread. While it is true, the File and
					// Tools listeners disable the processing items, and every action below bails
					// out early.
					JPdemFrame.this.pds.setIsProcessingDem(true);
					tStart = System.currentTimeMillis();
					try {
						// The current outlet is taken as the stream data root, as the confirmation
						// text warns.
						ProcessDemExperimental.processStream(
								JPdemFrame.this.pds.getOutletX(),
								JPdemFrame.this.pds.getOutletY(),
								JPdemFrame.this.pds,
								JPdemFrame.this.ascGrid);
					} catch (Exception e) {
						// catch all exceptions of whatever type
						System.out.println("FAILED: processStream HAS EXITED WITH EXCEPTION");
						e.printStackTrace();
                    }
					tStop = System.currentTimeMillis(); 
					return null;
				}
								
				// done() runs on the event thread after doInBackground returns, whether or not it
				// threw. It stops the shared timer, clears the busy flag and performs the final
				// redraw.
				public void done() {
					// now we're done, so stop the overall timed-refresh process and do a final status update
					if (JPdemFrame.this.displayRefreshTimer.isRunning()) {
						JPdemFrame.this.displayRefreshTimer.stop();
					}
					JPdemFrame.this.pds.setIsProcessingDem(false);
					JPdemFrame.this.pdsPanel.ctrlStateUpdate();
					JPdemFrame.this.pdsPanel.imageUpdate();
					
					// and add some information to the console log
					JPdemFrame.this.pds.printStateReport();
					// Milliseconds are converted to seconds, so 12345 ms prints as 12.345.
					double tElapsed = (tStop - tStart) / 1000.0;
					System.out.print("At " + Utils.getTimeStampText() + ": ");
					System.out.println("DONE Adjusting DEM to Binary Stream Data: seconds elapsed=" + tElapsed);						
				}
			};
			
			// all done with setup, so kick it off from the User Interface Event Thread
			System.out.print("At " + Utils.getTimeStampText() + ": ");
			System.out.println("Starting Binary Stream Guide Processor ...");					
			
			processDemWorker.execute();
		}
		
	}

	/**
	 * This is the class for the prototype Sequential Stream-Guided DEM adjuster scheme
	 * that uses the ChannelCutterEngine to cut channels in the DEM along the loaded
	 * stream guide data.
	 * <p>
	 * The user may utilize either a fixed channel-cutting depth or one that is
	 * automatically determined.
	 */
	class SequentialStreamAdjustDemAction extends AbstractAction
	{
		private static final String TITLE_TEXT = "Sequentional Stream-Guided DEM Adjustment";
		
		private Component parent;
		
		public SequentialStreamAdjustDemAction(String title, Component parent)
		{
			super(title);
			this.parent = parent;
		}
		
		public void actionPerformed(ActionEvent event)
		{
			// do nothing if we don't have a data file loaded
			if ((JPdemFrame.this.ascGrid == null) || !JPdemFrame.this.ascGrid.hasData()
					|| !JPdemFrame.this.pds.hasData()
					|| JPdemFrame.this.pds.isProcessingDem()) {
				return; // bail
			}

			// These are the dialog's initial values: automatic depth, with 0.2 m suggested for the
			// fixed option.
			boolean useFixedDecrement = false;
			double fixedDecrement  = 0.2;
			JChannelCutterOptionsPanel channelOptions = new JChannelCutterOptionsPanel(fixedDecrement, useFixedDecrement);
			int okOption = JOptionPane.showConfirmDialog
							(parent,
							channelOptions,
							TITLE_TEXT,
							JOptionPane.OK_CANCEL_OPTION);
			if (okOption != JOptionPane.OK_OPTION) {
				return; // ta ta for now
			}
			useFixedDecrement = channelOptions.useFixedDecrement();
			fixedDecrement = channelOptions.getFixedDecrement();
			// A negative decrement selects automatic depth detection. Otherwise the user's fixed
			// depth in meters is passed on.
			final double initialDecrement = useFixedDecrement ? fixedDecrement : -1.0;
			// any actions from the main menu should kick off display refresh without
			// having to wait for the next timed event
			if (JPdemFrame.this.displayRefreshTimer.isRunning()) {
				JPdemFrame.this.displayRefreshTimer.restart();
			} else {
				JPdemFrame.this.displayRefreshTimer.start();
			}
			SwingWorker<Void, Void> processDemWorker = new SwingWorker<Void, Void>() {
				long tStart, tStop;
				// resultText stays null on success. It is set only in the catch block, and done()
				// uses it to choose between the success and failure dialogs.
				String resultText = null;
									
				@Override
				/**
				 * This cuts the channels specified by the loaded Stream data.
				 */
				public Void doInBackground() {
					JPdemFrame.this.pds.setIsProcessingDem(true);
					tStart = System.currentTimeMillis();
					try {
						ChannelCutterEngine.cutAllChannels(
								JPdemFrame.this.pds,
								JPdemFrame.this.ascGrid,
								JPdemFrame.this.ascGridFile,
								initialDecrement);
					} catch (Exception e) {
						// catch all exceptions of whatever type
						StringBuilder sb = new StringBuilder();
						sb.append("FAILED: ChanngerCutterEngine.cutChannel HAS EXITED WITH EXCEPTION");
						sb.append(System.getProperty("line.separator"));
						sb.append(e.toString());
						sb.append(System.getProperty("line.separator"));
						sb.append("Reload the DEM file to clear any incomplete channel cutter modifications.");
						resultText = sb.toString();
						System.out.println(resultText);
						e.printStackTrace();
                    }
					tStop = System.currentTimeMillis(); 
					return null;
				}
								
				public void done() {
					// now we're done, so stop the overall timed-refresh process and do a final status update
					if (JPdemFrame.this.displayRefreshTimer.isRunning()) {
						JPdemFrame.this.displayRefreshTimer.stop();
					}
					JPdemFrame.this.pds.setIsProcessingDem(false);
					JPdemFrame.this.pdsPanel.ctrlStateUpdate();
					JPdemFrame.this.pdsPanel.imageUpdate();
					
					// and add some information to the console log
					JPdemFrame.this.pds.printStateReport();
					double tElapsed = (tStop - tStart) / 1000.0;
					System.out.print("At " + Utils.getTimeStampText() + ": ");
					System.out.println("DONE Adjusting DEM to Sequential Stream Data: seconds elapsed=" + tElapsed);
					String title = resultText == null ? "Channel Cutter Done" : "Channel Cutter Failed";
					String msg = resultText == null
							? "DEM values have been modified at cells specified by stream guide."
							: resultText;
					int msgType = resultText == null ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE;
					// With DEFAULT_OPTION, this confirm dialog acts as a single-button message
					// box.
					JOptionPane.showConfirmDialog
								(SequentialStreamAdjustDemAction.this.parent,
								msg,
								title,
								JOptionPane.DEFAULT_OPTION,
								msgType);
				}
			};
			
			// all done with setup, so kick it off from the User Interface Event Thread
			System.out.print("At " + Utils.getTimeStampText() + ": ");
			System.out.println("Starting Sequential Stream Guide Processor ...");
			System.out.println("Cutter depth: "
					+ (useFixedDecrement
					   ? "Fixed at " + String.valueOf(fixedDecrement) + " meters"
					   : "Automatic Detection"));
			
			processDemWorker.execute();
		}
	}

	/**
	 * Unlike the processing actions, this one does no background work and starts no timer.
	 */
	class FlowTestAction extends AbstractAction
	{
		private static final String TITLE_TEXT = "DEM Flow Test";
		
		private Component parent;

		public FlowTestAction(String title, Component parent) {
			super(title);
			this.parent = parent;
		}

        /**
         * The flow test runs on the event thread under a wait cursor, so the window does not
         * repaint until it returns. It requires both loaded data and a set computation domain.
         */
        public void actionPerformed(ActionEvent event)
        {
        	if (!JPdemFrame.this.pds.hasData() || (JPdemFrame.this.pds.isProcessingDem()) == true)
                return; // just bail somewhere along the way
                
            // we must have a DEM grid loaded to do anything
            // and we must have defined the Computational Domain for it
            if (!JPdemFrame.this.pds.isComputationDomainSet()) {
                // problem -- bail
                String failMsg = "<html>FAIL: Cannot perform flow test.<p>"
                        + "The DEM Grid Computational Domain is NOT SET.<br>"
                        + "Either load a border mask for the Grid, or reload the current map as a DEM Grid<br>"
                        + "(which sets a default computational domain) before performing a flow test.<br></html>";
            	JOptionPane.showMessageDialog(parent,
                        failMsg,
                        TITLE_TEXT,
                        JOptionPane.ERROR_MESSAGE);
            	return; // nothing left to do -- we've issued our user message
            }
            
            int msgType;
            StringBuilder sbResult = new StringBuilder();
            try {
            	parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                FlowTestResults ftr = null;
                Exception cachedEx = null;
                // The busy flag wraps only the test call. The finally clause clears it even when
                // testFlow throws, and the exception is kept for the report.
                try {
                    JPdemFrame.this.pds.setIsProcessingDem(true);
                    ftr = ProcessDemExperimental.testFlow(JPdemFrame.this.pds);
                } catch(Exception e1) {
                    ftr = null;
                    cachedEx = e1;
                } finally { // be sure to clear this status flag no matter what happened
                    JPdemFrame.this.pds.setIsProcessingDem(false);
                }
                // replace the highlight set with any no-flow interior cells discovered
                List<Integer> noFlowCells = (ftr != null) ? ftr.getNoFlowCells() : new ArrayList<Integer>();
                if (noFlowCells.size() > 0) {
                	JPdemFrame.this.pds.clearHighlightCellIndices();
                	JPdemFrame.this.pds.addRangeHighlightCellIndices(noFlowCells);
                }
                // construct our message to the user
                sbResult.append("<html>");
                sbResult.append("<h1>Flow Test Results</h1>");
                sbResult.append("<p>");
                
                // issue results as either a Success or Failure report
                // a "success" means that we finished running for the entire domain.
                // A Flow Success also gets listed as "FAILED" if it generates any no-flow cells.
                if (cachedEx == null) {
                	// These counts come from the test result, except the border count, which comes
                	// from the processor.
                	int gridCells = ftr.getGridCellCount();
                	int borderCells = JPdemFrame.this.pds.getBorderCellCount();
                	int interiorCells = ftr.getInteriorCellCount();
                	// The test passes only when no interior cell lacks flow. A run that completed
                	// with any no-flow cell is still reported as FAILED.
                	msgType = noFlowCells.isEmpty() ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE;					
                    sbResult.append("<b>" + (noFlowCells.isEmpty() ? "PASSED Flow Test" : "FAILED Flow Test") + "</b>");
                    sbResult.append("<table>");
                    sbResult.append("<tr><td>Grid Cell Count</td><td>" + gridCells + "</td></tr>");
                    sbResult.append("<tr><td>Border Cell Count</td><td>" + borderCells + "</td></tr>");
                    sbResult.append("<tr><td>Interior Cell Count</td><td>" + interiorCells + "</td></tr>");
                    sbResult.append("<tr><td>Flowing Interior Cells</td><td>" + ftr.getFlowCellCount() + "</td></tr>");
                    sbResult.append("<tr><td>No-Flow Interior Cells</td><td>" + noFlowCells.size() + "</td></tr>");
                    sbResult.append("</table>");
                    sbResult.append("</html>");
                } else {
                	msgType = JOptionPane.ERROR_MESSAGE;
                    sbResult.append("<b>Flow Test Mechanism FAILED</b>");
                	sbResult.append("<p>");
                	sbResult.append("Exception Failure: " + cachedEx.toString());
                }
            } finally {
            	// and our GUI update
    	        parent.setCursor(Cursor.getDefaultCursor());
    	        JPdemFrame.this.pdsPanel.ctrlStateUpdate();
    	        JPdemFrame.this.pdsPanel.imageUpdate();
            }
            JOptionPane.showMessageDialog(parent,
                    sbResult.toString(),
                    TITLE_TEXT,
                    msgType);
        }            
    }

	/**
	 * This is the class for processing the DEM grid.
	 */
	class ProcessDemAction extends AbstractAction
	{		
		private Component parent;
		IFlatProcessor flatProcessor;
		IFlowAccumulator flowAccumulator;
		
		public ProcessDemAction(String title, Component parent,
				IFlatProcessor flatProcessor, IFlowAccumulator flowAccumulator)
		{
			super(title);
			this.parent = parent;
			this.flatProcessor = flatProcessor;
			this.flowAccumulator = flowAccumulator;
		}
		
		public void actionPerformed(ActionEvent event)
		{
			// do nothing if we don't have a data file loaded
			if (!JPdemFrame.this.pds.hasData() || (JPdemFrame.this.pds.isProcessingDem()) == true)
				return; // just bail somewhere along the way
			
			// any actions from the main menu should kick off display refresh without
			// having to wait for the next timed event
			if (JPdemFrame.this.displayRefreshTimer.isRunning()) {
				JPdemFrame.this.displayRefreshTimer.restart();
			} else {
				JPdemFrame.this.displayRefreshTimer.start();
			}
			SwingWorker<Void, Void> processDemWorker = new SwingWorker<Void, Void>() {
				long tStart, tStop;
				String startMsg, stopMsg;
									
				@Override
				/**
				 * This flat-processes the DEM and then, if set, runs the flow accumulator.
				 */
				public Void doInBackground() {
					JPdemFrame.this.pds.setIsProcessingDem(true);
					tStart = System.currentTimeMillis();
					startMsg = "At " + Utils.getTimeStampText() + ": " + "STARTED " + ProcessDemAction.this.flatProcessor.getShortDescription();
					try {
						// Flow accumulation runs only after flat processing returns without an
						// exception, and a null accumulator skips it entirely.
						ProcessDemAction.this.flatProcessor.flatProcessDem(JPdemFrame.this.pds);
						if (null != ProcessDemAction.this.flowAccumulator)
							ProcessDemAction.this.flowAccumulator.flowAccumulate(JPdemFrame.this.pds);
					} catch (Exception e) {
						// catch all exceptions of whatever type
						stopMsg = "At " + Utils.getTimeStampText() + ": " + " FAILED " + ProcessDemAction.this.flatProcessor.getShortDescription() + " STOPPED BY EXCEPTION";
						tStop = System.currentTimeMillis(); 
						return null;
                    }
					stopMsg = "At " + Utils.getTimeStampText() + ": " + "   DONE " + ProcessDemAction.this.flatProcessor.getShortDescription();
					tStop = System.currentTimeMillis(); 
					return null;
				}
				
				public void done() {
					// now we're done, so stop the overall timed-refresh process and do a final status update
					if (JPdemFrame.this.displayRefreshTimer.isRunning()) {
						JPdemFrame.this.displayRefreshTimer.stop();
					}
					JPdemFrame.this.pds.setIsProcessingDem(false);
					JPdemFrame.this.pdsPanel.ctrlStateUpdate();
					JPdemFrame.this.pdsPanel.imageUpdate();
					
					// and add some information to the console log
					JPdemFrame.this.pds.printStateReport();
					double tElapsed = (tStop - tStart) / 1000.0;
					System.out.println(startMsg);
					PdemStateProcessor pdsProcessor = JPdemFrame.this.pds;
					// A threshold report is printed only when the threshold is enabled. ascGrid
					// may be null here.
					if (pdsProcessor.getFaccThresholdEnabled() == true) {
						System.out.println(JPdemReporter.getThresholdReport(JPdemFrame.this.pds, JPdemFrame.this.ascGrid, pdsProcessor.getFaccThreshold()));
					}
					System.out.println(stopMsg);
					System.out.println("Elapse Time in seconds = " + tElapsed);

					// issue the same done info in a dialog (must wrap in html for the modal dialog to display properly)
					StringBuilder sb = new StringBuilder();
					// The <pre> tag keeps the console line spacing inside the HTML dialog.
					sb.append("<html><pre>");
					sb.append(startMsg);
					sb.append("<br>");
					sb.append(stopMsg);
					sb.append("<br>");
					sb.append("Elapse Time in seconds = " + tElapsed);
					sb.append("</pre></html>");
					JOptionPane.showMessageDialog(ProcessDemAction.this.parent,
							sb.toString(),
							ProcessDemAction.this.flatProcessor.getShortDescription(),
					        JOptionPane.INFORMATION_MESSAGE);
				}
			};
			
			// all done with setup, so kick it off from the User Interface Event Thread
			System.out.print("At " + Utils.getTimeStampText() + ": ");
			System.out.println("Launching " + flatProcessor.getShortDescription() + " thread ...");
			
			processDemWorker.execute();
		}
	}
	
	/**
	 * This is the class for refining the flow accumulation of an already-flat-processed
	 * DEM grid.
	 */
	class FlowDemAction extends AbstractAction
	{		
		IFlowAccumulator flowAccumulator;
		
		public FlowDemAction(String title, IFlowAccumulator flowAccumulator)
		{
			super(title);
			this.flowAccumulator = flowAccumulator;
		}
		
		public void actionPerformed(ActionEvent event)
		{
			// do nothing if we don't have a data file loaded
			if (!JPdemFrame.this.pds.hasData() || (JPdemFrame.this.pds.isProcessingDem()) == true)
				return; // just bail somewhere along the way
			
			// any actions from the main menu should kick off display refresh without
			// having to wait for the next timed event
			if (JPdemFrame.this.displayRefreshTimer.isRunning()) {
				JPdemFrame.this.displayRefreshTimer.restart();
			} else {
				JPdemFrame.this.displayRefreshTimer.start();
			}
			SwingWorker<Void, Void> processDemWorker = new SwingWorker<Void, Void>() {
				long tStart, tStop;							
				@Override
				public Void doInBackground() {
					JPdemFrame.this.pds.setIsProcessingDem(true);
					tStart = System.currentTimeMillis();
					try {
						FlowDemAction.this.flowAccumulator.flowAccumulate(JPdemFrame.this.pds);
					} catch (Exception e) {
						// catch all exceptions of whatever type
						System.out.println("FAILED: " + FlowDemAction.this.flowAccumulator.getShortDescription()
								+ " HAS EXITED WITH EXCEPTION");
						e.printStackTrace();
                    }
					tStop = System.currentTimeMillis(); 
					return null;
				}
				
				public void done() {
					// now we're done, so stop the overall timed-refresh process and do a final status update
					if (JPdemFrame.this.displayRefreshTimer.isRunning()) {
						JPdemFrame.this.displayRefreshTimer.stop();
					}
					JPdemFrame.this.pds.setIsProcessingDem(false);
					JPdemFrame.this.pdsPanel.ctrlStateUpdate();
					JPdemFrame.this.pdsPanel.imageUpdate();
					
					// and add some information to the console log
					JPdemFrame.this.pds.printStateReport();
					double tElapsed = (tStop - tStart) / 1000.0;
					System.out.print("At " + Utils.getTimeStampText() + ": ");						
					System.out.println("DONE computing DEM flow direction and accumulation: seconds elapsed=" + tElapsed);									
				}
			};
			
			// all done with setup, so kick it off from the User Interface Event Thread
			System.out.print("At " + Utils.getTimeStampText() + ": ");
			System.out.println("Starting " + flowAccumulator.getShortDescription() + " ...");
			
			processDemWorker.execute();
		}		
	}
	
	/**
	 * This is the class calling the watershed-delineation method on a previously-processed
	 * DEM grid's Outlet (x,y) cell location.
	 */
	class DelineateDemAction extends AbstractAction
	{		
		IDelineator delineator;
		
		public DelineateDemAction(String title, IDelineator delineator)
		{
			super(title);
			this.delineator = delineator;
		}
		
		public void actionPerformed(ActionEvent event)
		{
			// do nothing if we don't have a data file loaded
			if (! JPdemFrame.this.pds.hasData() || (JPdemFrame.this.pds.isProcessingDem()) == true)
				return; // just bail somewhere along the way
			
			// any actions from the main menu should kick off display refresh without
			// having to wait for the next timed event
			if (JPdemFrame.this.displayRefreshTimer.isRunning()) {
				JPdemFrame.this.displayRefreshTimer.restart();
			} else {
				JPdemFrame.this.displayRefreshTimer.start();
			}
			SwingWorker<Void, Void> processDemWorker = new SwingWorker<Void, Void>() {
				long tStart, tStop;							
				@Override
				public Void doInBackground() {
					JPdemFrame.this.pds.setIsProcessingDem(true);
					tStart = System.currentTimeMillis();
					try {
						DelineateDemAction.this.delineator.delineate(JPdemFrame.this.pds);
					} catch (Exception e) {
						// catch all exceptions of whatever type
						System.out.println("FAILED: " + DelineateDemAction.this.delineator.getShortDescription()
								+ " HAS EXITED WITH EXCEPTION");
						e.printStackTrace();
                    }
					tStop = System.currentTimeMillis(); 
					return null;
				}	
						
				public void done() {
					// now we're done, so stop the overall timed-refresh process and do a final status update
					if (JPdemFrame.this.displayRefreshTimer.isRunning()) {
						JPdemFrame.this.displayRefreshTimer.stop();
					}
					JPdemFrame.this.pds.setIsProcessingDem(false);
					// The Facc threshold is switched off after every delineation, including one
					// that threw.
					JPdemFrame.this.pds.setFaccThresholdEnabled(false);
					JPdemFrame.this.pdsPanel.ctrlStateUpdate();
					JPdemFrame.this.pdsPanel.imageUpdate();
					
					// and add some information to the console log
					double tElapsed = (tStop - tStart) / 1000.0;
					System.out.print("At " + Utils.getTimeStampText() + ": ");
					// The outlet reported is the processor's outlet at the time done() runs.
					System.out.println("Delineated with outlet at x=" + JPdemFrame.this.pds.getOutletX()
							+ " y=" + JPdemFrame.this.pds.getOutletY());
					System.out.print("At " + Utils.getTimeStampText() + ": ");
					System.out.println("DONE delineating DEM: seconds elapsed=" + tElapsed);						
				}
			};
			
			// all done with setup, so kick it off from the User Interface Event Thread
			System.out.print("At " + Utils.getTimeStampText() + ": ");
			System.out.println(String.format("Starting %1$s ...", delineator.getShortDescription()));					
			
			processDemWorker.execute();
		}
		
	}
	
	/**
	 * This is the class for adding the current outlet to the extant outlets set.
	 */
	class AddOutletAction extends AbstractAction
	{		
		public AddOutletAction(String title)
		{
			super(title);
		}
		
		public void actionPerformed(ActionEvent event)
		{			
			JPdemFrame.this.pds.addOutletCell();
			JPdemFrame.this.updateOutletsMenuItemsState();
		}
		
	}
	
	/**
	 * This is the class for adding multiple viable outlets to the extant outlets set.
	 */
	class AddMultipleOutletsAction extends AbstractAction
	{
		private Component parent;
		
		public AddMultipleOutletsAction(String title, Component parent)
		{
			super(title);
			this.parent = parent;
		}
		
		public void actionPerformed(ActionEvent event)
		{	
			// get the input cell values from a contrived input dialog
			if (!JPdemFrame.this.pds.hasData())
				return; // just bail somewhere along the way
			
			String msg = "Enter the (whitespace-separated) index numbers of the outlet " +
					"cells you wish to add.\nExample: 136 1100 24 192\n" +
					"Or, enter \"(...)\" delineated, whitespace-separated (x y) coordinate pairs.\n" +
					"Example: (51 23) (92 105) (1122 4350)";
			String title = "Outlet Cells to Add";
			// The dialog is prefilled with the current outlets, separated by spaces.
			String initialValue = Utils.makeString(JPdemFrame.this.pds.getOutletsCache(), " ");
			String cellsText = (String) JOptionPane.showInputDialog(parent,
					msg,
					title,
					JOptionPane.PLAIN_MESSAGE,
					null,
					null,
					initialValue);
			System.out.println("cellsText is \"" + cellsText + "\"");
			// Cancelling gives null and an empty entry gives "", and both add nothing.
			if (!Utils.isNullOrEmpty(cellsText)) {
				List<Integer> newOutlets = GridUtils.parseLinearIndices(
						JPdemFrame.this.pds.getColCount(),
						JPdemFrame.this.pds.getRowCount(),
						cellsText);
				if ((newOutlets != null) && !newOutlets.isEmpty()) {
					// add the program-valid outlet cells to the program's cache
					for (int iOutlet : newOutlets) {
						JPdemFrame.this.pds.addOutletCell(iOutlet);
					}
					JPdemFrame.this.updateOutletsMenuItemsState();
				}				
			}
		}
	}
	
	/**
	 * This is the class for clearing out the extant outlets set.
	 */
	class ClearOutletAction extends AbstractAction
	{		
		public ClearOutletAction(String title)
		{
			super(title);
		}
		
		public void actionPerformed(ActionEvent event)
		{			
			JPdemFrame.this.pds.clearOutletCache();
			JPdemFrame.this.updateOutletsMenuItemsState();
		}
		
	}
	
	/**
	 * This is the class for generating a Reach map based on the current outlet.
	 */
	class ReachMapAction extends AbstractAction
	{
		public ReachMapAction(String title)
		{
			super(title);
		}
		
		public void actionPerformed(ActionEvent event)
		{			
			// The reach map is built from the current outlet, and the outlet items are refreshed
			// afterwards.
			reachMap.setPdemAsReachMap(JPdemFrame.this.pds, JPdemFrame.this.pds.getOutletX(), JPdemFrame.this.pds.getOutletY());
			JPdemFrame.this.updateOutletsMenuItemsState();
			JPdemFrame.this.pdsPanel.imageUpdate();
		}
		
	}
	
	/**
	 * This is the automated DEM Delineator that generates a delineation for each
	 * outlet in the Outlets set and saves the results in a user-selected directory.
	 */
	class GenerateDelineationSetAction extends AbstractAction
	{
		private final Component parent;
		
		public GenerateDelineationSetAction(String title, Component parent)
		{
			super(title);
			this.parent = parent;
		}
	
		public void actionPerformed(ActionEvent e)
		{
			try {		
		    	String chooserTitle = "Select Destination Folder";
		    	JFileChooser fc = new LoadFolderChooser(chooserTitle, JPdemFrame.this.lastDirectoryAccessed);
	            int returnVal = fc.showOpenDialog(parent);
	            if (returnVal == JFileChooser.APPROVE_OPTION) {
	            	String destinationFullPath = fc.getSelectedFile().getPath();
	            	// The group delineation writes into the chosen folder first. The combined
	            	// areas grid is then written beside it as Outlets_Delineated_Areas.asc.
	            	GroupDelineatorEngine.doGroupDelineation(JPdemFrame.this.pds, destinationFullPath);
	            	
					Map<AscGridProcessor, Map<Integer, Color>> ascData =
							GroupDelineatorEngine.getDelineationsAscGridAndFiveColorMap(JPdemFrame.this.pds, JPdemFrame.this.pds.getOutletsCache());
					// Only the first map entry is used. If the map were empty, next() would throw
					// NoSuchElementException, and the catch below would report it in a dialog.
					Map.Entry<AscGridProcessor, Map<Integer, Color>> ascEntry = ascData.entrySet().iterator().next();
					GroupDelineatorEngine.writeAscGrid(ascEntry.getKey(), new File(destinationFullPath, "Outlets_Delineated_Areas.asc"));
					
					// and tell the world we're done
					String newline = System.getProperty("line.separator");
					// get per-column max width we'll need to support our largest data item display
					int maxWidth = -1;
					for (int iOutlet : JPdemFrame.this.pds.getOutletsCache()) {
						int len = String.valueOf(iOutlet).length();
						if (len > maxWidth)
							maxWidth = len;
					}
					String fmt = "%1$" + maxWidth + "s  %2$" + maxWidth
									+ "s  %3$" + maxWidth + "s";
					StringBuilder sbMsg = new StringBuilder();
					sbMsg.append(newline);
					sbMsg.append(String.format(fmt, "iCell", "xCell", "yCell"));
					sbMsg.append(newline);
					for (int iOutlet : JPdemFrame.this.pds.getOutletsCache()) {
						sbMsg.append(String.format(
								fmt,
								Integer.valueOf(iOutlet),
								Integer.valueOf(JPdemFrame.this.pds.getColIndex(iOutlet)),
								Integer.valueOf(JPdemFrame.this.pds.getRowIndex(iOutlet))));
						sbMsg.append(newline);
					}
					sbMsg.append(newline);
					JTextArea reportArea = new JTextArea();
					reportArea.setEditable(false);
					reportArea.append(sbMsg.toString());
					Font reportFont = new Font(Font.MONOSPACED, Font.PLAIN, 12);
			        reportArea.setFont(reportFont);
					JScrollPane reportScroller = new JScrollPane(reportArea);
					reportScroller.setPreferredSize(new Dimension(500, 400));
					JOptionPane.showMessageDialog(parent, reportScroller, "Group Delineation Completed", JOptionPane.INFORMATION_MESSAGE);					
	            }
	    	} catch (Exception ex) {
	    		// Any failure is printed and shown with the exception's message.
	    		ex.printStackTrace();
	    		JOptionPane.showMessageDialog(parent, ex.getMessage(), "Group Delineator Failed with Exception", JOptionPane.ERROR_MESSAGE);
	    	}		
		}		
	}
	
	/**
	 * This class allows the one-off user to view all of the areas currently
	 * delineated by the current outlets set.
	 */
	class ViewDelineationSetAction extends AbstractAction
	{
		private final Component parent;
		
		public ViewDelineationSetAction(String title, Component parent)
		{
			super(title);
			this.parent = parent;
		}
	
		public void actionPerformed(ActionEvent e)
		{
			Object dialogMessage = null;
			String dialogTitle = "Areas in the Current Delineation Set";
			int dialogType = JOptionPane.PLAIN_MESSAGE;
			try {
				// An empty outlets set shows an information message instead of an image.
				if (JPdemFrame.this.pds.getOutletsCache().size() > 0) {
					Map<AscGridProcessor, Map<Integer, Color>> ascData =
							GroupDelineatorEngine.getDelineationsAscGridAndFiveColorMap(JPdemFrame.this.pds, JPdemFrame.this.pds.getOutletsCache());
					Map.Entry<AscGridProcessor, Map<Integer, Color>> ascEntry = ascData.entrySet().iterator().next();
					BufferedImage ascImage = SimpleImagePanel.createDemImage(ascEntry.getKey(),
									JPdemFrame.this.pds.getOutletsCache(), ascEntry.getValue());
					JLabel labelImage = new JLabel();
					labelImage.setIcon(new ImageIcon(ascImage));
					// limit the scroller to the screen size, adding scroll bars only where needed
					Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
					JScrollPane imageScroller = new JScrollPane(labelImage);
					// The scroller keeps the image's own size unless it exceeds the screen. For
					// example, a 3000 px wide image on a 1920 px screen gets a preferred width of
					// 1536 px and a horizontal scrollbar.
					int scrollPreferWide = ascImage.getWidth();
					int scrollPreferHigh = ascImage.getHeight();
					int hScrollPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_NEVER;
					int vScrollPolicy = JScrollPane.VERTICAL_SCROLLBAR_NEVER;
					if (scrollPreferWide > screenSize.getWidth()) {
						scrollPreferWide = (int) (0.80 * screenSize.getWidth());
						hScrollPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
					}
					if (scrollPreferHigh > screenSize.getHeight()) {
						scrollPreferHigh = (int) (0.80 * screenSize.getHeight());
						vScrollPolicy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
					}
					imageScroller.setPreferredSize(new Dimension(scrollPreferWide, scrollPreferHigh));
					imageScroller.setHorizontalScrollBarPolicy(hScrollPolicy);
					imageScroller.setVerticalScrollBarPolicy(vScrollPolicy);
					dialogMessage = imageScroller;
					dialogType = JOptionPane.PLAIN_MESSAGE;
				} else {
					String messageText = "No Outlets specified: Current Delineation Set is empty.";
					dialogMessage = messageText;
					dialogType = JOptionPane.INFORMATION_MESSAGE;
				}
			} catch (Exception ex) {
				// A failure replaces the image with the exception text in an error dialog.
				dialogTitle = "Delineation Set Viewer Failed with Exception";
				dialogMessage =  ex.toString();
				dialogType = JOptionPane.ERROR_MESSAGE;
			}
			JOptionPane.showMessageDialog(parent, dialogMessage, dialogTitle, dialogType);
		}		
	}
	
	/**
	 * This class allows the one-off user to enter parameters, perform a
	 * relatively simplistic search for sub-basin Facc-threshold-feasible
	 * outlet locations, and append the results to the existing outlets set.
	 * <p>
	 * <b>!!!! WARNING !!!</b> This functionality is still in prototyping stages.<br>
	 */
	class FindSubDelineations extends AbstractAction
	{
		/**
		 * This must stay a compile-time constant. Before Java 16, a non-static inner class may
		 * only declare static fields that are constant expressions, and a concatenation of string
		 * literals qualifies.
		 */
		public static final String HTML_TOOL_TIP_DESCRIPTION_TEXT = "<html>Automatically determines a collection of sub-watershed outlets<br>for the specified primary watershed and threshold parameters.<br>Any outlets found are added to the pending Delineation Set." +
				"<b>!!! WARNING !!!</b><br><i>This prototype functionality: the results may not be an optimal delineation set.<br></html>";
				private final Component parent;
				
		public FindSubDelineations(String title, Component parent)
		{
			super(title);
			this.parent = parent;
		}
	
		public void actionPerformed(ActionEvent e)
		{
			try {
				// startup initializations
				String newline = System.getProperty("line.separator");
				boolean validPds = (JPdemFrame.this.pds != null) && JPdemFrame.this.pds.hasData();
				// The parameters panel is built even without data. In that case the dialog offers
				// only OK, and the check below returns.
				JSubDelineatorParametersPanel subParams = new JSubDelineatorParametersPanel(JPdemFrame.this.pds);
				int optionType = validPds ? JOptionPane.OK_CANCEL_OPTION : JOptionPane.DEFAULT_OPTION;
	            // A null parent centers the dialog on the screen.
	            int result = JOptionPane.showConfirmDialog (
	                            null,
	                            subParams,
	                            "SubDelineator Parameters",
	                            optionType);
	            if (!validPds || (result != JOptionPane.OK_OPTION)) {
	            	return;
	            }
	            int iStartCell = subParams.getOutletI();
	            int xStartCell = subParams.getOutletX();
	            int yStartCell = subParams.getOutletY();
	            double minFacc = subParams.getMinFaccThreshold();
	            double maxFacc = subParams.getMaxFaccThreshold();
	            int absFacc = subParams.getAbsoluteMinFacc();
	            StringBuilder sbMsg = new StringBuilder();
	            sbMsg.append("Automatic Sub-Delineation Search Parameters:");
	            sbMsg.append(newline);
	            sbMsg.append("Start Cell i=" + iStartCell);
	            sbMsg.append(" x=" + xStartCell);
	            sbMsg.append(" y=" + yStartCell);
	            sbMsg.append(newline);
	            sbMsg.append("maxFaccThreshold=" + subParams.getMaxFaccThreshold());
	            sbMsg.append(newline);
	            sbMsg.append("minFaccThreshold=" + subParams.getMinFaccThreshold());
	            sbMsg.append(newline);
	            sbMsg.append(" absoluteMinFacc=" + subParams.getAbsoluteMinFacc());
	            String tStartText = "STARTED SubDelineator at: " + Utils.getTimeStampText();
	            System.out.println(tStartText);
	            long tStart = System.currentTimeMillis();
	            // The start cell is appended after the search, so it is always added to the
	            // outlets set and appears last in the report.
	            List<Integer> subOutCells = ChannelWalkerEngine.getAllSubOutlets(JPdemFrame.this.pds, iStartCell, absFacc, minFacc, maxFacc);
	            subOutCells.add(iStartCell); // be sure to include the original outlet in the list
	            long tStop = System.currentTimeMillis();
	            double tElapsed = (tStop - tStart) / 1000.0;
	            String tStopText = "   DONE SubDelineator at: " + Utils.getTimeStampText() + 
	            		"  (total=" + tElapsed + " seconds)";
	            System.out.println(tStopText);
	            sbMsg.append(newline);
	            sbMsg.append(tStartText);
	            sbMsg.append(newline);
	            sbMsg.append(tStopText);
	            for (int iOutlet : subOutCells) {
	            	JPdemFrame.this.pds.addOutletCell(iOutlet);
	            }
	            JPdemFrame.this.updateOutletsMenuItemsState();
	            // report all of the theoretical sub-outlets we found
	            int maxWidth = -1;
				for (int iOutlet : subOutCells) {
					int len = String.valueOf(iOutlet).length();
					if (len > maxWidth)
						maxWidth = len;
				}
				// The header and row formats share column widths. Only the last column differs: a
				// string header versus a value with one decimal, so 1234.56 prints as "  1234.6".
				String fmtHeader = "%1$4s" + "  " +
							 "%2$" + maxWidth + "s" + "  " +
							 "%3$" + maxWidth + "s" + "  " +
							 "%4$" + maxWidth + "s" + "  " +
							 "%5$8s";
				String fmt = "%1$4s" + "  " +
							 "%2$" + maxWidth + "s" + "  " +
							 "%3$" + maxWidth + "s" + "  " +
							 "%4$" + maxWidth + "s" + "  " +
							 "%5$8.1f";
	            sbMsg.append(newline);
	            sbMsg.append("Found the following sub-watershed outlets:");
	            sbMsg.append(newline);
	            sbMsg.append(String.format
	            		(	fmtHeader,
	            			"#",
							"iCell",
							"xCell",
							"yCell",
	            			"facc"));
	         	sbMsg.append(newline);
	            int outletCount = 0;
	            for (int iOutlet : subOutCells) {
	            	outletCount++;
	            	sbMsg.append(String.format
	            				(	fmt,
	            					Integer.valueOf(outletCount),
	            					Integer.valueOf(iOutlet),
									Integer.valueOf(JPdemFrame.this.pds.getColIndex(iOutlet)),
									Integer.valueOf(JPdemFrame.this.pds.getRowIndex(iOutlet)),
									Double.valueOf(JPdemFrame.this.pds.getFaccAt(iOutlet))
								));
	            	sbMsg.append(newline);
	            }
	            sbMsg.append(newline);
	            System.out.println(sbMsg.toString());
				// and tell the world we're done
				JTextArea reportArea = new JTextArea();
				reportArea.setEditable(false);
				reportArea.append(sbMsg.toString());
				Font reportFont = new Font(Font.MONOSPACED, Font.PLAIN, 12);
		        reportArea.setFont(reportFont);
				JScrollPane reportScroller = new JScrollPane(reportArea);
				reportScroller.setPreferredSize(new Dimension(500, 400));
				JOptionPane.showMessageDialog(parent, reportScroller, "SubDelinator Done", JOptionPane.INFORMATION_MESSAGE);					
	    	} catch (Exception ex) {
	    		ex.printStackTrace();
	    		JOptionPane.showMessageDialog(parent, ex.getMessage(), "Subdelineator Failed with Exception", JOptionPane.ERROR_MESSAGE);
	    	}
			// The redraw runs after a completed search or a failure dialog. A cancelled dialog
			// returns before reaching it.
			JPdemFrame.this.pdsPanel.imageUpdate();
		}		
	}

	private enum HighlightCellsOption {
		SetByIndex,
		SetByValue,
		ClearAll
	}
	
    /**
     * The last range text is remembered for the lifetime of the frame and prefills the next
     * by-value dialog.
     */
    private String lastRangeText = "";
    private String lastHighlightIndicesText = "";
	class HighlightCellsAction extends AbstractAction
	{
		private Component parent;
		private HighlightCellsOption option;
		
		public HighlightCellsAction(String title, Component parent,
				HighlightCellsOption activity)
		{
			super(title);
			this.parent = parent;
			option = activity;
		}
		
		public void actionPerformed(ActionEvent event)
		{
			// ClearAll works even with no data loaded. The other options need data, and an empty
			// or null result leaves the current highlights as they are.
			if (option == HighlightCellsOption.ClearAll) {
				JPdemFrame.this.pds.clearHighlightCellIndices();
			} else if (JPdemFrame.this.pds.hasData()) {
				List<Integer> highlightIndices = null;
				if (option == HighlightCellsOption.SetByIndex) {
					highlightIndices = getIndicesDirectly();
				} else if (option == HighlightCellsOption.SetByValue) {
					highlightIndices = getIndicesByValue();
				}
				if ((highlightIndices != null) && !highlightIndices.isEmpty()) {
					JPdemFrame.this.pds.clearHighlightCellIndices();
					JPdemFrame.this.pds.addRangeHighlightCellIndices(highlightIndices);
				}
			}		
			JPdemFrame.this.pdsPanel.imageUpdate();
		}
		
		protected List<Integer> getIndicesDirectly() {
			List<Integer> highlightIndices = new ArrayList<Integer>();
			String msg = "Enter the (whitespace-separated) index numbers of the " +
					"cells you wish to highlight.\nExample: 136 1100 24 192\n" +
					"Or, enter \"(...)\" delineated, whitespace-separated (x y) coordinate pairs.\n" +
					"Example: (51 23) (92 105) (1122 4350)";
			String title = "Cells to Highlight";
			// The index dialog is prefilled with the outlets cache. lastHighlightIndicesText is
			// used only when that cache is empty.
			String initialValue = Utils.makeString(JPdemFrame.this.pds.getOutletsCache(), " ");
			if (Utils.isNullOrEmpty(initialValue)) {
				initialValue = lastHighlightIndicesText;
			}
			String cellsText = (String) JOptionPane.showInputDialog(parent,
					msg,
					title,
					JOptionPane.PLAIN_MESSAGE,
					null,
					null,
					initialValue);
			System.out.println("Highlight Selector Text is \"" + cellsText + "\"");
			if (!Utils.isNullOrEmpty(cellsText)) {
				lastHighlightIndicesText = cellsText;
				highlightIndices = GridUtils.parseLinearIndices(
						JPdemFrame.this.pds.getColCount(),
						JPdemFrame.this.pds.getRowCount(),
						cellsText);
			}
			return highlightIndices;
		}
		
		protected List<Integer> getIndicesByValue() {
			List<Integer> highlightIndices = new ArrayList<Integer>();
			String msg = "Enter the (whitespace-separated) set of cell value ranges " +
					"you wish to highlight.\n" +
					"Format is: rangeMin_1:rangeMax_1 ... rangeMin_n:rangeMax_n.\n" +
					"Example: -5:0 10:25 100:115";
			String title = "Cell Ranges to Highlight";
			String initialValue = JPdemFrame.this.lastRangeText;
			String cellsText = (String) JOptionPane.showInputDialog(parent,
					msg,
					title,
					JOptionPane.PLAIN_MESSAGE,
					null,
					null,
					initialValue);
			System.out.println("Highlight Selector Text is \"" + cellsText + "\"");
			if (!Utils.isNullOrEmpty(cellsText)) {
				JPdemFrame.this.lastRangeText = cellsText;
				// Tokens are split on whitespace and then on ':'. For example, "-5:0 10:25 7"
				// gives the ranges [-5,0], [10,25] and [7,7].
				String[] rangeTokens = cellsText.split("\\s+");
				for (String indexText : rangeTokens) {
					try {
						String[] pairTokens = indexText.trim().split(":");
						// split always returns at least one element, so index 0 exists. Input with
						// leading whitespace yields an empty first token, which fails to parse and
						// is skipped with a message.
						double minRange = Double.parseDouble(pairTokens[0]);
						double maxRange = (pairTokens.length < 2)
												? minRange
												: Double.parseDouble(pairTokens[1]);
						// Overlapping ranges can add the same cell more than once. The list is
						// handed on as is.
						highlightIndices.addAll(
								JPdemFrame.this.pds.getCellIndices(
										minRange, maxRange));
					} catch (NumberFormatException ex) {
						System.out.println("Cannot parse \"" + indexText +
								"\" to a valid range -- skipping it.");
					}
				}
			}
			return highlightIndices;
		}
	}

	/**
	 * This action lets users change the display surface image
	 */
	class SetImageSelector extends AbstractAction
	{
		ImageCreator imageSelector;
		
		public SetImageSelector(String title, ImageCreator imageSelector)
		{
			super(title);
			this.imageSelector = imageSelector;
		}
		
		public void actionPerformed(ActionEvent event)
		{
			JPdemFrame.this.pdsPanel.setImageSelector(this.imageSelector);
		}
		
	}
	
	@Override
	public void windowActivated(WindowEvent arg0)
	{ /* do nothing */ }

	@Override
	public void windowClosed(WindowEvent arg0)
	{ /* do nothing */ }

	@Override
	public void windowClosing(WindowEvent arg0)
	{
		saveDefaultProperties();
	}

	@Override
	public void windowDeactivated(WindowEvent arg0)
	{ /* do nothing */ }

	@Override
	public void windowDeiconified(WindowEvent arg0)
	{ /* do nothing */ }

	@Override
	public void windowIconified(WindowEvent arg0)
	{ /* do nothing */ }

	@Override
	public void windowOpened(WindowEvent arg0)
	{ /* do nothing */ }
}
