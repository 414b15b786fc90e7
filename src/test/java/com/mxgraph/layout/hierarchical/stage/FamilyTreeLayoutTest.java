/*
 * Checks how FamilyTreeLayout turns a layout rank into a generation number, and how
 * FamilyTreeRankStyle looks up a style name per rank.
 */
package com.mxgraph.layout.hierarchical.stage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mxgraph.view.mxGraph;

import org.junit.jupiter.api.Test;

class FamilyTreeLayoutTest {

	@Test
	void evenRanksCountGenerationsFromTheTopAndOddRanksAreConnectors() {
		final FamilyTreeLayout layout = new FamilyTreeLayout(new mxGraph());
		// With 6 as the top rank, the expected values fit (6 - rank) / 2 + 1: rank 6 gives 1, rank
		// 4 gives 2 and rank 0 gives 4, while odd rank 3 gives -1.
		assertEquals(1, layout.getFamilyTreeRank(6, 6));
		assertEquals(2, layout.getFamilyTreeRank(4, 6));
		assertEquals(4, layout.getFamilyTreeRank(0, 6));
		assertEquals(-1, layout.getFamilyTreeRank(3, 6));
	}

	@Test
	void rankStyleFallsBackToTheCurrentStyle() {
		final FamilyTreeRankStyle rankStyle = new FamilyTreeRankStyle();
		rankStyle.addStyleMapping("VERTEX_STYLE", "OLD", 1);
		// A second mapping for the same style and rank replaces the first, so "OLD" is not
		// returned.
		rankStyle.addStyleMapping("VERTEX_STYLE", "VERTEX_STYLE_1", 1);
		assertEquals("VERTEX_STYLE_1", rankStyle.getRankedStyle("VERTEX_STYLE", 1));
		assertEquals("VERTEX_STYLE", rankStyle.getRankedStyle("VERTEX_STYLE", 2));
		assertEquals("FAMILY_VERTEX_STYLE", rankStyle.getRankedStyle("FAMILY_VERTEX_STYLE", 1));
	}
}
