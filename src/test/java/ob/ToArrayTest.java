/*
 * Checks both toArray overloads, mostly against collections built by sized, whose reported size
 * disagrees with their iterator, so the result length must follow the iterator. The cases cover
 * trimming, growing, empty input and reuse of a large enough array with a null after the last
 * element. They also cover a new array of the given component type when the given one is too
 * small.
 */
package ob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class ToArrayTest {

    /** A collection whose size says one thing and whose iterator another, as a concurrent one may. */
    private static AbstractCollection<Object> sized(int size, Object... items) {
        return new AbstractCollection<Object>() {
            @Override public Iterator<Object> iterator() { return Arrays.asList(items).iterator(); }
            @Override public int size() { return size; }
        };
    }

    @Test
    public void copiesTheCollection() {
        assertArrayEquals(new Object[] {"a", "b"}, ToArrayKt.toArray(List.of("a", "b")));
        assertArrayEquals(new Object[0], ToArrayKt.toArray(List.of()));
        // Size 3 with one element: the three-slot buffer is trimmed to one.
        assertArrayEquals(new Object[] {"a"}, ToArrayKt.toArray(sized(3, "a")));
        // Size 1 with three elements: the buffer grows 1 to 2 to 3 and ends exactly full, so it is
        // returned as is.
        assertArrayEquals(new Object[] {"a", "b", "c"}, ToArrayKt.toArray(sized(1, "a", "b", "c")));
        assertArrayEquals(new Object[0], ToArrayKt.toArray(sized(2)));
    }

    @Test
    public void fillsTheGivenArrayWhenItFits() {
        Object[] array = {"x", "x", "x"};
        assertSame(array, ToArrayKt.toArray(List.of("a"), array));
        // The third slot keeps its old value, because only the slot after the last element is
        // cleared.
        assertArrayEquals(new Object[] {"a", null, "x"}, array);

        Object[] empty = {"x"};
        assertSame(empty, ToArrayKt.toArray(List.of(), empty));
        assertNull(empty[0]);
    }

    @Test
    public void growsOrTrimsANewArrayOfTheSameType() {
        String[] small = new String[1];
        Object[] grown = ToArrayKt.toArray(sized(1, "a", "b", "c"), small);
        assertArrayEquals(new Object[] {"a", "b", "c"}, grown);
        assertSame(String.class, grown.getClass().getComponentType());

        // An empty String[] is too small, so a new String[3] is made and then trimmed to one.
        assertArrayEquals(new Object[] {"a"}, ToArrayKt.toArray(sized(3, "a"), new String[0]));
    }

    @Test(expected = NullPointerException.class)
    public void rejectsANullArray() {
        ToArrayKt.toArray(List.of("a"), null);
    }
}
