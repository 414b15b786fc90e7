/*
 * Contract for a JGraphX styling scheme. applyStyle prepares the layout, the getters return style
 * strings for person vertices, family vertices and edge kinds, and getWrappedLabel formats label
 * text.
 */
package nl.talrivel.family.tree.graph.jgraphx;

import com.mxgraph.layout.hierarchical.stage.FamilyTreeLayout;
import com.mxgraph.model.mxCell;

import java.util.List;

import nl.talrivel.family.tree.model.IPerson;

public interface JGraphXStyle {

    void applyStyle(FamilyTreeLayout familyTreeLayout);

    String getVertexStyle(IPerson person);

    String getFamilyVortexStyle();

    String getEdgeStyle();

    String getPartnerEdgeStyle();

    String getChildInLawEdgeStyle();

    void applyFamilyNodeStyle(List<mxCell> familyNodes);

    String getWrappedLabel(String label);
}
