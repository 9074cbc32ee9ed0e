/*
 * Checks that LogTags flattens a nested settings-tree JSON into a map of nodes keyed by node id,
 * then writes a current-values array onto those nodes, and turns changed nodes back into a values
 * array. Each test calls parseStructure first, because parseCurrentValues and toValuesArray both
 * work on the nodes it returns. Node content is checked by casting to the class chosen from each
 * node's "type".
 */
package com.ixdario.philipstvapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTreeTest {

    /**
     * Root 1 holds parent 10, slider 20 and toggle 30, and parent 10 holds list 11 and an empty
     * parent 12, so six nodes in all are expected after flattening.
     */
    private static final String STRUCTURE = "{\"node_id\":1,\"context\":\"ambilight\",\"type\":\"PARENT_NODE\","
            + "\"string_id\":\"org.droidtv.ui.strings.R.string.MAIN_AMBILIGHT\",\"data\":{\"nodes\":["
            + "{\"node_id\":10,\"context\":\"ambilight_style\",\"type\":\"PARENT_NODE\",\"data\":{\"nodes\":["
            + "{\"node_id\":11,\"context\":\"ambilight_follow_video\",\"type\":\"LIST_NODE\",\"string_id\":\"video\","
            + "\"data\":{\"enums\":[{\"enum_id\":1,\"string_id\":\"standard\"},{\"enum_id\":2,\"string_id\":\"natural\"}]}},"
            + "{\"node_id\":12,\"context\":\"ambilight_off\",\"type\":\"PARENT_NODE\",\"data\":{}}]}},"
            + "{\"node_id\":20,\"context\":\"ambilight_brightness\",\"type\":\"SLIDER_NODE\","
            + "\"data\":{\"slider_data\":{\"min\":0,\"max\":10,\"step_size\":1}}},"
            + "{\"node_id\":30,\"context\":\"ambilight_hue_off\",\"type\":\"TOGGLE_NODE\",\"data\":{}}]}}";

    /**
     * Entries use the keys "Nodeid" and "Available", not the structure's "node_id". Enum 1 of node
     * 11 is marked unavailable, and node 30 reports Available false.
     */
    private static final String CURRENT = "[{\"value\":{\"Nodeid\":10,\"Available\":true,\"data\":{\"activenode_id\":11}}},"
            + "{\"value\":{\"Nodeid\":11,\"Available\":true,\"data\":{\"selected_item\":2,\"enum_values\":["
            + "{\"enum_id\":1,\"controllable\":true,\"available\":false,\"string_id\":\"standard\"},"
            + "{\"enum_id\":2,\"controllable\":true,\"available\":true,\"string_id\":\"natural\"}]}}},"
            + "{\"value\":{\"Nodeid\":20,\"Available\":true,\"data\":{\"value\":7}}},"
            + "{\"value\":{\"Nodeid\":30,\"Available\":false,\"data\":{\"value\":true}}}]";

    @Test
    public void structureIsFlattenedIntoNodesThatKnowTheirParentAndDataType() throws Exception {
        Map<Integer, NodeStaticStructure> nodes = LogTags.parseStructure(new JSONObject(STRUCTURE));

        assertEquals(6, nodes.size());
        // The root has no parent, so its position is -1, while node 11 records its parent id 10 as
        // its position.
        assertEquals(-1, nodes.get(1).position);
        assertEquals(10, nodes.get(11).position);
        assertEquals("ambilight_follow_video", nodes.get(11).context);
        assertTrue(nodes.get(10).content instanceof ParentNode);
        assertTrue(nodes.get(11).content instanceof ListNode);
        // The max comes from slider_data.max, which is 10 in STRUCTURE.
        assertEquals(10, ((SliderNode) nodes.get(20).content).max);
        assertTrue(nodes.get(30).content instanceof BooleanSetting);
    }

    @Test
    public void currentValuesAreAppliedToTheNodesTheyName() throws Exception {
        Map<Integer, NodeStaticStructure> nodes = LogTags.parseStructure(new JSONObject(STRUCTURE));

        LogTags.parseCurrentValues(new JSONArray(CURRENT), nodes);

        // Node 10's activenode_id of 11 is stored in its activeNodeFrame.
        assertEquals(11, ((ParentNode) nodes.get(10).content).activeNodeFrame.activeNodeId);
        assertEquals(7, ((SliderNode) nodes.get(20).content).sliderFrame.value);
        assertTrue(((BooleanSetting) nodes.get(30).content).toggleFrame.value);
        assertTrue(nodes.get(20).available);
        assertFalse(nodes.get(30).available);
        // only the presets the TV offers are listed; the selected one is found among them
        ListNode presets = (ListNode) nodes.get(11).content;
        assertEquals(1, presets.availableItems.size());
        assertEquals("natural", presets.availableItems.get(0).enumItemFrame.stringId);
        // selectedItem keeps the raw enum_id 2, but getSelectedIndex gives 0, because "natural" is
        // the only item left after the unavailable "standard" is filtered out.
        assertEquals(2, presets.selectedItem);
        assertEquals(0, presets.getSelectedIndex());
    }

    @Test
    public void updateCarriesEachNodeIdWithItsChangedValue() throws Exception {
        Map<Integer, NodeStaticStructure> nodes = LogTags.parseStructure(new JSONObject(STRUCTURE));
        ((SliderNode) nodes.get(20).content).sliderFrame.value = 9;
        // The slider value is changed to 9 on the frame itself, and toValuesArray is expected to
        // read it back from there.
        List<NodeStaticStructure> changed = new ArrayList<NodeStaticStructure>();
        changed.add(nodes.get(20));
        // a multiple slider node carries each slider's id with its value
        NodeStaticStructure sliders = LogTags.parseStructure(new JSONObject("{\"node_id\":40,\"context\":\"sliders\",\"type\":\"MULTIPLE_SLIDER\","
                + "\"data\":{\"sliders\":[{\"slider_id\":3,\"slider_data\":{\"min\":0,\"max\":10}}]}}")).get(40);
        // Values are applied straight to this node by matching slider_id 3, without going through
        // parseCurrentValues.
        sliders.content.setCurrentSettings(new JSONObject("{\"values\":[{\"slider_id\":3,\"value\":6}]}"));
        changed.add(sliders);

        // Output order follows the list, so index 0 is node 20 and index 1 is node 40.
        JSONArray values = LogTags.toValuesArray(changed);

        JSONObject value = values.getJSONObject(0).getJSONObject("value");
        assertEquals(20, value.getInt("Nodeid"));
        assertEquals(9, value.getJSONObject("data").getInt("value"));
        // A multiple-slider node writes its values under data.enum_values, one object per slider
        // with its slider_id and value.
        JSONObject slider = values.getJSONObject(1).getJSONObject("value").getJSONObject("data")
                .getJSONArray("enum_values").getJSONObject(0);
        assertEquals(3, slider.getInt("slider_id"));
        assertEquals(6, slider.getInt("value"));
    }
}
