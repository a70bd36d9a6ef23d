// Stand-in for library code that nothing in this app creates: only the members TaskRunner calls, so that it compiles.
package bus;

public class BusEvent {
}
