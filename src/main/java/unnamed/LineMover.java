/*
 * Inserts or removes a set of lines in a RoundedPolygonView's line list, depending on where a base
 * line crosses an axis. apply compares the base line's Y intercept (when useEnd is set) or its X
 * intercept with a threshold, which can be shifted by twice the spacing. It runs startAction when
 * the intercept is above the threshold and endAction otherwise. baseLine and lineManager must be
 * set before apply.
 */
package unnamed;

import java.util.List;

public class LineMover {

    public enum MoveDirection{ADD, DEL};

    private List<LayoutLine> linesToMove;
    private MoveDirection startAction, endAction, thresholdAction;
    private float threshold;
    private LayoutLine baseLine;
    private float spacing;
    private boolean useEnd;
    private RoundedPolygonView lineManager;

    public void apply(){
        float intercept;
        float newThres;
        if(useEnd){
            intercept = baseLine.getYIntercept();
        }else{
            intercept = baseLine.getXIntercept();
        }
        newThres = threshold;
        // Example: threshold 100 and spacing 5 give 110 with ADD, 90 with DEL, and 100 with a null
        // action.
        if(thresholdAction == MoveDirection.ADD)
            newThres += spacing * 2;
        else if(thresholdAction == MoveDirection.DEL)
            newThres -= spacing * 2;

        // A NaN intercept fails this test and takes the end action.
        if(intercept > newThres) {
            if (startAction == MoveDirection.ADD)
                addLines();
            else if (startAction == MoveDirection.DEL)
                removeLines();
        }else if(!(intercept > newThres)){
            if(endAction == MoveDirection.ADD)
                addLines();
            else if(endAction == MoveDirection.DEL)
                removeLines();

        }
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public void setStartAction(MoveDirection startAction) {
        this.startAction = startAction;
    }

    public void setBaseLine(LayoutLine baseLine) {
        this.baseLine = baseLine;
    }

    public void setLineManager(RoundedPolygonView lineManager) {
        this.lineManager = lineManager;
    }

    public void setLinesToMove(List<LayoutLine> linesToMove) {
        this.linesToMove = linesToMove;
    }

    public void setUseEnd(boolean useEnd) {
        this.useEnd = useEnd;
    }

    public void addLines(){
        List<LayoutLine> list;
        if(linesToMove != null){
            list = lineManager.getLineList();
            // The lines go in only if the first one is absent, so a repeat call does not add them
            // twice. Each line is placed right after its previous line; a previous line that is
            // missing gives index -1, so the line goes to the front. A moved line can follow one
            // inserted earlier in the loop.
            if(list.indexOf(linesToMove.get(0)) == -1) {
                for (LayoutLine layoutLine: linesToMove)

                    list.add(list.indexOf(layoutLine.getPreviousLine()) + 1, layoutLine);

            }
        }
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public void setEndAction(MoveDirection endAction) {
        this.endAction = endAction;
    }

    public void removeLines(){
        List<LayoutLine> list;
        if(linesToMove != null){
            list = lineManager.getLineList();
            for (LayoutLine layoutLine:linesToMove
                    ) {
                // Lines not in the list are skipped. Removal matches by name through
                // LayoutLine.equals.
                if(list.indexOf(layoutLine) != -1)
                    list.remove(layoutLine);
            }
        }
    }

    public void setThresholdAction(MoveDirection thresholdAction) {
        this.thresholdAction = thresholdAction;
    }
}
