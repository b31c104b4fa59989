// Stand-in for an immutable set library class (g.g.b.b.a0, as its callers name it): a set made by its builder.
package g.g.b.b;

import android.util.Log;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class a0<E> extends AbstractSet<E> {

    private final Set<E> items;

    private a0(Set<E> items) {
        this.items = Collections.unmodifiableSet(items);
    }

    /** a new builder */
    public static <E> a<E> v() {
        return new a<>();
    }

    @Override
    public Iterator<E> iterator() {
        return items.iterator();
    }

    @Override
    public int size() {
        return items.size();
    }

    public static class a<E> {

        private final Set<E> items = new LinkedHashSet<>();

        /** adds the elements */
        @SafeVarargs
        public final a<E> i(E... elements) {
            items.addAll(Arrays.asList(elements));
            return this;
        }

        /** builds the set */
        public a0<E> k() {
            Log.d("a0", "build " + items);
            return new a0<>(new LinkedHashSet<>(items));
        }
    }
}
