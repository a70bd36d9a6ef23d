// Stand-in for library code that nothing in this app creates: only the members TaskRunner calls, so that it compiles.
package androidx.fragment.app;

public class u_2 {
}
