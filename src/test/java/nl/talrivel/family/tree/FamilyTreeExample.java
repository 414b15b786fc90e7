/*
 * Builds a three-generation family of OrderByDayOfBirthPerson objects linked in both directions,
 * draws it from the father with JGraphXRankStyle, and writes the PNG bytes and the SVG text as
 * UTF-8 into the working directory, then prints both absolute paths. FamilyTreeTest reuses the
 * partners and children helpers to wire up its own families.
 */
package nl.talrivel.family.tree;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import nl.talrivel.family.tree.graph.Sex;
import nl.talrivel.family.tree.graph.jgraphx.JGraphXGraph;
import nl.talrivel.family.tree.graph.jgraphx.JGraphXRankStyle;
import nl.talrivel.family.tree.model.IPerson;
import nl.talrivel.family.tree.model.OrderByDayOfBirthPerson;

/**
 * Draws a small family to family-tree.png and family-tree.svg in the working directory.
 */
public class FamilyTreeExample {

	public static void main(final String[] args) throws IOException {
		final IPerson father = new OrderByDayOfBirthPerson("Johannes van der Berg", Sex.MALE, LocalDate.of(1940, 3, 2));
		final IPerson mother = new OrderByDayOfBirthPerson("Maria Jansen", Sex.FEMALE, LocalDate.of(1942, 7, 14));
		// Marking the father deceased makes the output show the white dashed box with the cross
		// that FamilyTreeTest checks for.
		father.setDeceased(true);
		partners(father, mother);

		final IPerson pieter = new OrderByDayOfBirthPerson("Pieter van der Berg", Sex.MALE, LocalDate.of(1968, 1, 20));
		final IPerson anna = new OrderByDayOfBirthPerson("Anna van der Berg", Sex.FEMALE, LocalDate.of(1965, 5, 9));
		final IPerson kees = new OrderByDayOfBirthPerson("Kees van der Berg", Sex.MALE, LocalDate.of(1971, 11, 3));
		children(List.of(father, mother), pieter, anna, kees);

		final IPerson sophie = new OrderByDayOfBirthPerson("Sophie de Vries", Sex.FEMALE, LocalDate.of(1967, 2, 28));
		partners(anna, sophie);
		children(List.of(anna, sophie), new OrderByDayOfBirthPerson("Lotte van der Berg", Sex.FEMALE, LocalDate.of(1995, 8, 16)));

		final FamilyTree familyTree = new FamilyTree(father, new JGraphXGraph(new JGraphXRankStyle()));
		final Path png = Files.write(Path.of("family-tree.png"), familyTree.getGraphImage());
		final Path svg = Files.write(Path.of("family-tree.svg"), familyTree.getGraphSvgImage().getBytes(StandardCharsets.UTF_8));
		System.out.println(png.toAbsolutePath());
		System.out.println(svg.toAbsolutePath());
	}

	/**
	 * One call links both persons, because each one is set as the other's partner.
	 */
	static void partners(final IPerson person, final IPerson partner) {
		person.setPartner(partner);
		partner.setPartner(person);
	}

	/**
	 * Each parent gets its own mutable copy of the children, and each child gets its own copy of
	 * the parents, so no two persons share a list. A setter is also free to reorder it;
	 * FamilyTreeTest shows OrderByDayOfBirthPerson handing children and parents back sorted by
	 * birth date.
	 */
	static void children(final List<IPerson> parents, final IPerson... children) {
		for (final IPerson parent : parents) {
			parent.setChildren(new ArrayList<>(List.of(children)));
		}
		for (final IPerson child : children) {
			child.setParents(new ArrayList<>(parents));
		}
	}
}
