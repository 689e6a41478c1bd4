/*
 * Keeps the Definitions of one video in a main list and an alternates list, both starting empty.
 * VideoDetail takes its width, height, link, type and MD5 from element 0 of the main list.
 */
package com.dorrono.libs.magicbaselib.utils.video;

import java.util.ArrayList;

public class DefinitionGroup {

    private ArrayList<Definition> definitions;
    private ArrayList<Definition> alternates;

    public DefinitionGroup() {
        definitions = new ArrayList<>();
        alternates = new ArrayList<>();
    }

    public ArrayList<Definition> getDefinitions() {
        return definitions;
    }

    /**
     * Stores the caller's list itself, so later edits through either reference are shared, and a
     * null list makes addDefinition throw.
     */
    public void setDefinitions(ArrayList<Definition> arrayList) {
        this.definitions = arrayList;
    }

    public ArrayList<Definition> getAlternates() {
        return alternates;
    }

    public void setAlternates(ArrayList<Definition> alternates) {
        this.alternates = alternates;
    }

    public void addAlternate(Definition definition) {
        alternates.add(definition);
    }

    public void addDefinition(Definition definition) {
        definitions.add(definition);
    }
}
