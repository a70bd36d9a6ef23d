// Stand-in for library code that nothing in this app creates: only the members TaskRunner calls, so that it compiles.
package work;

public abstract class ResultManager {
    public abstract void deliver(ResultEntry result);
}
