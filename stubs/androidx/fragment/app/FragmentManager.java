// Stand-in for androidx.fragment.app.FragmentManager (an AAR that Maven puts on no class path):
// hands on to the platform FragmentManager. popBackStack() is queued, popBackStackImmediate()
// runs at once.
package androidx.fragment.app;

public class FragmentManager {
    public static final int POP_BACK_STACK_INCLUSIVE = android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE;

    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public interface BackStackEntry {
        String getName();
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public int getBackStackEntryCount() {
        return manager.getBackStackEntryCount();
    }

    public BackStackEntry getBackStackEntryAt(int index) {
        return manager.getBackStackEntryAt(index)::getName;
    }

    public void popBackStack() {
        manager.popBackStack();
    }

    public void popBackStack(String name, int flags) {
        manager.popBackStack(name, flags);
    }

    public boolean popBackStackImmediate() {
        return manager.popBackStackImmediate();
    }
}
