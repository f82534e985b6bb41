/*
 * Scores simulated values against observed values for one loop index and an inclusive year range,
 * using the Nash-Sutcliffe efficiency. Each accepted pair updates a running observed sum, the sum
 * of squared observed-minus-simulated errors and a list of the observed values. getNsCoefficient
 * divides the error sum by the squared spread of those observations around their mean, which it
 * recomputes from the list on each call. reset clears every accumulator, so one instance can score
 * another run.
 */
package gov.zenleza.velmautils;

import java.util.ArrayList;
import java.util.List;

public class InlineNashSutcliffeCalculator {
    private int targetLoop;
    private int startYear;
    private int stopYear;

    private int dataCount;
    private double obsSum;
    private double numeratorDiffSum;
    private List<Double> obsVals;

    public InlineNashSutcliffeCalculator(int targetLoop, int startYear, int stopYear) {
        this.targetLoop = targetLoop;
        this.startYear = startYear;
        this.stopYear = stopYear;
        obsVals = new ArrayList<>();
        reset();
    }

    public void reset() {
        dataCount = 0;
        obsSum = 0;
        numeratorDiffSum = 0;
        obsVals.clear();
    }

    /**
     * A pair counts only if its loop equals targetLoop and its year lies in the inclusive range;
     * any other pair leaves all state unchanged and returns false.
     */
    public boolean addDataElement(int currentLoop, int currentYear, double obsVal, double simVal) {
        boolean validLoop = currentLoop == targetLoop;
        boolean validYear = currentYear >= startYear && currentYear <= stopYear;
        if (validLoop && validYear) {
            dataCount++;
            obsVals.add(obsVal);
            obsSum += obsVal;
            numeratorDiffSum += Math.pow(obsVal - simVal, 2);
            return true;
        } else {
            return false;
        }
    }

    /**
     * For observations 1, 2, 3 and simulations 1, 2, 4 the squared-error sum is 1, the mean is 2
     * and the spread is 2, which gives 0.5. With no elements the mean is 0/0, so the result is
     * NaN.
     */
    public double getNsCoefficient() {
        return 1 - numeratorDiffSum / getDenominatorDiffSum();
    }

    public String getSummaryText(boolean showInternals) {
        StringBuilder sb = new StringBuilder("Nash-Sutcliffe");
        sb.append(" Coefficient=" + getNsCoefficient());
        // targetLoop is shown one-based, so 0 prints as Loop=1.
        sb.append(" Loop=" + (targetLoop + 1));
        if (startYear == stopYear) {
            sb.append(" Year=" + startYear);
        }
        else {
            sb.append(" Years=[" + startYear + " to " + stopYear + "]");
        }
        if (showInternals) {
            sb.append(" InternalState: ");
            sb.append(" elementCount=" + dataCount);
            sb.append(" obsSum=" + obsSum);
            sb.append(" obsMean=" + getObsMean());
            sb.append(" numeratorDiffSum=" + numeratorDiffSum);
            sb.append(" denominatorDiffSum=" + getDenominatorDiffSum());
        }
        return sb.toString();
    }

    private double getObsMean() {
        return obsSum / dataCount;
    }

    private double getDenominatorDiffSum() {
        double obsMean = getObsMean();
        double denominatorDiffSum = 0.0;
        for (double obsVal : obsVals) {
            denominatorDiffSum += Math.pow(obsVal - obsMean, 2);
        }

        return denominatorDiffSum;
    }
}
