package nl.talrivel.family.tree.graph;

import java.util.List;

import nl.talrivel.family.tree.model.IPerson;

/**
 * Graph backend that builds nodes and edges; in each build FamilyTree clears it, then calls each
 * add method at most once per node or connection.
 */
public interface IGraph<N extends INode> {

	/**
	 * Removes every node and connection, so that the next build starts from an empty graph.
	 */
	void clear();

	N addNode(IPerson person);

	N addFamilyNode(List<N> parentNodes);

	void addPartnerConnection(N personNode, N partnerNode);

	void addChildConnection(N familyNode, N childNode);

	void addChildInLawConnection(N familyInLawNode, N childInLawNode);

	byte[] getGraphImage();

	String getGraphSvgImage();

}
