package net.elrenix.devutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.elrenix.devutil.apireader.ClassFilters;
import net.elrenix.util.ClassFinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassFinderTest {
    private final ClassFinder finder = ClassFinder.getInstance();

    @Test
    public void resolvesNamesFromTheIndex() {
        assertTrue(finder.findClassNames("AppCompatTextView").contains("androidx.appcompat.widget.AppCompatTextView"));
        assertEquals("AppCompatTextView", finder.resolveClassName("myAppCompatTextView"));
        assertEquals("RecyclerView", finder.resolveClassName("recyclerView"));
        assertEquals(Integer.class, finder.loadClass("int"));
        assertEquals(androidx.recyclerview.widget.RecyclerView.class, finder.loadClass("androidx.recyclerview.widget.RecyclerView"));
        assertNull(finder.loadClass("no.such.Type"));
    }

    @Test
    public void defaultFilterHidesOnlyResourceClasses() throws Exception {
        assertTrue(ClassFilters.INSTANCE.getDefaultFilter().matches(androidx.recyclerview.widget.RecyclerView.class));
        assertFalse(ClassFilters.INSTANCE.getDefaultFilter().matches(Class.forName("net.elrenix.R$string")));
        assertFalse(ClassFilters.INSTANCE.getDefaultFilter().matches(net.elrenix.R.class));
    }
}
