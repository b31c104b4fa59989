// Stand-in for a set utility library class (g.g.b.b.w0, as its callers name it): set difference.
package g.g.b.b;

import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class w0 {

    /** the elements of first that are not in second */
    public static <E> Set<E> a(Set<E> first, Set<?> second) {
        Set<E> difference = new LinkedHashSet<>(first);
        difference.removeAll(second);
        Log.d("w0", "difference " + first + " - " + second + " = " + difference);
        return difference;
    }
}
