/*
 * Adds four rank-specific vertex styles to the layout's graph stylesheet and hands the layout a
 * rank style that maps the base vertex style to them. Each new style is a copy of the base vertex
 * style with only the fill colour changed. The parent's applyStyle runs first, so that the base
 * style can be read and copied.
 */
package nl.talrivel.family.tree.graph.jgraphx;

import com.mxgraph.layout.hierarchical.stage.FamilyTreeLayout;
import com.mxgraph.layout.hierarchical.stage.FamilyTreeRankStyle;
import com.mxgraph.util.mxConstants;
import com.mxgraph.view.mxStylesheet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JGraphXRankStyle extends AbstractJGraphXStyle {
    @Override
    public void applyStyle(FamilyTreeLayout familyTreeLayout) {
        // The copies below read VERTEX_STYLE from the stylesheet, so it must be registered before
        // this point. A null entry would make the ConcurrentHashMap copy constructor throw
        // NullPointerException.
        super.applyStyle(familyTreeLayout);
        mxStylesheet stylesheet = familyTreeLayout.getGraph().getStylesheet();

        Map<String, Map<String, Object>> styles = stylesheet.getStyles();
        Map<String, Object> defaultVertexStyle = styles.get(VERTEX_STYLE);

        // Each rank gets its own copy, so changing one fill colour leaves the base style and the
        // other ranks untouched.
        Map<String, Object> vertexStyleRank1 = new ConcurrentHashMap<>(defaultVertexStyle);
        vertexStyleRank1.put(mxConstants.STYLE_FILLCOLOR, "#163761");

        Map<String, Object> vertexStyleRank2 = new ConcurrentHashMap<>(defaultVertexStyle);
        vertexStyleRank2.put(mxConstants.STYLE_FILLCOLOR, "#235980");

        Map<String, Object> vertexStyleRank3 = new ConcurrentHashMap<>(defaultVertexStyle);
        vertexStyleRank3.put(mxConstants.STYLE_FILLCOLOR, "#2B769E");

        Map<String, Object> vertexStyleRank4 = new ConcurrentHashMap<>(defaultVertexStyle);
        vertexStyleRank4.put(mxConstants.STYLE_FILLCOLOR, "#34A2CC");

        // These registered names must match the names used in the mappings below.
        stylesheet.putCellStyle("VERTEX_STYLE_1", vertexStyleRank1);
        stylesheet.putCellStyle("VERTEX_STYLE_2", vertexStyleRank2);
        stylesheet.putCellStyle("VERTEX_STYLE_3", vertexStyleRank3);
        stylesheet.putCellStyle("VERTEX_STYLE_4", vertexStyleRank4);

        FamilyTreeRankStyle familyTreeRankStyle = new FamilyTreeRankStyle();
        // Pairs the base style with a rank-specific style name for ranks 1 to 4.
        familyTreeRankStyle.addStyleMapping(VERTEX_STYLE, "VERTEX_STYLE_1", 1);
        familyTreeRankStyle.addStyleMapping(VERTEX_STYLE, "VERTEX_STYLE_2", 2);
        familyTreeRankStyle.addStyleMapping(VERTEX_STYLE, "VERTEX_STYLE_3", 3);
        familyTreeRankStyle.addStyleMapping(VERTEX_STYLE, "VERTEX_STYLE_4", 4);

        familyTreeLayout.setFamilyTreeRankStyle(familyTreeRankStyle);
    }
}
