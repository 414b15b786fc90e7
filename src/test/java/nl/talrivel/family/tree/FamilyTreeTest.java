/*
 * Builds small families from Person objects and draws them through FamilyTree, JGraphXGraph and a
 * JGraphX style. It then checks the PNG size, or searches the SVG text for names, fills, dashes
 * and positions. JUnit makes a new instance for each test method, so each test starts with
 * unlinked fields. A test links them only by calling family() or the helpers. The svg, fillOf, xOf
 * and count helpers read the drawing by plain string search, so they depend on the exact attribute
 * layout of the SVG output.
 */
package nl.talrivel.family.tree;

import static nl.talrivel.family.tree.FamilyTreeExample.children;
import static nl.talrivel.family.tree.FamilyTreeExample.partners;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mxgraph.layout.hierarchical.stage.FamilyTreeLayout;
import com.mxgraph.view.mxGraph;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import nl.talrivel.family.tree.graph.INode;
import nl.talrivel.family.tree.graph.jgraphx.JGraphXFillColorStyle;
import nl.talrivel.family.tree.graph.jgraphx.JGraphXGraph;
import nl.talrivel.family.tree.graph.jgraphx.JGraphXRankStyle;
import nl.talrivel.family.tree.graph.jgraphx.JGraphXStyle;
import nl.talrivel.family.tree.model.IPerson;
import nl.talrivel.family.tree.model.OrderByDayOfBirthPerson;
import nl.talrivel.family.tree.model.Person;

class FamilyTreeTest {

	/**
	 * The SVG attribute that marks a dashed stroke, so counting it counts the dashed boxes and
	 * edges.
	 */
	private static final String DASHED = "stroke-dasharray";

	private final IPerson jan = new Person("Jan");
	private final IPerson els = new Person("Els");
	private final IPerson anna = new Person("Anna");
	private final IPerson piet = new Person("Piet");
	private final IPerson sophie = new Person("Sophie");
	private final IPerson lotte = new Person("Lotte");

	/** Jan and Els with children Anna and Piet; Anna and Sophie with child Lotte. */
	private void family() {
		partners(jan, els);
		children(List.of(jan, els), anna, piet);
		partners(anna, sophie);
		children(List.of(anna, sophie), lotte);
	}

	@Test
	void drawsTheFamilyAsPngInRows() throws IOException {
		// The tree starts from Lotte but still reaches up to Jan and Els, so it has three rows.
		family();
		final BufferedImage image = ImageIO.read(new ByteArrayInputStream(
		        new FamilyTree(lotte, new JGraphXGraph(new JGraphXFillColorStyle())).getGraphImage()));
		// Three rows of 60 high boxes with the 25 high family nodes between them, and no fourth row
		// (185 apart); the middle row holds three 160 wide boxes side by side.
		assertTrue(image.getHeight() >= 3 * 60 + 2 * 25 && image.getHeight() < 3 * 185, "height " + image.getHeight());
		assertTrue(image.getWidth() >= 3 * 160 && image.getWidth() < 4 * 160, "width " + image.getWidth());
	}

	@Test
	void everyStyleNameTheGettersReturnIsRegistered() {
		final FamilyTreeLayout layout = new FamilyTreeLayout(new mxGraph());
		final JGraphXStyle style = new JGraphXFillColorStyle();
		// Applying the style registers its named styles in the layout graph's stylesheet, and each
		// name a getter returns must be one of those keys. The assertion message is the name that
		// was not found.
		style.applyStyle(layout);
		for (final String name : List.of(style.getVertexStyle(jan), style.getFamilyVortexStyle(), style.getEdgeStyle(),
		        style.getPartnerEdgeStyle(), style.getChildInLawEdgeStyle())) {
			assertTrue(layout.getGraph().getStylesheet().getStyles().containsKey(name), name);
		}
	}

	@Test
	void svgAfterPngFromOneTreeDrawsEveryoneOnceWithWrappedNames() {
		family();
		final IPerson longName = new Person("Johannes van der Berg");
		// The long name is a child of Lotte alone, which gives Lotte her own single-parent family.
		children(List.of(lotte), longName);
		final FamilyTree familyTree = new FamilyTree(jan, new JGraphXGraph(new JGraphXFillColorStyle()));
		// The PNG is drawn first, so the SVG comes from a tree that has already been rendered
		// once. Each name appearing once shows that the second render draws nobody twice.
		familyTree.getGraphImage();
		final String svg = familyTree.getGraphSvgImage();
		for (final IPerson person : List.of(jan, els, anna, piet, sophie, lotte)) {
			assertEquals(1, count(svg, ">" + person.getFullName() + "<"), person.getFullName());
		}
		// The long name is split over two text lines.
		assertEquals(1, count(svg, ">Johannes van<"));
		assertEquals(1, count(svg, ">der Berg<"));
		// One rhombus per family: Jan and Els, Anna and Sophie, Lotte alone.
		assertEquals(3, count(svg, "fill=\"#49598F\""));
	}

	@Test
	void fillColorStyleColoursOnlyPeopleWithAFillColor() {
		family();
		piet.setFillColor("#FF0000");
		final String svg = svg(jan, new JGraphXFillColorStyle());
		assertEquals("#FF0000", fillOf(svg, "Piet"));
		// Anna has no fill colour of her own, so she keeps the style's default fill.
		assertEquals("#1C2C54", fillOf(svg, "Anna"));
	}

	@Test
	void rankStyleColoursFourGenerationsFromTheTop() {
		family();
		final IPerson kim = new Person("Kim");
		// Kim, a child of Lotte, adds a fourth generation, so the ranks run from 1 (Jan and Els)
		// to 4 (Kim).
		children(List.of(lotte), kim);
		final String svg = svg(kim, new JGraphXRankStyle());
		assertEquals("#163761", fillOf(svg, "Jan"));
		assertEquals("#163761", fillOf(svg, "Els"));
		assertEquals("#235980", fillOf(svg, "Sophie"));
		assertEquals("#2B769E", fillOf(svg, "Lotte"));
		assertEquals("#34A2CC", fillOf(svg, "Kim"));
	}

	@Test
	void deceasedGetsAWhiteDashedBoxWithTheCrossInEitherStyle() {
		family();
		jan.setDeceased(true);
		// The red fill is set so the test can show that being deceased overrides it with white.
		jan.setFillColor("#FF0000");
		for (final JGraphXStyle style : List.of(new JGraphXFillColorStyle(), new JGraphXRankStyle())) {
			final String svg = svg(jan, style);
			assertEquals("#FFFFFF", fillOf(svg, "Jan"));
			final int name = svg.indexOf(">Jan<");
			// The box is the text from the last group opened before Jan's name up to the name. It
			// has to hold the dashed stroke and the embedded PNG image.
			final String box = svg.substring(svg.lastIndexOf("<g", name), name);
			assertTrue(box.contains(DASHED) && box.contains("<image") && box.contains("data:image/png"), box);
			assertNotEquals("#FFFFFF", fillOf(svg, "Els"));
		}
	}

	@Test
	void childOfOneParentWithOtherFamiliesHangsFromAShrunkNodeByDashedEdges() {
		family();
		final IPerson hanna = new Person("Hanna");
		// Replaces Jan's children, so Hanna is his child while Anna and Piet stay children of both
		// Jan and Els.
		jan.setChildren(List.of(anna, piet, hanna));
		hanna.setParents(List.of(jan));
		final String svg = svg(jan, new JGraphXFillColorStyle());
		// Exactly two dashed strokes appear, both linked to Hanna's single-parent family.
		assertEquals(2, count(svg, DASHED));
		// The zero-size rhombus is a path whose four corners are one point.
		assertTrue(Pattern.compile("M (\\d+) (\\d+)( L \\1 \\2){3} Z\" fill=\"#49598F\"").matcher(svg).find(), svg);
		// Paul's own single-parent family with its only child just shrinks: no dashed edges.
		final IPerson paul = new Person("Paul");
		final IPerson carl = new Person("Carl");
		children(List.of(paul), carl);
		// Carl is Paul's only child and Paul has no other family, so nothing is dashed.
		assertEquals(0, count(svg(paul, new JGraphXFillColorStyle()), DASHED));
	}

	@Test
	void childrenAreDrawnOldestFirstAndUnknownDatesLast() {
		final IPerson mother = new OrderByDayOfBirthPerson("Mother");
		final IPerson unknown = new OrderByDayOfBirthPerson("Unknown");
		final IPerson young = new OrderByDayOfBirthPerson("Young", null, LocalDate.of(2001, 1, 1));
		final IPerson old = new OrderByDayOfBirthPerson("Old", null, LocalDate.of(1999, 1, 1));
		// The children are passed youngest-unknown first, and the person sorts them by birth date,
		// oldest first, with a null date last.
		children(List.of(mother), unknown, young, old);
		assertEquals(List.of(old, young, unknown), mother.getChildren());
		final String svg = svg(mother, new JGraphXFillColorStyle());
		// The drawing keeps that order from left to right, measured by the x of each name's text.
		assertTrue(xOf(svg, "Old") < xOf(svg, "Young") && xOf(svg, "Young") < xOf(svg, "Unknown"), svg);
	}

	@Test
	void parentsAreOneFamilyInEitherOrderAndOldestFirst() {
		final INode first = new INode() {
		};
		final INode second = new INode() {
		};
		final FamilyPair pair = new FamilyPair(List.of(first, second));
		// Equality and hash code ignore the order of the nodes, so swapped parents form the same
		// family.
		assertEquals(pair, new FamilyPair(List.of(second, first)));
		assertEquals(pair.hashCode(), new FamilyPair(List.of(second, first)).hashCode());
		// A different node count, or a different anonymous node that is equal only to itself,
		// makes a different pair.
		assertNotEquals(pair, new FamilyPair(List.of(first)));
		assertNotEquals(pair, new FamilyPair(List.of(first, new INode() {
		})));

		final IPerson child = new OrderByDayOfBirthPerson("Child");
		final IPerson unknown = new OrderByDayOfBirthPerson("Unknown");
		final IPerson father = new OrderByDayOfBirthPerson("Father", null, LocalDate.of(1970, 1, 1));
		child.setParents(new ArrayList<>(List.of(unknown, father)));
		// The father has a birth date and so comes before the parent with none.
		assertEquals(List.of(father, unknown), child.getParents());
	}

	private static String svg(final IPerson person, final JGraphXStyle style) {
		// Builds a fresh tree on each call, so every call draws the graph from scratch.
		return new FamilyTree(person, new JGraphXGraph(style)).getGraphSvgImage();
	}

	/** The fill of the last box drawn before the person's name. */
	private static String fillOf(final String svg, final String name) {
		// 12 is the length of the text <rect fill=" and the 7 characters after it are a #RRGGBB
		// colour.
		final int rect = svg.lastIndexOf("<rect fill=\"", svg.indexOf(">" + name + "<"));
		return svg.substring(rect + 12, rect + 19);
	}

	private static double xOf(final String svg, final String name) {
		final int tspan = svg.lastIndexOf("x=\"", svg.indexOf(">" + name + "<"));
		// 3 is the length of x=" and the number runs up to the next quote.
		return Double.parseDouble(svg.substring(tspan + 3, svg.indexOf('"', tspan + 3)));
	}

	private static int count(final String text, final String part) {
		// A limit of -1 keeps trailing empty pieces, so pieces minus one is the number of matches.
		// For example, "a-b-" split on "-" gives 3 pieces, which means 2 matches. Pattern.quote
		// makes the search text literal.
		return text.split(Pattern.quote(part), -1).length - 1;
	}
}
