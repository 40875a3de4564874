package com.galtenor.kxqp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ListMoveUtilTest {

    private static List<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @Test
    public void movingShiftsTheItemsBetweenExceptTheKeptOnes() {
        List<String> items = list("A", "B", "C", "D");
        assertTrue(ListMoveUtil.moveItem(items, 0, 3, "C"::equals));
        assertEquals(Arrays.asList("B", "D", "C", "A"), items);

        items = list("A", "B", "C", "D");
        assertTrue(ListMoveUtil.moveItem(items, 3, 0, s -> false));
        assertEquals(Arrays.asList("D", "A", "B", "C"), items);
    }

    @Test
    public void aKeptEndOrAnIndexOutOfRangeMovesNothing() {
        List<String> items = list("A", "B", "C");
        assertFalse(ListMoveUtil.moveItem(items, 0, 2, "C"::equals));
        assertFalse(ListMoveUtil.moveItem(items, 0, 3, s -> false));
        assertFalse(ListMoveUtil.moveItem(items, 1, 1, s -> false));
        assertEquals(Arrays.asList("A", "B", "C"), items);
    }

    @Test
    public void theFirstMatchMovesToTheFront() {
        List<String> items = list("A", "B", "C", "B");
        assertTrue(ListMoveUtil.moveFirstMatchToFront(items, "B"::equals));
        assertEquals(Arrays.asList("B", "A", "C", "B"), items);
        assertFalse(ListMoveUtil.moveFirstMatchToFront(items, "B"::equals));
        assertFalse(ListMoveUtil.moveFirstMatchToFront(items, "Z"::equals));
    }
}
