package gov.ixlavia.transformer.commonadapters.resultsadapter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A mapping file with several message types (test resource TwoTypesTest.txt) maps each line under
 * its own type only.
 */
public class MappingInfoTest {

    private static int mapInfos(String messageType, int field) {
        MappingInfo mi = MappingInfo.getInstance();
        return mi.getMapInfos(mi.identifyToken("TwoTypesTest", null, messageType, "Seg", field, 1, 0)).length;
    }

    @Test
    public void eachMessageTypeMapsOnlyItsOwnLines() {
        assertEquals(1, mapInfos("A", 1));
        assertEquals(0, mapInfos("B", 1));
        assertEquals(1, mapInfos("B", 2));
        assertEquals(0, mapInfos("A", 2));
    }
}
