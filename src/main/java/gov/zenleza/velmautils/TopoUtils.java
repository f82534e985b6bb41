package gov.zenleza.velmautils;

import java.util.Map;

/**
 * Catchment tests on cells addressed by integer index.
 */
public class TopoUtils {

  /**
   * Tests two cells are in the same catchment, either by deducing the structure from the DEM and
   * Flow direction, or by comparison to the reach data.
   * Note for efficiency, it's assumed that the argument destinations are neighbors and in a valid "from cell"
   * destination, value pair of the Flow Direction Map.
   *
   * @param topo Topographic data
   * @param iCellToReachMap A map of cell index to reach. When null or empty, the cells are always
   * treated as being in the same catchment.
   * @param iFromParent Index of the cell to test
   * @param iChild Index of the neighbor cell
   * @param drFromParentToChild The direction from iFromParent to iChild
   * @return True if the two cells are in the same catchment as indicated by the argument data, otherwise false.
   */
  public static boolean areCellsInSameCatchment(ITopographicData topo, Map<Integer, Integer> iCellToReachMap,
          int iFromParent, int iChild, int drFromParentToChild) {

    // no reach data given, we'll let anything change reach and let the co-flow algorithms fail
    // to find where it should belong in a subsequent reach formulation attempt, and so prompt a re-reach
    if (iCellToReachMap == null) return true;

    // an empty reach map gives no reach data either
    if ((iCellToReachMap != null) && iCellToReachMap.isEmpty()) return true;

    // parent is higher and flows into the child?
    if ((topo.getDemAt(iFromParent) > topo.getDemAt(iChild))
            && topo.getFdirAt(iFromParent) == drFromParentToChild) return true;

    // child is higher and flows into the parent (opposite direction)?
    if (topo.getDemAt(iChild) > topo.getDemAt(iFromParent)) {
      // A direction code 4 above or below is taken as the reverse of drFromParentToChild; for
      // example, 2 pairs with 6.
      if (topo.getFdirAt(iChild) == drFromParentToChild - 4
              || topo.getFdirAt(iChild) == drFromParentToChild + 4)
        return true;
    }

    // for one of them to be in a reach they must both be there and both be in the same one
    if (iCellToReachMap.containsKey(iFromParent)) {
      // Unboxed to int, so the comparison below unboxes the child's reach and compares values
      // rather than Integer identity.
      int reach = iCellToReachMap.get(iFromParent);
      if (iCellToReachMap.containsKey(iChild)) {
        return (iCellToReachMap.get(iChild) == reach);
      }
    }

    // Reached when neither cell flows into the other and the two cells do not share a reach.
    return false;
  }

}
