/*
 * Maps a cell's default style plus a family tree rank to a replacement style, falling back to the
 * given style when either lookup misses.
 */
package com.mxgraph.layout.hierarchical.stage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FamilyTreeRankStyle {

    private final Map<String, Map<Integer, String>> styleMapping = new ConcurrentHashMap<>();

    /**
     * An inner map is created on first use for each default style. Adding the same style and rank
     * again replaces the earlier ranked style.
     */
    public void addStyleMapping(String defaultStyle, String rankedStyle, Integer rank) {
        Map<Integer, String> familyTreeRankStyleMap = styleMapping.get(defaultStyle);
        if (familyTreeRankStyleMap == null) {
            familyTreeRankStyleMap = new HashMap<>();
            styleMapping.put(defaultStyle, familyTreeRankStyleMap);
        }
        familyTreeRankStyleMap.put(rank, rankedStyle);
    }

    public String getRankedStyle(String currentStyle, Integer rank) {
        Map<Integer, String> familyTreeRankStyleMap = styleMapping.get(currentStyle);
        if (familyTreeRankStyleMap == null) return currentStyle;
        String rankedStyle = familyTreeRankStyleMap.get(rank);
        if (rankedStyle == null) return currentStyle;
        return rankedStyle;
    }
}
