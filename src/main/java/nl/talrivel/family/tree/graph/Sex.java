package nl.talrivel.family.tree.graph;

/**
 * The two sexes a person can have; a Person built without one keeps null.
 */
public enum Sex {

	MALE, FEMALE;

}
