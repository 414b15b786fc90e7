/*
 * Gives each living person with a fill colour a vertex style of its own, a copy of VERTEX_STYLE
 * with only the fill changed. getVertexStyle records the colours as nodes are added, and
 * applyStyle registers them at render time.
 */
package nl.talrivel.family.tree.graph.jgraphx;

import com.mxgraph.layout.hierarchical.stage.FamilyTreeLayout;
import com.mxgraph.util.mxConstants;
import com.mxgraph.view.mxStylesheet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nl.talrivel.family.tree.model.IPerson;

public class JGraphXFillColorStyle extends AbstractJGraphXStyle {

	private final Map<String, String> fillColorStyles = new ConcurrentHashMap<>();

	@Override
	public String getVertexStyle(final IPerson person) {
		if (person.getFillColor() != null && !person.getDeceased()) {
			// Colour "#AA0000" gives "VERTEX_STYLE#AA0000"; people sharing a colour share one
			// entry.
			final String newStyleName = VERTEX_STYLE + person.getFillColor();
			fillColorStyles.put(newStyleName, person.getFillColor());
			return newStyleName;
		}
		return super.getVertexStyle(person);
	}

	@Override
	public void applyStyle(final FamilyTreeLayout familyTreeLayout) {
		// Must run first so the base VERTEX_STYLE map is on the stylesheet to be copied.
		super.applyStyle(familyTreeLayout);

		final mxStylesheet stylesheet = familyTreeLayout.getGraph().getStylesheet();
		final Map<String, Map<String, Object>> styles = stylesheet.getStyles();

		final Map<String, Object> defaultVertexStyle = styles.get(VERTEX_STYLE);
		for (Map.Entry<String, String> entry : fillColorStyles.entrySet()) {
			final Map<String, Object> fillColorStyle = new ConcurrentHashMap<>(defaultVertexStyle);
			fillColorStyle.put(mxConstants.STYLE_FILLCOLOR, entry.getValue());
			stylesheet.putCellStyle(entry.getKey(), fillColorStyle);
		}
	}
}
