/*
 * Builds a jgraphx graph of a family tree and exports it as SVG text or PNG bytes. Persons become
 * 160 by 60 vertices; a 25 by 25 family vertex gets an edge from each parent node and edges out to
 * children. Family vertices and partner edges are also kept in lists, because each export first
 * runs the style's family-node step on the vertices, registers the styles, and hands the partner
 * edges to FamilyTreeLayout before executing it.
 */
package nl.talrivel.family.tree.graph.jgraphx;

import com.mxgraph.layout.hierarchical.stage.FamilyTreeLayout;
import com.mxgraph.model.mxCell;
import com.mxgraph.util.mxCellRenderer;
import com.mxgraph.util.mxXmlUtils;
import com.mxgraph.view.mxGraph;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import nl.talrivel.family.tree.graph.IGraph;
import nl.talrivel.family.tree.model.IPerson;

import org.w3c.dom.Document;

public class JGraphXGraph implements IGraph<JGraphXNode> {

	private final JGraphXStyle graphStyle;
	private final mxGraph graph;
	private final Object parent;

	/**
	 * Filled as cells are inserted and emptied by clear together with the cells, so no removed
	 * cell reaches the style step or the layout.
	 */
	private final List<mxCell> partnerEdges = new ArrayList<>();
	private final List<mxCell> familyNodes = new ArrayList<>();

	public JGraphXGraph(final JGraphXStyle graphStyle) {
		this.graph = new mxGraph();
		this.parent = graph.getDefaultParent();
		this.graphStyle = graphStyle;
	}

	@Override
	public void clear() {
		graph.removeCells(graph.getChildCells(parent));
		partnerEdges.clear();
		familyNodes.clear();
	}

	@Override
	public JGraphXNode addNode(final IPerson person) {
		// Each insertion has its own begin and end update pair; endUpdate sits in finally so the
		// model's update level is restored even if insertion throws.
		graph.getModel().beginUpdate();
		try {
			final Object node = graph.insertVertex(parent, null, graphStyle.getWrappedLabel(person.getFullName()), 0, 0,
			        160, 60, graphStyle.getVertexStyle(person));
			return new JGraphXNode(node);
		} finally {
			graph.getModel().endUpdate();
		}
	}

	@Override
	public JGraphXNode addFamilyNode(List<JGraphXNode> parentNodes) {
		graph.getModel().beginUpdate();
		try {
			final mxCell familyNode = (mxCell) graph.insertVertex(parent, null, null, 0, 0, 25, 25,
			        graphStyle.getFamilyVortexStyle());
			familyNodes.add(familyNode);
			for (JGraphXNode parentNode : parentNodes) {
				graph.insertEdge(parent, null, null, parentNode.getNode(), familyNode, graphStyle.getEdgeStyle());
			}
			return new JGraphXNode(familyNode);
		} finally {
			graph.getModel().endUpdate();
		}
	}

	@Override
	public void addPartnerConnection(JGraphXNode personNode, JGraphXNode partnerNode) {
		graph.getModel().beginUpdate();
		try {
			final mxCell partnerEdge = (mxCell) graph.insertEdge(parent, null, null, personNode.getNode(), partnerNode.getNode(),
			        graphStyle.getPartnerEdgeStyle());
			partnerEdges.add(partnerEdge);
		} finally {
			graph.getModel().endUpdate();
		}
	}

	@Override
	public void addChildConnection(JGraphXNode familyConnection, JGraphXNode childNode) {
		graph.getModel().beginUpdate();
		try {
			graph.insertEdge(parent, null, null, familyConnection.getNode(), childNode.getNode(), graphStyle.getEdgeStyle());
		} finally {
			graph.getModel().endUpdate();
		}
	}

	@Override
	public void addChildInLawConnection(JGraphXNode familyInLawNode, JGraphXNode childInLawNode) {
		graph.getModel().beginUpdate();
		try {
			final Object edge = graph.insertEdge(parent, null, null, familyInLawNode.getNode(), childInLawNode.getNode(),
			        graphStyle.getChildInLawEdgeStyle());
			// The edge stays in the model, where the family-node walk in the style still sees it,
			// but is not drawn.
			graph.getModel().setVisible(edge, false);
		} finally {
			graph.getModel().endUpdate();
		}
	}

	public String getGraphSvgImage() {
		renderGraph();

		final Document svgDocument = mxCellRenderer.createSvgDocument(graph, null, 1, Color.WHITE, null);
		return mxXmlUtils.getXml(svgDocument);
	}

	public byte[] getGraphImage() {
		renderGraph();

		// Scale 1, white background and anti-aliasing; the PNG is encoded in memory, and an
		// IOException is rethrown as an unchecked IllegalStateException.
		final BufferedImage image = mxCellRenderer.createBufferedImage(graph, null, 1, Color.WHITE, true, null);
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "PNG", byteArrayOutputStream);
			byteArrayOutputStream.flush();
			final byte[] imageInByte = byteArrayOutputStream.toByteArray();
			byteArrayOutputStream.close();
			return imageInByte;
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * Runs on every export: family vertices are resized and style maps registered before the
	 * layout executes, and the whole graph is laid out again each time.
	 */
	private void renderGraph() {
		final FamilyTreeLayout familyTreeLayout = new FamilyTreeLayout(graph);

		graphStyle.applyFamilyNodeStyle(familyNodes);
		graphStyle.applyStyle(familyTreeLayout);

		graph.getModel().beginUpdate();
		try {
			familyTreeLayout.setDisableEdgeStyle(false);
			familyTreeLayout.setPartnerEdges(partnerEdges);

			familyTreeLayout.execute(parent);
		} finally {
			graph.getModel().endUpdate();
		}
	}

}
