package org.elrito.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JComboBox;

import org.elrito.Tools;
import org.junit.jupiter.api.Test;

class ToolsComboTest {

    /**
     * The project window and the data viewer read the tool of a combo index through its ordinal,
     * and layers are found by the tool id.
     */
    @Test
    void theToolComboIndexIsTheOrdinal() {
        JComboBox<Object> tools = new JComboBox<>();
        InitializeCombobox.setList(tools);
        JComboBox<Object> names = new JComboBox<>();
        InitializeCombobox.setList(names, Tools.getToolsName());

        // One item for each of the ten tools.
        assertEquals(10, tools.getItemCount());
        assertEquals(10, names.getItemCount());
        for (int i = 0; i < tools.getItemCount(); i++) {
            Tools tool = (Tools) tools.getItemAt(i);
            // The item at each combo index has that index as its ordinal.
            assertEquals(i, tool.ordinal());
            assertSame(tool, Tools.getCurrentTools(i));
            assertEquals(tool.toString(), names.getItemAt(i));
        }
        // The last index, 9, is IMAGEFACTORY.
        assertSame(Tools.IMAGEFACTORY, Tools.getCurrentTools(9));

        Set<Integer> ids = new HashSet<>();
        for (Tools tool : Tools.values()) {
            ids.add(tool.getId());
        }
        // The set is as large as the number of tools only if no two tools share an id.
        assertEquals(Tools.values().length, ids.size());
    }
}
