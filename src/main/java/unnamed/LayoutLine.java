/*
 * A named straight line kept both as two end points and as the coefficients of ax + by + c = 0,
 * together with its slope and its angle to the horizontal. setPoints recomputes the coefficients
 * and the angle, while slope is set once in the constructor. updateCrossover slides the line so it
 * passes through a given point with that slope, rebuilding it from two far-apart points. Crossover
 * points added to the line are reduced by findExtremePoints to the two farthest apart, ordered by
 * x. Equality and hashing go by name only.
 */
package unnamed;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class LayoutLine implements Cloneable{

    private String name;
    private LayoutLine previousLine;
    private PointF pointStart,pointEnd;
    // Points representing the beginning and the end of the most separate
    // crossovers on the line
    private PointF sExtremePoint, eExtremePoint;

    /**
     * Points added through addCrossover and scanned by findExtremePoints.
     */
    private List<PointF> crossoverList;
    private boolean isPublic = false;
    /** If true then the border is linked to the Y axis otherwise it will be
     * linked to the X axis.*/
    private boolean isBorderFromY;

    /** Bounds of the layout to be used when public lines are in effect */
    private float minBorder = -1, maxBorder = -1;
    public float lineA, lineB, lineC;// ax + by + c = 0
    public float slope;// y = kx + c
    /**
     * Angle to the horizontal in whole degrees, from 0 to 90, set by setPoints.
     */
    public float angle;

    public LayoutLine(String name, float startX, float startY, float endX, float endY) {
        this.eExtremePoint = new PointF();
        this.name = name;
        // The three fields start as one shared PointF. setPoints then gives the start and end
        // points their own objects, which leaves sExtremePoint at the origin until
        // findExtremePoints runs.
        this.sExtremePoint = this.pointStart = this.pointEnd = new PointF();
        this.crossoverList = new ArrayList<>();
        setPoints(startX, startY, endX, endY);
        // With startX == endX the float division gives infinity, or NaN if both points coincide;
        // no exception is thrown.
        this.slope = (endY - startY)/(endX - startX);
    }

    /** Calculates this line's X intercept.*/
    public float getXIntercept() {
        // Solves a·x + c = 0 with y = 0. A horizontal line has lineA 0, which makes the result
        // infinite or NaN.
        return -(lineC / lineA);
    }

    public PointF getPointStart() {
        return pointStart;
    }

    public LayoutLine getPreviousLine() {
        return previousLine;
    }

    public String getName() {
        return name;
    }

    /**
     * Removes all the items from the CrossoverList.
     */
    public void clearCrossovers(){
        crossoverList.clear();
    }

    public void setMinBorder(float minBorder) {
        this.minBorder = minBorder;
    }

    public void setPoints(float startX, float startY, float endX, float endY) {
        pointStart = new PointF(startX, startY);
        pointEnd = new PointF(endX, endY);

        // Example: from (0,0) to (10,5) gives a = 5, b = -10, c = 0, that is 5x - 10y = 0. For the
        // angle, o = 10 and h = 5, and asin(5/√125) ≈ 26.57°, which rounds to 27.
        lineA = (endY -  startY);
        lineB = (startX  -  endX);
        lineC = (endX*startY) - (startX*endY);

        float h, o;
        o = Math.abs(pointStart.x - pointEnd.x);
        h = Math.abs(pointStart.y - pointEnd.y);
        // Equal end points give 0/0. Math.round of NaN returns 0, so the angle is then 0.
        this.angle = Math.round((float) (Math.asin(h/Math.sqrt(o*o+h*h)) / Math.PI * 180));
    }

    public void addCrossover(PointF crossover){
        crossoverList.add(crossover);
    }

    public void setPreviousLine(LayoutLine previousLine) {
        this.previousLine = previousLine;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public boolean isPublic() {
        return isPublic;
    }

    /**
     * Moves this line so that it passes through the given point, keeping
     * its slope.
     * @param crossover the crossover point
     */
    public boolean updateCrossover(PointF crossover) {
        if(crossover == null)
            return false;
        float k2b, k1 = slope;
        PointF pointForXMethod, pointForYMethod;
        float biggerNumber, biggerY;
        float biggerX;
        DisplayUtil displayUtil = DisplayUtil.getInstance();
        boolean makePublic;

        // A vertical line is rebuilt through crossover.x, running from y = 0 to the far value from
        // scaleDp(1000).
        if (pointStart.x == pointEnd.x) {
            biggerY = displayUtil.scaleDp(1000.0F);
            pointForYMethod = new PointF(crossover.x, 0);
            pointForXMethod = new PointF(crossover.x, biggerY);

        } else if (pointStart.y == pointEnd.y) {
            biggerX = displayUtil.scaleDp(1000.0F);
            pointForYMethod = new PointF(0, crossover.y);
            pointForXMethod = new PointF(biggerX,crossover.y);
        } else {
            /* y = k1*x + b   => b= y - k1*x */
            k2b = crossover.y - (k1 * crossover.x);
            // Example: with slope 0.5 through (4, 6), b = 6 - 2 = 4, so the points are (0, 4) and
            // (X, 0.5X + 4), where X is the far x.
            biggerNumber = displayUtil.scaleDp(1000.0F);
            pointForYMethod = new PointF(0, k2b);
            pointForXMethod = new PointF(biggerNumber, k1 * biggerNumber + k2b);
        }

        makePublic = isPublic && minBorder != -1 && maxBorder != -1;
        if (makePublic) {
            LayoutLine copy = this.copyLine();
            // Clearing isPublic keeps the nested call on the copy from entering this branch again.
            copy.isPublic = false;
            copy.updateCrossover(crossover);
            // The bounds check does not change the result
            if (isBorderFromY) {
                float intercept = copy.getYIntercept();
                if (minBorder <= intercept && intercept <= maxBorder) {
                }
            } else {
                float intercept = copy.getXIntercept();
                if (minBorder <= intercept && intercept <= maxBorder) {
                }
            }
        }

        // Only here does this line move. setPoints recomputes a, b, c and the angle, while slope
        // keeps the value used above.
        setPoints(pointForYMethod.x, pointForYMethod.y, pointForXMethod.x,
                pointForXMethod.y);
        return true;
    }

    /** Calculates this line's Y intercept. */
    public float getYIntercept(){
        // Solves b·y + c = 0 with x = 0. A vertical line has lineB 0, which makes the result
        // infinite or NaN.
        return -(lineC / lineB);
    }

    public PointF getPointEnd() {
        return pointEnd;
    }

    public LayoutLine copyLine() {
        // The copy gets the name, the end points and new PointF copies of the extreme points. It
        // starts with no crossovers, no previous line, no public flag and unset borders, and its
        // slope is recomputed from the end points.
        LayoutLine copy = new LayoutLine(name, pointStart.x, pointStart.y, pointEnd.x, pointEnd.y);
        copy.sExtremePoint = new PointF(sExtremePoint.x, sExtremePoint.y);
        copy.eExtremePoint = new PointF(eExtremePoint.x, eExtremePoint.y);
        return copy;
    }

    /**
     * Compares every ordered pair and keeps the pair with the largest squared distance; of that
     * pair, the point with smaller x becomes sExtremePoint. Ties keep the first pair found because
     * the test is strict. With fewer than two distinct points nothing changes, since no distance
     * exceeds 0. The extremes are the list's own PointF objects, not copies.
     */
    public void findExtremePoints(){
        double distance;
        double bigDistanceSoFar = 0;

        for (int i = 0; i<crossoverList.size(); i++) {

            for (int j = 0; j<crossoverList.size();j++ ) {

                distance =  Math.abs(Math.pow((double)(crossoverList.get(i).y - crossoverList.get(j).y),2) +
                          Math.pow((double)(crossoverList.get(i).x - crossoverList.get(j).x),2));

                if(distance > bigDistanceSoFar){

                    if(crossoverList.get(i).x < crossoverList.get(j).x){
                        sExtremePoint = crossoverList.get(i);
                        eExtremePoint = crossoverList.get(j);
                        bigDistanceSoFar = distance;

                    }
                    else{
                        sExtremePoint = crossoverList.get(j);
                        eExtremePoint = crossoverList.get(i);
                        bigDistanceSoFar = distance;

                    }
                }
            }
        }
    }

    public void setMaxBorder(float maxBorder) {
        this.maxBorder = maxBorder;
    }

    public void setBorderFromY(boolean isBorderFromY) {
        this.isBorderFromY = isBorderFromY;
    }


    public PointF getSExtremePoint() {
        return sExtremePoint;
    }

    @Override
    public Object clone(){
        // Returns copyLine's result without calling super.clone, so it carries only what copyLine
        // copies.
        return this.copyLine();
    }

    public PointF getEExtremePoint() {
        return eExtremePoint;
    }

    @Override
    public boolean equals(Object o) {
        boolean b;
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LayoutLine that = (LayoutLine) o;
        // Two null names count as equal.
        if (name != null)
            b = name.equals(that.name);
        else
            b = that.name == null;
        return b;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public String toString() {
        // previousLine is printed through its own toString, so each line in the chain of previous
        // lines is nested inside the string.
        return "LayoutLine{" +
                "name='" + name + '\'' +
                ", previousLine=" + previousLine +
                ", pointStart=" + pointStart +
                ", pointEnd=" + pointEnd +
                ", sExtremePoint=" + sExtremePoint +
                ", eExtremePoint=" + eExtremePoint +
                ", crossoverList=" + crossoverList +
                ", isPublic=" + isPublic +
                ", isBorderFromY=" + isBorderFromY +
                ", minBorder=" + minBorder +
                ", maxBorder=" + maxBorder +
                ", A="+ lineA +
                ", B="+ lineB +
                ", C="+ lineC +
                ", K="+ slope +
                ", angle=" + angle +
                '}';
    }
}
