// Stand-in for library code that nothing in this app creates: only the members TaskRunner calls, so that it compiles.
package work;

import java.util.HashSet;
import java.util.Set;

public class ResultListener {
    public Owner owner;
    public final Set<Integer> pendingIds = new HashSet<>();

    public static class Owner {
        public Object resultManager;
    }
}
