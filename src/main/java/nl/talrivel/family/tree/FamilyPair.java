/*
 * Wraps a list of parent graph nodes as a map key whose equality ignores order, so the same
 * parents listed as A,B or B,A find one shared family node.
 */
package nl.talrivel.family.tree;

import java.util.List;

import nl.talrivel.family.tree.graph.INode;

public class FamilyPair {

	private final List<INode> parentNodes;

	public FamilyPair(final List<INode> parentNodes) {
		this.parentNodes = parentNodes;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The element hashes are summed without weighting their position, so A,B and B,A both hash
		// to 31 + hash(A) + hash(B), which agrees with the order-free equals below.
		result = prime * result;
		if (parentNodes != null) {
			for (INode person : parentNodes) {
				result = result + person.hashCode();
			}
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final FamilyPair other = (FamilyPair) obj;
		if (parentNodes == null) {
			if (other.parentNodes != null) {
				return false;
			}
		} else if (parentNodes.size() != other.parentNodes.size()) {
			return false;
		} else {
			// Matching sizes plus every node being found in the other list makes equality
			// independent of order.
			for (INode person : parentNodes) {
				if (!other.parentNodes.contains(person)) {
					return false;
				}
			}
		}
		return true;
	}

}
