/*
 * Carries out the x shifts that the family coordinate assignment requests: moving a family
 * vertex's targets, undoing those moves from saved positions, and shifting a rank together with
 * every rank of lower index. Each of these ends with setCellLocations on the owning assignment, so
 * graph geometry follows the hierarchy nodes. For each rank, moveRow is called once, after
 * moveChildren has run for every family vertex of that rank.
 */
package com.mxgraph.layout.hierarchical.stage;

import com.mxgraph.layout.hierarchical.model.mxGraphAbstractHierarchyCell;
import com.mxgraph.layout.hierarchical.model.mxGraphHierarchyEdge;
import com.mxgraph.layout.hierarchical.model.mxGraphHierarchyModel;
import com.mxgraph.layout.hierarchical.model.mxGraphHierarchyNode;
import com.mxgraph.model.mxCell;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class FamilyNodeMover {

    private final mxCoordinateAssignment coordinateAssignment;

    public FamilyNodeMover(mxCoordinateAssignment coordinateAssignment) {
        this.coordinateAssignment = coordinateAssignment;
    }

    /**
     * The row shift is the mean of the rank's suggested moves, so moves of 40 and -10 give 15. A
     * rank with no family vertices gives 0, and moveRankAndLowerRanks then returns at once.
     */
    public void moveRow(mxGraphHierarchyModel model, int rankIndex, List<Double> suggestedMoves, Map<mxGraphHierarchyNode, Double> originalLocation) {
        Double average = 0d;
        if (!suggestedMoves.isEmpty()) {
            average = suggestedMoves.stream().mapToDouble(val -> val).average().getAsDouble();
        }

        // At rank 1 the children were already moved one by one. Only if one of them overlaps
        // another are those moves undone, and rank 0 is shifted by the average instead.
        if (rankIndex == FamilyCoordinateAssignment.LOWEST_FAMILY_RANK) {
            Set<mxGraphHierarchyNode> keySet = originalLocation.keySet();
            for (mxGraphHierarchyNode child : keySet) {
                if (isOverlap(keySet, child, rankIndex)) {
                    //Overlapping children: undo the children movement and shift the row instead
                    restoreChildrenMovement(model, originalLocation, rankIndex);
                    moveRankAndLowerRanks(model, rankIndex - 1, average);
                    break;
                }
            }
        }

        // At other ranks the children are not moved one by one, so rank rankIndex - 1 and every
        // rank below it shift by the average. For rank 0 no node's x changes.
        if (rankIndex != FamilyCoordinateAssignment.LOWEST_FAMILY_RANK) {
            moveRankAndLowerRanks(model, rankIndex - 1, average);
        }
    }

    public void restoreChildrenMovement(mxGraphHierarchyModel model, Map<mxGraphHierarchyNode, Double> originalLocation, Integer rankIndex) {
        for (Map.Entry<mxGraphHierarchyNode, Double> entry : originalLocation.entrySet()) {
            entry.getKey().setX(rankIndex, entry.getValue());
        }
        coordinateAssignment.setCellLocations(coordinateAssignment.layout.getGraph(), model);
    }

    public void moveChildren(mxGraphHierarchyModel model, int rankIndex, mxGraphHierarchyNode hierarchyNode, double suggestedMove) {
        // Acts only at rank 1; at other ranks the suggested move is left to moveRow.
        if(rankIndex == FamilyCoordinateAssignment.LOWEST_FAMILY_RANK){
            for(mxGraphHierarchyEdge targetEdge : hierarchyNode.connectsAsSource){
                mxGraphHierarchyNode targetHierarchyNode = targetEdge.target;

                if(targetHierarchyNode.cell instanceof mxCell){
                    double childX = targetHierarchyNode.getX(rankIndex);
                    targetHierarchyNode.setX(rankIndex, childX+suggestedMove);
                }
            }
            coordinateAssignment.setCellLocations(coordinateAssignment.layout.getGraph(), model);
        }
    }

    /**
     * Adds size to the x of every hierarchy node in ranks rank down to 0. A size of exactly 0
     * skips both the loop and the graph update.
     */
    public void moveRankAndLowerRanks(mxGraphHierarchyModel model, Integer rank, Double size) {
        if (size == 0) return;
        for (int rankIndex = rank; rankIndex >= 0; rankIndex--) {
            for (mxGraphAbstractHierarchyCell cell : model.ranks.get(rankIndex)) {
                if (cell instanceof mxGraphHierarchyNode) {
                    mxGraphHierarchyNode hierarchyNode = (mxGraphHierarchyNode) cell;
                    hierarchyNode.setX(rankIndex, hierarchyNode.getX(rankIndex) + size);
                }
            }
        }
        coordinateAssignment.setCellLocations(coordinateAssignment.layout.getGraph(), model);
    }

    /**
     * Returns true when node's x falls within [x, x + width] of any other node in the set. Only
     * the left edge of node is tested against each other node's span.
     */
    private boolean isOverlap(Set<mxGraphHierarchyNode> set, mxGraphHierarchyNode node, Integer rankIndex) {
        double nodeXLocation = node.getX(rankIndex);
        for (mxGraphHierarchyNode child : set) {
            if (!child.equals(node)) {
                double childStartXLocation = child.getX(rankIndex);
                double childEndXLocation = childStartXLocation + child.width;
                if (nodeXLocation >= childStartXLocation && nodeXLocation <= childEndXLocation) {
                    return true;
                }
            }
        }
        return false;
    }
}
