package nl.talrivel.family.tree.model;

import java.util.ArrayList;
import java.util.List;

import nl.talrivel.family.tree.graph.Sex;

/**
 * A mutable IPerson whose family links are plain fields. The getters return the stored lists
 * themselves, so adding to getChildren() changes the person. No setter updates the other side:
 * setPartner on A leaves B's partner unchanged, so a link must be set on both persons to be seen
 * from either side.
 */
public class Person implements IPerson {

	/**
	 * Both lists start empty, so a new person returns an empty list rather than null until a
	 * setter replaces it.
	 */
	private List<IPerson> children = new ArrayList<>();
	private List<IPerson> parents = new ArrayList<>();
	private IPerson partner;
	private Sex sex;
	/**
	 * A new person counts as not deceased until set otherwise.
	 */
	private Boolean deceased = false;
	private String fillColor;

	private final String fullName;

	public Person(final String fullName) {
		// Sex stays null when only a name is given.
		this(fullName, null);
	}

	public Person(final String fullName, final Sex sex) {
		this.fullName = fullName;
		this.sex = sex;
	}

	@Override
	public String getFullName() {
		return fullName;
	}

	@Override
	public List<IPerson> getChildren() {
		return children;
	}

	@Override
	public void setChildren(final List<IPerson> children) {
		this.children = children;
	}

	@Override
	public IPerson getPartner() {
		return partner;
	}

	@Override
	public void setPartner(final IPerson partner) {
		this.partner = partner;
	}

	@Override
	public List<IPerson> getParents() {
		return parents;
	}

	@Override
	public void setParents(final List<IPerson> parents) {
		this.parents = parents;
	}

	@Override
	public Sex getSex() {
		return sex;
	}

	@Override
	public void setSex(final Sex sex) {
		this.sex = sex;
	}

	@Override
	public Boolean getDeceased() {
		return deceased;
	}

	@Override
	public void setDeceased(final Boolean deceased) {
		this.deceased = deceased;
	}

	@Override
	public String getFillColor() {
		return fillColor;
	}

	@Override
	public void setFillColor(final String fillColor) {
		this.fillColor = fillColor;
	}

	@Override
	public String toString() {
		// Only the name is shown, so two different persons with the same name print alike.
		return "Person [fullName=" + fullName + "]";
	}

}
