/*
 * Refines the x coordinates from the inherited hierarchical assignment for family vertices,
 * meaning cells styled with one of the two family vertex styles. After the base execute runs, a
 * first pass moves each family vertex to the midpoint of its mxCell sources. A second pass works
 * out, for each family vertex, the shift that would centre its targets under it, and hands these
 * shifts to FamilyNodeMover. The mover then moves the targets or shifts the lower ranks. The
 * second pass reads the x values written by the first, so the order in execute matters.
 */
package com.mxgraph.layout.hierarchical.stage;

import com.mxgraph.layout.hierarchical.model.mxGraphAbstractHierarchyCell;
import com.mxgraph.layout.hierarchical.model.mxGraphHierarchyEdge;
import com.mxgraph.layout.hierarchical.model.mxGraphHierarchyModel;
import com.mxgraph.layout.hierarchical.model.mxGraphHierarchyNode;
import com.mxgraph.layout.hierarchical.mxHierarchicalLayout;
import com.mxgraph.model.mxCell;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nl.talrivel.family.tree.graph.jgraphx.AbstractJGraphXStyle;

/**
 * Operates on family vertices.
 * Places family vertex in the middle of their parents.
 * Places family vertex's children row relative to the family vertex.
 */
public class FamilyCoordinateAssignment extends mxCoordinateAssignment {

    /**
     * The mover calls back into this assignment for setCellLocations and the layout, so it is
     * built with this instance.
     */
    private final FamilyNodeMover familyNodeMover = new FamilyNodeMover(this);

    /**
     * The rank representing the lowest family connection.
     * Lowest connection is between parent and family vertex.
     */
    public static final int LOWEST_FAMILY_RANK = 1;

    public FamilyCoordinateAssignment(mxHierarchicalLayout layout, double intraCellSpacing, double interRankCellSpacing,
                                      int orientation, double initialX, double parallelEdgeSpacing) {
        super(layout, intraCellSpacing, interRankCellSpacing, orientation, initialX, parallelEdgeSpacing);
    }

    @Override
    public void execute(Object parent) {
        // The base assignment must run first, because both passes below read and adjust the x
        // values it computes.
        super.execute(parent);

        mxGraphHierarchyModel model = layout.getModel();
        placeFamilyVertexInMiddleOfParents(model);
        placeChildrenRowRelativeToFamilyVertex(model);
    }

    private void placeFamilyVertexInMiddleOfParents(mxGraphHierarchyModel model) {
        for(int rankIndex=0; rankIndex<model.ranks.size(); rankIndex++){
            for(mxGraphAbstractHierarchyCell cell : model.ranks.get(rankIndex)) {
                mxGraphHierarchyNode hierarchyNode = getFamilyNode(cell);
                if (hierarchyNode != null) {
                    double middleOfParents = getMiddleOfParentNodes(rankIndex, hierarchyNode);
                    hierarchyNode.setX(rankIndex, middleOfParents);
                }
            }
        }
        // Writes the adjusted x values to the graph once, after every rank is processed, so the
        // graph shows the centred family vertices before the children pass runs.
        setCellLocations(layout.getGraph(), model);
    }

    /**
     * Returns the midpoint of the smallest and largest x among mxCell-backed source nodes, read at
     * the family vertex's rank. For parents at 20 and 100 the result is 20 + (100 - 20) / 2 = 60,
     * and for one parent it is that parent's x.
     */
    private double getMiddleOfParentNodes(int rankIndex, mxGraphHierarchyNode hierarchyNode) {
        double parentMinX = Double.MAX_VALUE;
        double parentMaxX = 0;

        for(mxGraphHierarchyEdge sourceEdge : hierarchyNode.connectsAsTarget){
            mxGraphHierarchyNode sourceHierarchyNode = sourceEdge.source;
            if(sourceHierarchyNode.cell instanceof mxCell){
                double parentX = sourceHierarchyNode.getX(rankIndex);
                if(parentMinX>parentX) parentMinX = parentX;
                if(parentMaxX<parentX) parentMaxX = parentX;
            }
        }

        return parentMinX+((parentMaxX-parentMinX)/2);
    }

    /**
     * For each rank, collects one suggested move per family vertex and the pre-move x of its
     * children, moving children as it goes. moveRow then shifts the row by the average of the
     * moves.
     */
    private void placeChildrenRowRelativeToFamilyVertex(mxGraphHierarchyModel model) {
        for(int rankIndex = 0; rankIndex<model.ranks.size(); rankIndex++){
            List<Double> suggestedMoves = new ArrayList<>();
            Map<mxGraphHierarchyNode, Double> originalLocation = new ConcurrentHashMap<>();

            for(mxGraphAbstractHierarchyCell cell : model.ranks.get(rankIndex)){
                mxGraphHierarchyNode hierarchyNode = getFamilyNode(cell);

                if(hierarchyNode != null){
                    // Recorded before moveChildren changes anything, so moveRow can restore the
                    // children if the moved children overlap.
                    saveOriginalLocationsOfChildren(rankIndex, originalLocation, hierarchyNode);

                    double middleOfChildren = getMiddleOfChildrenNodes(rankIndex, hierarchyNode);
                    // The move is positive when the children's centre lies left of the family
                    // vertex. With the vertex at 100 and children at 40 and 80, the centre is 60
                    // and the move is 40.
                    double suggestedMove = hierarchyNode.getX(rankIndex) - middleOfChildren;
                    suggestedMoves.add(suggestedMove);

                    familyNodeMover.moveChildren(model, rankIndex, hierarchyNode, suggestedMove);
                }
            }
            familyNodeMover.moveRow(model, rankIndex, suggestedMoves, originalLocation);
        }
    }

    /**
     * Only the first x seen for a child is stored, so a child reached from two family vertices in
     * one rank keeps its value from before either move.
     */
    private void saveOriginalLocationsOfChildren(int rankIndex, Map<mxGraphHierarchyNode, Double> originalLocation, mxGraphHierarchyNode hierarchyNode) {
        for(mxGraphHierarchyEdge targetEdge : hierarchyNode.connectsAsSource){
            mxGraphHierarchyNode targetHierarchyNode = targetEdge.target;

            if(targetHierarchyNode.cell instanceof mxCell){
                double childX = targetHierarchyNode.getX(rankIndex);
                Double targetHierarchyNodeX = originalLocation.get(targetHierarchyNode);
                if(targetHierarchyNodeX == null) {
                    originalLocation.put(targetHierarchyNode, childX);
                }
            }
        }
    }

    /**
     * Applies the same midpoint rule as for parents, here to mxCell-backed target nodes.
     */
    private double getMiddleOfChildrenNodes(int rankIndex, mxGraphHierarchyNode hierarchyNode) {
        double childrenMinX = Double.MAX_VALUE;
        double childrenMaxX = 0;

        for(mxGraphHierarchyEdge targetEdge : hierarchyNode.connectsAsSource){
            mxGraphHierarchyNode targetHierarchyNode = targetEdge.target;

            if(targetHierarchyNode.cell instanceof mxCell){
                double childX = targetHierarchyNode.getX(rankIndex);
                if(childrenMinX>childX) childrenMinX = childX;
                if(childrenMaxX<childX) childrenMaxX = childX;
            }
        }

        return childrenMinX+((childrenMaxX-childrenMinX)/2);
    }

    /**
     * Returns the node only when it wraps an mxCell whose style equals one of the two family
     * vertex styles. Hierarchy edge cells and all other nodes yield null, and both passes skip
     * them.
     */
    private mxGraphHierarchyNode getFamilyNode(mxGraphAbstractHierarchyCell cell) {
        if (!(cell instanceof mxGraphHierarchyNode)) {
            return null;
        }
        mxGraphHierarchyNode hierarchyNode = (mxGraphHierarchyNode) cell;
        if (!(hierarchyNode.cell instanceof mxCell)) {
            return null;
        }
        mxCell familyCell = (mxCell) hierarchyNode.cell;
        if (!familyCell.getStyle().equals(AbstractJGraphXStyle.FAMILY_VERTEX_STYLE)
                && !familyCell.getStyle().equals(AbstractJGraphXStyle.SINGLE_PARENT_FAMILY_VERTEX_STYLE)) {
            return null;
        }
        return hierarchyNode;
    }
}
