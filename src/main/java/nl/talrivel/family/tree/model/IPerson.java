package nl.talrivel.family.tree.model;

import java.util.List;

import nl.talrivel.family.tree.graph.Sex;

/**
 * FamilyTree follows getPartner, getChildren and getParents to walk the family; it reads none of
 * the other accessors.
 */
public interface IPerson {

	String getFullName();

	List<IPerson> getChildren();

	void setChildren(List<IPerson> children);

	IPerson getPartner();

	void setPartner(IPerson partner);

	List<IPerson> getParents();

	void setParents(List<IPerson> parents);

	Sex getSex();

	void setSex(Sex sex);

	Boolean getDeceased();

	void setDeceased(Boolean deceased);

	String getFillColor();

	void setFillColor(String fillColor);

}
