package nl.talrivel.family.tree.model;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import nl.talrivel.family.tree.graph.Sex;

/**
 * A Person whose children and parents lists come back sorted by day of birth, earliest first, with
 * undated persons last. FamilyTree therefore creates sibling nodes and visits relatives in birth
 * order.
 */
public class OrderByDayOfBirthPerson extends Person {

	private static final DayOfBirthComparator DAY_OF_BIRTH_COMPARATOR = new DayOfBirthComparator();

	private LocalDate dayOfBirth;

	public OrderByDayOfBirthPerson(final String fullName) {
		super(fullName);
	}

	public OrderByDayOfBirthPerson(final String fullName, final Sex sex) {
		super(fullName, sex);
	}

	public OrderByDayOfBirthPerson(final String fullName, final Sex sex, final LocalDate dayOfBirth) {
		super(fullName, sex);
		this.dayOfBirth = dayOfBirth;
	}

	public LocalDate getDayOfBirth() {
		return dayOfBirth;
	}

	@Override
	public List<IPerson> getChildren() {
		// The stored list is copied before sorting, so the person's own order is left unchanged
		// and edits to the returned list do not reach it.
		final List<IPerson> children = new ArrayList<>(super.getChildren());
		children.sort(DAY_OF_BIRTH_COMPARATOR);
		return children;
	}

	@Override
	public List<IPerson> getParents() {
		final List<IPerson> parents = new ArrayList<>(super.getParents());
		parents.sort(DAY_OF_BIRTH_COMPARATOR);
		return parents;
	}

	private static class DayOfBirthComparator implements Comparator<IPerson>, Serializable {

		private static final long serialVersionUID = 1L;

		@Override
		public int compare(final IPerson firstPerson, final IPerson secondPerson) {
			// Any pair that includes a person of another IPerson type compares as 0, and because
			// List.sort is stable, those persons keep their stored relative order.
			if (firstPerson instanceof OrderByDayOfBirthPerson && secondPerson instanceof OrderByDayOfBirthPerson) {
				final LocalDate firstDayOfBirth = ((OrderByDayOfBirthPerson) firstPerson).getDayOfBirth();
				final LocalDate secondDayOfBirth = ((OrderByDayOfBirthPerson) secondPerson).getDayOfBirth();
				// Example: births 2001, none and 1999 sort to 1999, 2001 and then the undated
				// person.
				if (firstDayOfBirth == null && secondDayOfBirth == null) {
					return 0;
				} else if (firstDayOfBirth == null) {
					return 1;
				} else if (secondDayOfBirth == null) {
					return -1;
				} else {
					return firstDayOfBirth.compareTo(secondDayOfBirth);
				}
			}
			return 0;
		}
	}

}
