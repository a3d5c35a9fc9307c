/*
 * Hosts any SupportFragment as the root of a generic activity. The static starters put the
 * fragment's class (a Serializable) and its arguments bundle into the intent. onCreate then
 * rebuilds a fresh instance from them by reflection, and activity results are passed on to the
 * fragment on top.
 */
package plb.pailebao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import plb.pailebao.R;
import plb.pailebao.util.Logger;

import yokeyword.fragmentation.SupportFragment;

/**
 * 提供一个供fragment包含的Activity
 */
public class FragmentHolderActivity extends BaseActivity {

	public static final String FRAGMENTCLASS = "FRAGMENTCLASS";
	public static final String FRAGMENTEXTRA = "FRAGMENTEXTRA";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_holder);
		// Builds the fragment only on a fresh start; after a restore, savedInstanceState is
		// non-null and no new root fragment is added.
		if (savedInstanceState == null && getIntent() != null) {
			Class<SupportFragment> clazz = (Class<SupportFragment>) getIntent().getSerializableExtra(FRAGMENTCLASS);
			if (clazz != null)
				try {
					// newInstance needs an accessible no-argument constructor. Any failure is only
					// logged, which leaves the content area empty.
					SupportFragment fragement = (SupportFragment) clazz.newInstance();
					// Arguments are optional; when the extra is absent, the fragment is created
					// without them.
					if (getIntent().getBundleExtra(FRAGMENTEXTRA) != null)
						fragement.setArguments(getIntent().getBundleExtra(FRAGMENTEXTRA));
					loadRootFragment(R.id.content, fragement);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					Logger.d(e.getMessage());
				} catch (InstantiationException e) {
					e.printStackTrace();
					Logger.d(e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					Logger.d(e.getMessage());
				}
		}
	}

	/**
	 * Only the fragment's class and arguments cross over. The passed instance itself is not used,
	 * so state outside its arguments is lost.
	 */
	public static void startFragmentInActivity(Activity context, SupportFragment fragment) {
		Intent intent = new Intent(context, FragmentHolderActivity.class);
		intent.putExtra(FRAGMENTCLASS, fragment.getClass());
		intent.putExtra(FRAGMENTEXTRA, fragment.getArguments());
		context.startActivity(intent);
	}

	public static void startFragmentForResult(Activity activity, SupportFragment fragment, int requestcode) {
		Intent intent = new Intent(activity, FragmentHolderActivity.class);
		intent.putExtra(FRAGMENTCLASS, fragment.getClass());
		intent.putExtra(FRAGMENTEXTRA, fragment.getArguments());
		activity.startActivityForResult(intent, requestcode);
	}

	/**
	 * This variant sends no arguments, so the created fragment has none.
	 */
	public static void startFragmentInActivity(Activity context, Class fragmentclazz) {
		Intent intent = new Intent(context, FragmentHolderActivity.class);
		intent.putExtra(FRAGMENTCLASS, fragmentclazz);
		context.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.e("onActivityResult");
        Logger.e("getTopFragment():"+getTopFragment().getClass().getSimpleName());
		// Results go straight to the top fragment without calling super, so this relies on a top
		// fragment being present.
		getTopFragment().onActivityResult(requestCode, resultCode, data);
	}
}
