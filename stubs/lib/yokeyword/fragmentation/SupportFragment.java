// Stand-in for the Fragmentation library (yokeyword.fragmentation): SupportFragment, a support Fragment that starts and pops
// fragments on its SupportActivity's stack.
package yokeyword.fragmentation;

import android.content.Context;
import android.support.v4.app.Fragment;

public class SupportFragment extends Fragment {

    protected SupportActivity _mActivity;

    public SupportFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = (SupportActivity) context;
    }

    /** Adds the fragment to this one's container, hides this one and puts the new one on top of the stack. */
    public void start(SupportFragment fragment) {
        _mActivity.start(this, fragment);
    }

    /** Takes the top fragment off the stack and shows the one below it. */
    public void pop() {
        _mActivity.pop();
    }

    /** The fragment below this one in its activity's stack, or null. */
    public SupportFragment getPreFragment() {
        return _mActivity == null ? null : _mActivity.getPreFragment(this);
    }

    /** Returns true when the fragment consumed the back key. */
    public boolean onBackPressedSupport() {
        return false;
    }
}
