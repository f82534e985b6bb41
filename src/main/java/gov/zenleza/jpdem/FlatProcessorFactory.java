/*
 * Maps each FlatMode to an IFlatProcessor whose flatProcessDem hands the PdemState to one static
 * flat-processing routine, and which also supplies an HTML description and a short label for
 * display. Callers choose a mode, call create, then run flatProcessDem on the returned object. The
 * processors hold no state of their own; everything they change lives in the PdemState passed in.
 */
package gov.zenleza.jpdem;

public class FlatProcessorFactory {
	
	// ===== ===== ===== Types ===== ===== ===== //
	
	public enum FlatMode {
		/**
		 * Each constant selects one branch of create; a new constant needs its own branch there,
		 * or create returns null for it.
		 */
		STD, ALT, EXP, EEX, EEX_DIV;
	}
	
	// ===== ===== ===== Creators ===== ===== ===== //
	
	private FlatProcessorFactory() {}
	
	/**
	 * Tests the mode with == one branch at a time; all five constants are covered, so only a null
	 * argument reaches the final return.
	 */
	public static IFlatProcessor create(FlatMode processorMode) {
		// STD runs ProcessDemPdem2.doProcessDem, which the description presents as the standard
		// choice.
		if (processorMode == FlatMode.STD) {
			IFlatProcessor stdProcessor = new IFlatProcessor() {
				@Override
				public void flatProcessDem(PdemState pds) throws Exception {
					ProcessDemPdem2.doProcessDem(pds);
				}
				@Override
				public String getHtmlDescription() {
					// The HTML markup lets Swing components render the line breaks in this text
					// directly.
					return "<html>This is a (substantially) direct port of Dana Kell's improved (version 2) Processing implementation.<br>"
					+ "It differs only from Dana's code in that some internal state is double, rather than single precision.<br>"
					+ "While slower than other experimental and alternate versions, this is still currently the standard.<br>"
					+	"</html>";
				}
				@Override
				public String getShortDescription() {
					// The short description serves as a compact label, while the HTML one carries
					// the detail.
					return "Standard Flat-Processor";
				}
			};
			return stdProcessor;
		}
		
		// ALT delegates to ProcessDemAlternate, whose description suggests cross-checking its
		// output against the standard processor.
		if (processorMode == FlatMode.ALT) {
			IFlatProcessor altProcessor = new IFlatProcessor() {
				@Override
				public void flatProcessDem(PdemState pds) throws Exception {
					ProcessDemAlternate.doProcessDem(pds);
				}
				@Override
				public String getHtmlDescription() {
					return "<html>The Alternate DEM flat-processor is a less-direct port of Dana Kell's improved code.<br>" +
						"It reduces the global data state requirements and may show nominal runtime speed improvement.<br>" +
						"For data that really matters, run both this and the standard then cross-check the results.<br>" +
						"They should be quite close, although some differences may occur due to floating-point ops differences." +
						"</html>";
				}
				@Override
				public String getShortDescription() {
					return "Alternate Flat-Processor";
				}
			};
			return altProcessor;
		}
		
		// EXP is the only mode that calls doProcessDem2; its description warns against real use.
		if (processorMode == FlatMode.EXP) {
			IFlatProcessor expProcessor = new IFlatProcessor() {
				@Override
				public void flatProcessDem(PdemState pds) throws Exception {
					ProcessDemExperimental.doProcessDem2(pds);
				}
				@Override
				public String getHtmlDescription() {
					return "<html>" +
						"<b>/// CAUTION /// WORK IN PROGRESS /// CAUTION ///</b><br>" +
						"NOTE: This menu item currently triggers Robin Hale's doProcessDem2 method.<br>" +
						"This is currently a work-in-progress, and should NOT be used for actual flat-processing work.<br>" +
						"This is algorithm is a substantial reworking of Dana Kell's original code, based on the principles<br>" +
						"and core ideas of his published algorithm.<br>" +
						"It attempts to speed up computation time, but is not currently reliable or stable.<br>" +
						"<b>/// CAUTION /// WORK IN PROGRESS /// CAUTION ///</b><br>" +
						"</html>";
				}
				@Override
				public String getShortDescription() {
					return "Experimental Flat-Processor";
				}
			};
			return expProcessor;
		}

		// EEX and EEX_DIV run the same doProcessDem3 routine and differ only in the useDivide flag
		// passed to it.
		if (processorMode == FlatMode.EEX) {
			IFlatProcessor expProcessor = new IFlatProcessor() {
				@Override
				public void flatProcessDem(PdemState pds) throws Exception {
					// false keeps doProcessDem3 from using the divide-and-conquer step.
					boolean useDivide = false;
					ProcessDemExperimental.doProcessDem3(pds, useDivide);
				}
				@Override
				public String getHtmlDescription() {
					return "<html>This menu item runs Robin Hale's doProcessDem3 method.<br>" +
						"This is an enhanced verions of doProcessDem2.<br>" +
						"It is relatively fast, but can be slowed down by large flat areas<br>" +
						"if they occur on the edges of the DEM grid.<br>" +
						"This algorithm will work with DEM grids that have had custom border masks<br>" +
						"and/or channel dredge modifications imposed prior to flat-processing.<br>" +
						"This is algorithm is a substantial reworking of Dana Kell's original code.<br>" +
						"It is based on the principles and core ideas of Dana's published algorithm,<br>" +
						"but attempts to reduce computation time.<br>" +
						"</html>";
				}
				@Override
				public String getShortDescription() {
					return "Enhanced Experimental Flat-Processor";
				}
			};
			return expProcessor;
		}

		
		if (processorMode == FlatMode.EEX_DIV) {
			IFlatProcessor expProcessor = new IFlatProcessor() {
				@Override
				public void flatProcessDem(PdemState pds) throws Exception {
					// true turns on the divide-and-conquer step; the description says cells may
					// remain unprocessed, to be finished by a second pass in EEX mode.
					boolean useDivide = true;
					ProcessDemExperimental.doProcessDem3(pds, useDivide);
				}
				@Override
				public String getHtmlDescription() {
					return "<html>" +
						"<b>/// CAUTION /// WORK IN PROGRESS /// CAUTION ///</b><br>" +
						"This menu item runs the doProcessDem3 method with a supplemental divide-and-conquer<br>" +
						"algorithmic modification.  It is generally the fastest flat-processor available.<br>" +
						"However, it may leave the DEM grid incompletely flat-processed.<br>" +
						"Users should run a flat-test after using it, and if no-flow cells are found,<br>" +
						"Re-run the just-processed map through the Enhanced Experimental Flat-processor<br>" +
						"Without the divide-and-conquer code active; this will resolve the remaining cells.<br>" +
						"<b>/// CAUTION /// WORK IN PROGRESS /// CAUTION ///</b><br>" +
						"</html>";
				}
				@Override
				public String getShortDescription() {
					return "Enhanced + Div Experimental Flat-Processor";
				}
			};
			return expProcessor;
		}

		// Reached only when processorMode is null, so callers must check for null before using the
		// result.
		return null; 
	}
}
