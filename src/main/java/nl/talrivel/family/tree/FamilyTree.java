/*
 * Builds a family graph by walking recursively from one root person through partners, children and
 * parents, and feeding nodes and connections to a graph backend. Lookup maps make sure each person
 * becomes one node, each distinct parent set becomes one family node, and each partner, child or
 * in-law connection is added at most once. The visited list stops the walk from looping on the
 * back references between partners, parents and children. Each image request rebuilds the whole
 * graph from the root before asking the backend to render it.
 */
package nl.talrivel.family.tree;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import nl.talrivel.family.tree.graph.IGraph;
import nl.talrivel.family.tree.graph.INode;
import nl.talrivel.family.tree.model.IPerson;

public class FamilyTree {

	private final IPerson person;
	private final IGraph<INode> graph;

	/**
	 * One node per person: a person reached along several paths always gets back the same node.
	 */
	private Map<IPerson, INode> graphNodes = new ConcurrentHashMap<>();
	/**
	 * Marked before any recursion, so following a partner's partner, or a child's parents, back to
	 * an already visited person ends at once; lookups here are linear scans.
	 */
	private List<IPerson> visitedPersons = new ArrayList<>();
	/**
	 * Keyed by FamilyPair, so children whose parents are listed in different orders still share
	 * one family node.
	 */
	private Map<FamilyPair, INode> parentsToFamilyConnections = new ConcurrentHashMap<>();
	/**
	 * Filled in both directions, so once A to B is added, the later B to A request is skipped.
	 */
	private Map<INode, INode> personToPartnerConnections = new ConcurrentHashMap<>();
	private Map<INode, INode> childToFamilyConnections = new ConcurrentHashMap<>();
	private Map<INode, INode> childInLawToFamilyConnections = new ConcurrentHashMap<>();

	public FamilyTree(final IPerson person, final IGraph<? extends INode> graph) {
		this.person = person;
		// This unchecked cast holds because every node passed back to the graph was produced by
		// this same graph.
		this.graph = (IGraph<INode>) graph;
	}

	public String getGraphSvgImage() {
		buildGraph();
		return graph.getGraphSvgImage();
	}

	public byte[] getGraphImage() {
		buildGraph();
		return graph.getGraphImage();
	}

	/**
	 * Clears the graph and all lookup state first so repeated image requests rebuild from scratch
	 * rather than reusing nodes from an earlier graph.
	 */
	private void buildGraph() {
		graph.clear();
		graphNodes = new ConcurrentHashMap<>();
		visitedPersons = new ArrayList<>();
		parentsToFamilyConnections = new ConcurrentHashMap<>();
		personToPartnerConnections = new ConcurrentHashMap<>();
		childToFamilyConnections = new ConcurrentHashMap<>();
		childInLawToFamilyConnections = new ConcurrentHashMap<>();
		visitPerson(person);
	}

	/**
	 * Worked order for A with partner B, when B's partner is A: visiting B first calls
	 * addPartnerConnection(B, A), so the edge is added from B's side and A's own call after it is
	 * skipped.
	 */
	private void visitPerson(final IPerson currentPerson) {
		if (!visitedPersons.contains(currentPerson)) {
			visitedPersons.add(currentPerson);

			final INode currentPersonNode = addNodeToGraph(currentPerson);
			final INode partnerNode = addNodeToGraph(currentPerson.getPartner());
			if (partnerNode != null) {
				visitPerson(currentPerson.getPartner());
				addPartnerConnection(currentPersonNode, partnerNode);
			}

			// All sibling nodes are created in getChildren order before any child is visited; the
			// LinkedHashMap keeps that order, drops null children and collapses a child listed
			// twice into one entry.
			final Map<INode, IPerson> childrenNodes = new LinkedHashMap<>();
			for (final IPerson child : currentPerson.getChildren()) {
				final INode childNode = addNodeToGraph(child);
				if (childNode != null) {
					childrenNodes.put(childNode, child);
				}
			}
			for (final Entry<INode, IPerson> child : childrenNodes.entrySet()) {
				visitPerson(child.getValue());
				// The family comes from the child's own parents list, not from the current person,
				// so a child of two parents links to the family node of both.
				final INode familyConnection = addFamilyConnection(child.getValue().getParents());
				addChildConnection(familyConnection, child.getKey());
				// The child's partner, if any, is linked to the same family as an in-law.
				addChildInLawConnection(familyConnection, child.getValue().getPartner());
			}

			// Parents are walked last, so the search moves up only after partners and descendants
			// have been handled.
			final Map<INode, IPerson> parentNodes = new LinkedHashMap<>();
			for (final IPerson parent : currentPerson.getParents()) {
				final INode parentNode = addNodeToGraph(parent);
				if (parentNode != null) {
					parentNodes.put(parentNode, parent);
				}
			}
			for (final Entry<INode, IPerson> parent : parentNodes.entrySet()) {
				visitPerson(parent.getValue());
			}
		}
	}

	/**
	 * The check is on personNode alone, so once a node has a partner entry, a request to link it
	 * to a different partner is ignored.
	 */
	private void addPartnerConnection(final INode personNode, final INode partnerNode) {
		final INode existingPartnerNode = personToPartnerConnections.get(personNode);
		if (existingPartnerNode == null) {
			graph.addPartnerConnection(personNode, partnerNode);
			personToPartnerConnections.put(personNode, partnerNode);
			personToPartnerConnections.put(partnerNode, personNode);
		}
	}

	/**
	 * A child is linked to the first family it is reached from, and later requests are ignored.
	 */
	private void addChildConnection(final INode familyNode, final INode childNode) {
		final INode existingFamilyNode = childToFamilyConnections.get(childNode);
		if (existingFamilyNode == null) {
			graph.addChildConnection(familyNode, childNode);
			childToFamilyConnections.put(childNode, familyNode);
		}
	}

	private void addChildInLawConnection(final INode familyInLawNode, final IPerson childInLaw) {
		final INode childInLawNode = addNodeToGraph(childInLaw);
		if (childInLawNode != null) {
			final INode existingFamilyNode = childInLawToFamilyConnections.get(childInLawNode);
			if (existingFamilyNode == null) {
				graph.addChildInLawConnection(familyInLawNode, childInLawNode);
				childInLawToFamilyConnections.put(childInLawNode, familyInLawNode);
			}
		}
	}

	private INode addFamilyConnection(final List<IPerson> parents) {
		final List<INode> parentNodes = new ArrayList<>();
		for (final IPerson parent : parents) {
			parentNodes.add(addNodeToGraph(parent));
		}
		final FamilyPair familyPair = new FamilyPair(parentNodes);
		INode familyNode = parentsToFamilyConnections.get(familyPair);
		if (familyNode == null) {
			familyNode = graph.addFamilyNode(parentNodes);
			parentsToFamilyConnections.put(familyPair, familyNode);
		}
		return familyNode;
	}

	/**
	 * Returns null for a null person, which callers use to skip an absent partner, child or
	 * parent.
	 */
	private INode addNodeToGraph(final IPerson person) {
		if (person != null) {
			INode node = graphNodes.get(person);
			if (node == null) {
				node = graph.addNode(person);
				graphNodes.put(person, node);
			}
			return node;
		}
		return null;
	}

}
