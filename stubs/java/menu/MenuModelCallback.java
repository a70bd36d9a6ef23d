// Stand-in for library code that nothing in this app creates: only the members TaskRunner calls, so that it compiles.
package menu;

public interface MenuModelCallback {
    void onMenuModeChange(MenuModel menu);
}
