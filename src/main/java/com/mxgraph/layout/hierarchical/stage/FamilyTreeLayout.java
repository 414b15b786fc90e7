/*
 * Hierarchical layout for family trees in which family vertices sit between parents and children.
 * It plugs FamilyCoordinateAssignment into the placement stage and drops edges registered as
 * partner edges from what the layout sees. It also widens the root set with the cells reached
 * through a root's edges. After the inherited execute finishes, and only if a FamilyTreeRankStyle
 * has been set, every node's style is replaced by the ranked style for its family tree rank.
 * setPartnerEdges and setFamilyTreeRankStyle take effect only if called before execute.
 */
package com.mxgraph.layout.hierarchical.stage;

import com.mxgraph.layout.hierarchical.model.mxGraphAbstractHierarchyCell;
import com.mxgraph.layout.hierarchical.model.mxGraphHierarchyNode;
import com.mxgraph.layout.hierarchical.model.mxGraphHierarchyRank;
import com.mxgraph.layout.hierarchical.mxHierarchicalLayout;
import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxICell;
import com.mxgraph.view.mxGraph;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import nl.talrivel.family.tree.graph.jgraphx.AbstractJGraphXStyle;

public class FamilyTreeLayout extends mxHierarchicalLayout {

    private FamilyTreeRankStyle familyTreeRankStyle;
    private List<mxCell> partnerEdges;

    /**
     * Creates a family tree layout for the given graph.
     *
     * @param graph
     *         the graph to be laid out
     */
    public FamilyTreeLayout(mxGraph graph) {
        super(graph);
    }

    @Override
    public double placementStage(double initialX, Object parent) {
        FamilyCoordinateAssignment coordinateAssignment = new FamilyCoordinateAssignment(this, this.intraCellSpacing, this.interRankCellSpacing, this.orientation, initialX, this.parallelEdgeSpacing);
        // Edges are routed straight in every run of this layout.
        coordinateAssignment.edgeStyle = mxCoordinateAssignment.HierarchicalEdgeStyle.STRAIGHT;
        coordinateAssignment.setFineTuning(fineTuning);
        coordinateAssignment.execute(parent);
        return coordinateAssignment.getLimitX() + interHierarchySpacing;
    }

    @Override
    public void execute(Object parent) {
        super.execute(parent);
        if (familyTreeRankStyle != null) {
            // Ranks are walked in ascending order. The family tree rank depends only on the rank
            // index and the model's max rank, so every node in one rank gets the same mapping.
            Map<Integer, mxGraphHierarchyRank> modelRanks = getModelRanks();
            TreeSet<Integer> orderedRanks = new TreeSet<>(modelRanks.keySet());

            for (Integer rank : orderedRanks) {
                mxGraphHierarchyRank nodesInRank = modelRanks.get(rank);
                for (mxGraphAbstractHierarchyCell node : nodesInRank) {
                    if (node instanceof mxGraphHierarchyNode) {
                        Object cell = ((mxGraphHierarchyNode) node).cell;
                        Integer familyTreeRank = getFamilyTreeRank(rank, getModelMaxRank());
                        String style = graph.getModel().getStyle(cell);
                        // Odd ranks map to -1, so their nodes keep their current style unless a
                        // mapping for rank -1 exists.
                        String rankedStyle = familyTreeRankStyle.getRankedStyle(style, familyTreeRank);
                        graph.setCellStyle(rankedStyle, new Object[]{cell});
                    }
                }
            }
        }
    }

    @Override
    public List<Object> findRoots(Object parent, Set<Object> vertices) {
        // Each edge of a root adds both of its ends unless they are already present or styled as
        // family vertices. Cells linked directly to a root therefore also become roots.
        List<Object> roots = super.findRoots(parent, vertices);
        List<Object> rootsIncludingThePartner = new ArrayList<>();
        rootsIncludingThePartner.addAll(roots);

        for(Object cell : roots){
            if (cell instanceof mxCell) {
                mxCell mxCell = (mxCell)cell;
                for(int index=0; index<mxCell.getEdgeCount(); index++){
                    mxICell edge = mxCell.getEdgeAt(index);
                    if(edge instanceof mxCell) {
                        mxCell mxEdge = (mxCell)edge;
                        addToRoot(rootsIncludingThePartner, mxEdge.getSource());
                        addToRoot(rootsIncludingThePartner, mxEdge.getTarget());
                    }
                }
            }
        }
        return rootsIncludingThePartner;
    }

    private void addToRoot(List<Object> rootsIncludingThePartner, mxICell cell) {
        if(!rootsIncludingThePartner.contains(cell)
                && !cell.getStyle().equals(AbstractJGraphXStyle.FAMILY_VERTEX_STYLE)
                && !cell.getStyle().equals(AbstractJGraphXStyle.SINGLE_PARENT_FAMILY_VERTEX_STYLE)){
            rootsIncludingThePartner.add(cell);
        }
    }

    @Override
    public Object[] getEdges(Object cell) {
        Object[] edges = super.getEdges(cell);
        List<Object> edgesWithoutPartnerEdges = new ArrayList<>();
        for(Object edge : edges) {
            // A null partner list keeps every edge; otherwise, listed edges are left out of what
            // the hierarchy is built from.
            if (!(partnerEdges != null && partnerEdges.contains(edge))) {
                edgesWithoutPartnerEdges.add(edge);
            }
        }
        return edgesWithoutPartnerEdges.toArray();
    }

    private Map<Integer, mxGraphHierarchyRank> getModelRanks() {
        return getModel().ranks;
    }

    private int getModelMaxRank() {
        return getModel().maxRank;
    }

    /**
     * Converts a hierarchy rank to a number counted from maxRank, which maps to 1. Odd ranks
     * return -1, and for even ranks the odd ranks above are subtracted. With maxRank 4, rank 4
     * gives 1, rank 2 gives 3 - 1 = 2 and rank 0 gives 5 - 2 = 3.
     */
    protected Integer getFamilyTreeRank(Integer hierarchicalRank, Integer maxRank) {
        if (hierarchicalRank % 2 != 0) return -1;
        Integer familyTreeRank = maxRank - hierarchicalRank +1;
        Integer familyConnectors = (familyTreeRank - 1) / 2;
        familyTreeRank = familyTreeRank - familyConnectors;
        return familyTreeRank;
    }

    public void setFamilyTreeRankStyle(FamilyTreeRankStyle familyTreeRankStyle) {
        this.familyTreeRankStyle = familyTreeRankStyle;
    }

    public FamilyTreeRankStyle getFamilyTreeRankStyle() {
        return familyTreeRankStyle;
    }

    public void setPartnerEdges(List<mxCell> partnerEdges) {
        this.partnerEdges = partnerEdges;
    }
}
