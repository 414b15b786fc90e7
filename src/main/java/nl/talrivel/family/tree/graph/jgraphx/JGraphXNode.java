package nl.talrivel.family.tree.graph.jgraphx;

import java.util.Objects;

import nl.talrivel.family.tree.graph.INode;

/**
 * Wraps a JGraphX cell; equal when the wrapped cells are equal, so it serves as a map key.
 */
public class JGraphXNode implements INode {

	private final Object node;

	public JGraphXNode(final Object node) {
		this.node = node;
	}

	public Object getNode() {
		return node;
	}

	@Override
	public int hashCode() {
		// A wrapped null hashes to 0 and equals any other wrapped null.
		return Objects.hashCode(node);
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof JGraphXNode && Objects.equals(node, ((JGraphXNode) obj).node);
	}

}
