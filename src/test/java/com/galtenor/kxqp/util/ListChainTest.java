package com.galtenor.kxqp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ObjectsCompat reads Build.VERSION, so these run on Robolectric's Android. */
@RunWith(RobolectricTestRunner.class)
public class ListChainTest {

    @Test
    public void normalizeDropsNullsKeepsFirstOccurrencesAndNeverHandsBackAnEmptyInput() {
        List<String> input = new ArrayList<>(Arrays.asList("b", null, "a", "b", null, "c", "a"));
        assertEquals(Arrays.asList("b", "a", "c"), ListChain.normalize(input));
        // nulls are removed from the caller's list itself
        assertEquals(Arrays.asList("b", "a", "b", "c", "a"), input);

        List<String> empty = new ArrayList<>();
        List<String> result = ListChain.normalize(empty);
        assertTrue(result.isEmpty());
        assertNotSame(empty, result);
        assertTrue(ListChain.normalize(null).isEmpty());
    }
}
