// Stand-in for the Fragmentation library (yokeyword.fragmentation): SupportActivity, a FragmentActivity that keeps a stack of
// SupportFragments in one container (start pushes, pop and the back key take off the top).
package yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class SupportActivity extends FragmentActivity {

    /** True once the activity is destroyed. */
    public boolean isDestroy;

    private final List<SupportFragment> mStack = new ArrayList<>();

    public void loadRootFragment(int containerId, SupportFragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
        manager.executePendingTransactions();
        mStack.add(fragment);
    }

    /** The top of the stack; with an empty stack, the last added SupportFragment that is shown. */
    public SupportFragment getTopFragment() {
        if (!mStack.isEmpty()) {
            return mStack.get(mStack.size() - 1);
        }
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof SupportFragment && fragment.isAdded() && !fragment.isHidden()) {
                    return (SupportFragment) fragment;
                }
            }
        }
        return null;
    }

    void start(SupportFragment from, SupportFragment to) {
        FragmentManager manager = getSupportFragmentManager();
        // The new fragment is added and the old one hidden with no transition animation and no
        // fragment back-stack entry; only mStack records the order. The Fragmentation library
        // animates start and pop.
        manager.beginTransaction().add(from.getId(), to).hide(from).commitAllowingStateLoss();
        manager.executePendingTransactions();
        mStack.add(to);
    }

    void pop() {
        if (mStack.size() < 2) {
            return;
        }
        SupportFragment top = mStack.remove(mStack.size() - 1);
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction().remove(top).show(mStack.get(mStack.size() - 1)).commitAllowingStateLoss();
        manager.executePendingTransactions();
    }

    SupportFragment getPreFragment(SupportFragment fragment) {
        int index = mStack.indexOf(fragment);
        return index > 0 ? mStack.get(index - 1) : null;
    }

    @Override
    public void onBackPressed() {
        SupportFragment top = getTopFragment();
        if (top != null && top.onBackPressedSupport()) {
            return;
        }
        if (mStack.size() > 1) {
            pop();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        isDestroy = true;
        super.onDestroy();
    }
}
