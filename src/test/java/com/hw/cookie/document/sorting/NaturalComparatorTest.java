/*
 * Checks that NaturalComparator puts a null element first and orders the other strings
 * alphabetically when a list is sorted in place with List.sort.
 */
package com.hw.cookie.document.sorting;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class NaturalComparatorTest {

    @Test
    public void sortsNullFirstThenNaturalOrder() {
        List<String> names = new ArrayList<>(Arrays.asList("Zweig", null, "Anna", "Mann"));
        names.sort(new NaturalComparator<String>());
        assertEquals(Arrays.asList(null, "Anna", "Mann", "Zweig"), names);
    }
}
