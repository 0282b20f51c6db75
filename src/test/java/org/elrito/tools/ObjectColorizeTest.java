package org.elrito.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ObjectColorizeTest {

    @Test
    void colourMapsAreBuiltFromTheLookupTables() {
        // Every map of the choice list has a colour per grey level.
        for (int i = 0; i < ObjectColorize.ChoiceList.length; i++) {
            // Every index of ChoiceList must give a map.
            Color[] map = ObjectColorize.getLutfromList(i);
            assertEquals(256, map.length, ObjectColorize.ChoiceList[i]);
        }
        // "Gray levels" runs from black to white, "Red to yellow" from red to yellow.
        Color[] grays = ObjectColorize.getLutfromList(10);
        assertEquals(Color.black, grays[0]);
        assertEquals(Color.white, grays[255]);
        assertEquals(Color.red, ObjectColorize.redToYellow[0]);
        assertEquals(Color.yellow, ObjectColorize.redToYellow[255]);
        // Objects get random colours among the first 36 of the multicolour map, which must differ.
        Set<Color> colours = new HashSet<>();
        for (int i = 0; i < 36; i++) {
            colours.add(ObjectColorize.mulitcolor[i]);
        }
        // The set has 36 entries only if no two of the first 36 colours are equal.
        assertEquals(36, colours.size());
    }
}
