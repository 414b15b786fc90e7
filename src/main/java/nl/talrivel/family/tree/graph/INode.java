package nl.talrivel.family.tree.graph;

/**
 * A marker type with no methods: FamilyTree only stores nodes and hands them back to the graph.
 */
public interface INode {

}
