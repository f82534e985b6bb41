package gov.zenleza.velmautils;

import java.util.Comparator;

/**
 * Orders cell indices by DEM value, highest first, so that contributors come before the cells
 * they drain into.
 */
public class DemComparator implements Comparator<Integer> {

	private final ITopographicData topo;

	public DemComparator(ITopographicData topo) {
		this.topo = topo;
	}

	@Override
	public int compare(Integer iCell1, Integer iCell2) {
		return Double.compare(topo.getDemAt(iCell2), topo.getDemAt(iCell1));
	}
}
