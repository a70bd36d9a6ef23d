// Stand-in for library code that nothing in this app creates: only the members TaskRunner calls, so that it compiles.
package app.tasks;

import menu.MenuModel;

public class OverflowMenuPresenter {
    public MenuModel menu;
    public Object menuView;
    public OverflowPopup overflowPopup;
    public Runnable postedOpenRunnable;
}
