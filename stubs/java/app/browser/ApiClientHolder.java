// Stand-in for library code that nothing in this app creates: only the members TaskRunner calls, so that it compiles.
package app.browser;

import java.util.HashMap;
import java.util.LinkedList;

import bus.BusEvent;

public final class ApiClientHolder {
    public final int capacity;
    public final Object listsByKey = new HashMap<>();

    public ApiClientHolder(int capacity) {
        this.capacity = capacity;
    }

    public static void dispatch(LinkedList<androidx.fragment.app.u_2> list, androidx.fragment.app.u_2 fragment) {
        list.add(fragment);
    }

    public BusEvent nextEvent() {
        return null;
    }
}
