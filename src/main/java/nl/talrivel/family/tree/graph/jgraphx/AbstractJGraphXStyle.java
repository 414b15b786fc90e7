/*
 * Gives person, family and edge cells their style names and registers a style map under each name
 * on the graph's stylesheet. Cells carry only the name from insertion on, so applyStyle must run
 * before drawing for the names to resolve. applyFamilyNodeStyle walks the edges around each family
 * vertex to shrink single-parent family vertices to zero size, and JGraphXGraph calls it before
 * the layout executes. No instance state is kept, so one object can serve several graphs.
 */
package nl.talrivel.family.tree.graph.jgraphx;

import com.mxgraph.layout.hierarchical.stage.FamilyTreeLayout;
import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxICell;
import com.mxgraph.util.mxConstants;
import com.mxgraph.view.mxStylesheet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nl.talrivel.family.tree.model.IPerson;

import org.apache.commons.text.WordUtils;

public abstract class AbstractJGraphXStyle implements JGraphXStyle {

	/**
	 * Inline image data, used only as the STYLE_IMAGE of the deceased vertex style.
	 */
	private static final String IMAGE_CROSS = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAGgAAACACAYAAADnCyxOAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAALEwAACxMBAJqcGAAAAlRJREFUeJzt3b9q1VAAx/GvVQsiRZEqiKCLg5viAwgOTj6AmxR00tVHcBIHBydHX0DBwUUdfABBHAX/4SwK/qkgXIcUGofEpCc3+aV8PxAI3NNzDv1y24TAvSBJkiRJkiRJkiRJkiRJ6mHP1BvYoTXgDnC0w9gF8BB4stQd6R9XqX7xXY9302yz3L6pN7BDq7Xz18CfhnEnqd5lqw2va0mus/3uONwy7t7WmM9jbGoZVqbegNoZKJyBwhkonIHCGSicgcIZKJyBwhkonIHCGSicgcIZKNzYz4NWgGfAhQHm6eMEzc+MuvoJXAGeFs7Ty9iBjgAXB5zvN7DZ8vq32vnewrXWgMvs8kB1j4BXhXO8pD3QXeArcLBwnVvAocI5ZmGd7SehG9NupZcPVHu+P/bCXiSEM1A4A4UzUDgDhZvyMvs4cKZwjk9UN5BtTgEHCtfZX/jzs1G/zB7ieEv7DejGwOvt+svs71Q3jkM5TXWH3+TcgGsBfBx4vv8a+0/cJnAeOFs4zyXgRo/xX4BrhWv+AF4UztHbFP+D3m8dJdZ7jv8FPC5ccxJexYUzUDgDhTNQOAOFM1A4A4UzUDgDhTNQOAOFM1A4A4UzUDgDhTNQOAOFM1A4A4UzUDgDhTNQOAOFM1A4A4UzUDgDhTNQOAOFM1A4A4UzUDgDhTNQOAOFM1A4A4UzUDgDhTNQOAOFM1A4A4UzUDgDhTNQuLl+l3fdbZo/fb70OyImN9dAi9r5zZ7jZ2WugZ4Db4BjHcYugAfL3Y4kSZIkSZIkSZIkSZIkSeriLxgnZmk6q8mOAAAAAElFTkSuQmCC";

	/**
	 * Each name is both the style string stored on cells and the stylesheet key; the fill colour
	 * subclass appends a colour to VERTEX_STYLE to form more keys.
	 */
	protected static final String EDGE_STYLE = "EDGE_STYLE";
	protected static final String PARTNER_EDGE_STYLE = "PARTNER_EDGE_STYLE";
	protected static final String CHILD_IN_LAW_EDGE_STYLE = "CHILD_IN_LAW_EDGE_STYLE";
	protected static final String VERTEX_STYLE = "VERTEX_STYLE";
	protected static final String DECEASED_VERTEX_STYLE = "DECEASED_VERTEX_STYLE";
	protected static final String SINGLE_PARENT_EDGE_STYLE = "SINGLE_PARENT_EDGE_STYLE";

	public static final String FAMILY_VERTEX_STYLE = "FAMILY_VERTEX_STYLE";
	public static final String SINGLE_PARENT_FAMILY_VERTEX_STYLE = "SINGLE_PARENT_FAMILY_VERTEX_STYLE";

	@Override
	public String getWrappedLabel(final String label) {
		// Breaks at spaces so lines stay within 15 characters, using the system line separator:
		// "Alpha Beta Gamma Delta" becomes "Alpha Beta" and "Gamma Delta", since "Alpha Beta
		// Gamma" would be 16; a single longer word stays whole.
		return WordUtils.wrap(label, 15);
	}

	@Override
	public String getVertexStyle(final IPerson person) {
		// The deceased flag takes precedence, and the fill colour subclass checks the same flag
		// before using a colour, so deceased people always get the dashed style with the image.
		if (person.getDeceased()) {
			return AbstractJGraphXStyle.DECEASED_VERTEX_STYLE;
		}
		return AbstractJGraphXStyle.VERTEX_STYLE;
	}

	@Override
	public String getFamilyVortexStyle() {
		return AbstractJGraphXStyle.FAMILY_VERTEX_STYLE;
	}

	@Override
	public String getEdgeStyle() {
		return AbstractJGraphXStyle.EDGE_STYLE;
	}

	@Override
	public String getPartnerEdgeStyle() {
		return AbstractJGraphXStyle.PARTNER_EDGE_STYLE;
	}

	@Override
	public String getChildInLawEdgeStyle() {
		return AbstractJGraphXStyle.CHILD_IN_LAW_EDGE_STYLE;
	}

	@Override
	public void applyFamilyNodeStyle(final List<mxCell> familyNodes) {
		// Family nodes with a single parent are collapsed to zero size
		for (mxCell familyNode : familyNodes) {
			// Parents are the sources of edges ending at this family vertex; its edges to children
			// and children-in-law start here and are not counted.
			final List<mxCell> parents = getParents(familyNode);
			if (parents.size() == 1) {
				for (mxCell parent : parents) {
					final List<mxCell> parentFamilyNodes = getFamilyNodes(parent);
					// More than one edge leaves the lone parent: the vertex collapses and every
					// edge touching it, in or out, turns dashed. All outgoing edges count, so a
					// parent with family vertex F plus a partner edge it started has two, and F
					// collapses.
					if (parentFamilyNodes.size() > 1) {
						familyNode.getGeometry().setWidth(0);
						familyNode.getGeometry().setHeight(0);

						for (int i = 0; i < familyNode.getEdgeCount(); i++) {
							final mxICell edge = familyNode.getEdgeAt(i);
							edge.setStyle(SINGLE_PARENT_EDGE_STYLE);
						}
					} else {
						// Only one edge leaves the parent, so the children counted all come
						// through this vertex; with exactly one the vertex collapses but its edges
						// stay solid, otherwise it keeps its inserted size.
						final List<mxCell> children = getChildren(parent);
						if (children.size() == 1) {
							familyNode.getGeometry().setWidth(0);
							familyNode.getGeometry().setHeight(0);
						}
					}
				}
			}
		}
	}

	/**
	 * Sources of every edge whose target is the given vertex, in edge order; two edges from one
	 * source add it twice.
	 */
	private List<mxCell> getParents(final mxCell familyNode) {
		final List<mxCell> parents = new ArrayList<>();
		for (int i = 0; i < familyNode.getEdgeCount(); i++) {
			final mxICell edge = familyNode.getEdgeAt(i);
			if (edge instanceof mxCell && ((mxCell) edge).getTarget().equals(familyNode)) {
				parents.add((mxCell) ((mxCell) edge).getSource());
			}
		}
		return parents;
	}

	/**
	 * Targets of every edge whose source is the given cell, whatever kind of edge it is.
	 */
	private List<mxCell> getFamilyNodes(final mxCell parent) {
		final List<mxCell> familyNodes = new ArrayList<>();
		for (int i = 0; i < parent.getEdgeCount(); i++) {
			final mxICell edge = parent.getEdgeAt(i);
			if (edge instanceof mxCell && ((mxCell) edge).getSource().equals(parent)) {
				familyNodes.add((mxCell) ((mxCell) edge).getTarget());
			}
		}
		return familyNodes;
	}

	/**
	 * Goes two steps down: each target of an edge leaving the parent contributes the targets of
	 * its own outgoing edges, so a family vertex with a child edge and a hidden child-in-law edge
	 * yields two entries.
	 */
	private List<mxCell> getChildren(final mxCell parent) {
		final List<mxCell> children = new ArrayList<>();
		for (int i = 0; i < parent.getEdgeCount(); i++) {
			final mxICell edge = parent.getEdgeAt(i);
			if (edge instanceof mxCell && ((mxCell) edge).getSource().equals(parent)) {
				final mxICell familyNode = ((mxCell) edge).getTarget();
				for (int y = 0; y < familyNode.getEdgeCount(); y++) {
					final mxICell familyEdge = familyNode.getEdgeAt(y);
					if (familyEdge instanceof mxCell && ((mxCell) familyEdge).getSource().equals(familyNode)) {
						children.add((mxCell) ((mxCell) familyEdge).getTarget());
					}
				}
			}
		}
		return children;
	}

	@Override
	public void applyStyle(final FamilyTreeLayout familyTreeLayout) {
		familyTreeLayout.getGraph().setHtmlLabels(true);

		// The northsouth port constraint on both person styles makes edges attach at the top and
		// bottom of person boxes; black is the stroke of every edge style and the font of deceased
		// vertices.
		final String portConstraint = "northsouth";
		final String black = "#000000";
		final Map<String, Object> vertexStyle = getVertexStyle(portConstraint);
		final Map<String, Object> deceasedVertexStyle = getDeceasedVertexStyle(portConstraint, black);

		final Map<String, Object> familyVertexStyle = getFamilyVertexStyle();
		final Map<String, Object> edgeStyle = getEdgeStyle(black);
		final Map<String, Object> partnerEdgeStyle = getPartnerEdgeStyle(black);
		final Map<String, Object> singleParentEdgeStyle = getSingleParentEdgeStyle(black);

		// putCellStyle replaces any map already under a name, so repeated renders just re-register
		// the same styles.
		final mxStylesheet stylesheet = familyTreeLayout.getGraph().getStylesheet();
		stylesheet.putCellStyle(VERTEX_STYLE, vertexStyle);
		stylesheet.putCellStyle(FAMILY_VERTEX_STYLE, familyVertexStyle);
		stylesheet.putCellStyle(DECEASED_VERTEX_STYLE, deceasedVertexStyle);
		stylesheet.putCellStyle(EDGE_STYLE, edgeStyle);
		stylesheet.putCellStyle(PARTNER_EDGE_STYLE, partnerEdgeStyle);
		// Ordinary and child-in-law edges share one map instance, so a change to it affects both
		// names.
		stylesheet.putCellStyle(CHILD_IN_LAW_EDGE_STYLE, edgeStyle);
		stylesheet.putCellStyle(SINGLE_PARENT_EDGE_STYLE, singleParentEdgeStyle);
	}

	/**
	 * The ordinary edge style plus dashing; applyFamilyNodeStyle sets it on edges of collapsed
	 * family vertices.
	 */
	private Map<String, Object> getSingleParentEdgeStyle(final String black) {
		final Map<String, Object> singleParentEdgeStyle = new ConcurrentHashMap<>();
		singleParentEdgeStyle.put(mxConstants.STYLE_ENDARROW, mxConstants.NONE);
		singleParentEdgeStyle.put(mxConstants.STYLE_EDGE, mxConstants.EDGESTYLE_ORTHOGONAL);
		singleParentEdgeStyle.put(mxConstants.STYLE_STROKECOLOR, black);
		singleParentEdgeStyle.put(mxConstants.STYLE_STROKEWIDTH, "2");
		singleParentEdgeStyle.put(mxConstants.STYLE_ROUNDED, true);
		singleParentEdgeStyle.put(mxConstants.STYLE_DASHED, true);
		return singleParentEdgeStyle;
	}

	private Map<String, Object> getPartnerEdgeStyle(final String black) {
		final Map<String, Object> partnerEdgeStyle = new ConcurrentHashMap<>();
		partnerEdgeStyle.put(mxConstants.STYLE_ENDARROW, mxConstants.NONE);
		// Side-to-side routing joins partners at the sides of their boxes, while parent and child
		// edges use orthogonal routing.
		partnerEdgeStyle.put(mxConstants.STYLE_EDGE, mxConstants.EDGESTYLE_SIDETOSIDE);
		partnerEdgeStyle.put(mxConstants.STYLE_STROKECOLOR, black);
		partnerEdgeStyle.put(mxConstants.STYLE_STROKEWIDTH, "2");
		partnerEdgeStyle.put(mxConstants.STYLE_ROUNDED, true);
		return partnerEdgeStyle;
	}

	private Map<String, Object> getEdgeStyle(final String black) {
		final Map<String, Object> edgeStyle = new ConcurrentHashMap<>();
		edgeStyle.put(mxConstants.STYLE_ENDARROW, mxConstants.NONE);
		edgeStyle.put(mxConstants.STYLE_EDGE, mxConstants.EDGESTYLE_ORTHOGONAL);

		edgeStyle.put(mxConstants.STYLE_STROKECOLOR, black);
		edgeStyle.put(mxConstants.STYLE_STROKEWIDTH, "2");
		edgeStyle.put(mxConstants.STYLE_ROUNDED, true);
		return edgeStyle;
	}

	/**
	 * The rhombus perimeter with spacing 0 makes edges end on the diamond outline; opacity is on
	 * the 0 to 100 scale.
	 */
	private Map<String, Object> getFamilyVertexStyle() {
		final Map<String, Object> familyVertexStyle = new ConcurrentHashMap<>();
		familyVertexStyle.put(mxConstants.STYLE_PERIMETER_SPACING, 0);
		familyVertexStyle.put(mxConstants.STYLE_SHAPE, mxConstants.SHAPE_RHOMBUS);
		familyVertexStyle.put(mxConstants.STYLE_PERIMETER, mxConstants.PERIMETER_RHOMBUS);
		familyVertexStyle.put(mxConstants.STYLE_FILLCOLOR, "#49598F");
		familyVertexStyle.put(mxConstants.STYLE_OPACITY, 80);
		return familyVertexStyle;
	}

	/**
	 * The label shape draws STYLE_IMAGE next to the text, here on a white dashed box with black
	 * text.
	 */
	private Map<String, Object> getDeceasedVertexStyle(final String portConstraint, final String black) {
		final Map<String, Object> deceasedVertexStyle = new ConcurrentHashMap<>();
		deceasedVertexStyle.put(mxConstants.STYLE_SHAPE, mxConstants.SHAPE_LABEL);
		deceasedVertexStyle.put(mxConstants.STYLE_PERIMETER, mxConstants.PERIMETER_RECTANGLE);
		deceasedVertexStyle.put(mxConstants.STYLE_PORT_CONSTRAINT, portConstraint);
		deceasedVertexStyle.put(mxConstants.STYLE_OPACITY, 80);
		deceasedVertexStyle.put(mxConstants.STYLE_FONTCOLOR, black);
		deceasedVertexStyle.put(mxConstants.STYLE_ROUNDED, true);
		deceasedVertexStyle.put(mxConstants.STYLE_FILLCOLOR, "#FFFFFF");
		deceasedVertexStyle.put(mxConstants.STYLE_FONTFAMILY, "Verdana");
		deceasedVertexStyle.put(mxConstants.STYLE_FONTSTYLE, mxConstants.FONT_BOLD);
		deceasedVertexStyle.put(mxConstants.STYLE_DASHED, true);
		deceasedVertexStyle.put(mxConstants.STYLE_IMAGE, IMAGE_CROSS);
		return deceasedVertexStyle;
	}

	/**
	 * The fill colour subclass copies this map and replaces only the fill.
	 */
	private Map<String, Object> getVertexStyle(final String portConstraint) {
		final Map<String, Object> vertexStyle = new ConcurrentHashMap<>();
		vertexStyle.put(mxConstants.STYLE_SHAPE, mxConstants.SHAPE_RECTANGLE);
		vertexStyle.put(mxConstants.STYLE_PERIMETER, mxConstants.PERIMETER_RECTANGLE);
		vertexStyle.put(mxConstants.STYLE_PORT_CONSTRAINT, portConstraint);
		vertexStyle.put(mxConstants.STYLE_FONTCOLOR, "#FFFFFF");
		vertexStyle.put(mxConstants.STYLE_ROUNDED, true);
		vertexStyle.put(mxConstants.STYLE_FILLCOLOR, "#1C2C54");
		vertexStyle.put(mxConstants.STYLE_FONTFAMILY, "Verdana");
		vertexStyle.put(mxConstants.STYLE_FONTSTYLE, mxConstants.FONT_BOLD);
		return vertexStyle;
	}
}
