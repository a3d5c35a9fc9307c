/*
 * Hosts six tab fragments in one container and switches between them with six image buttons. Each
 * fragment is created on first use and added to the container once; after that it is only hidden
 * or shown, so its views and state survive tab changes. mContent tracks the fragment on screen.
 * The tapped button is hidden and the previously tapped one is shown again, so lastView moves
 * along with mContent. Back must be pressed twice within two seconds to leave, and activity
 * results are forwarded to the fragment that getTopFragment() returns.
 */
package plb.pailebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import plb.pailebao.R;
import plb.pailebao.fragment.ChallengeFragment;
import plb.pailebao.fragment.HomeFragment;
import plb.pailebao.fragment.InviteBeforeFragment;
import plb.pailebao.fragment.MineFragment;
import plb.pailebao.fragment.OpenChestFragment;
import plb.pailebao.fragment.ShaiDanFragment;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private ImageView btnIndex0;
    private ImageView btnIndex1;
    private ImageView btnIndex2;
    private ImageView btnIndex3;
    private ImageView btnIndex4;
    private ImageView btnIndex5;
    private HomeFragment homeFragment;
    private InviteBeforeFragment inviteFragment;
    private ChallengeFragment challengeFragment;
    private MineFragment mineFragment;
    private OpenChestFragment openChestFragment;
    private ShaiDanFragment shaiDanFragment;
    /**
     * The fragment currently shown. It is null until the first changeTabFragment call in onCreate.
     */
    private Fragment mContent;
    private FrameLayout mainFragmentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);   // the tabs start afresh: fragments restored from a saved state would stay under the new ones
        setContentView(R.layout.activity_main);
        mainFragmentContainer = (FrameLayout) findViewById(R.id.main_fragment_container);

        btnIndex0 = (ImageView) findViewById(R.id.btn_index0);
        btnIndex1 = (ImageView) findViewById(R.id.btn_index1);
        btnIndex2 = (ImageView) findViewById(R.id.btn_index2);
        btnIndex3 = (ImageView) findViewById(R.id.btn_index3);
        btnIndex4 = (ImageView) findViewById(R.id.btn_index4);
        btnIndex5 = (ImageView) findViewById(R.id.btn_index5);
        init();
        initListener();
        // Home is always the first tab shown, which is why onClick treats btnIndex0 as the
        // previous button when lastView is still unset.
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }

        changeTabFragment(homeFragment);
    }

    private void init() {
    }


    private void initListener() {
        btnIndex0.setOnClickListener(this);
        btnIndex1.setOnClickListener(this);
        btnIndex2.setOnClickListener(this);
        btnIndex3.setOnClickListener(this);
        btnIndex4.setOnClickListener(this);
        btnIndex5.setOnClickListener(this);
    }

    private void initFragments() {
        homeFragment = new HomeFragment();
        inviteFragment = new InviteBeforeFragment();
        challengeFragment = new ChallengeFragment();
        mineFragment = new MineFragment();
        openChestFragment = new OpenChestFragment();
        shaiDanFragment = new ShaiDanFragment();
    }

    private void setBtnTag() {
        btnIndex0.setTag(homeFragment);
        btnIndex1.setTag(inviteFragment);
        btnIndex2.setTag(openChestFragment);
        btnIndex3.setTag(shaiDanFragment);
        btnIndex4.setTag(challengeFragment);
        btnIndex5.setTag(mineFragment);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_index0:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                }
                changeTabFragment(homeFragment);

                break;
            case R.id.btn_index1:
                if (inviteFragment == null) {
                    inviteFragment = new InviteBeforeFragment();
                }
                changeTabFragment(inviteFragment);

                break;
            case R.id.btn_index2:
                if (openChestFragment == null) {
                    openChestFragment = new OpenChestFragment();
                }
                changeTabFragment(openChestFragment);

                break;
            case R.id.btn_index3:
                if (shaiDanFragment == null) {
                    shaiDanFragment = new ShaiDanFragment();
                }
                changeTabFragment(shaiDanFragment);
                break;
            case R.id.btn_index4:
                if (challengeFragment == null) {
                    challengeFragment = new ChallengeFragment();
                }
                changeTabFragment(challengeFragment);
                break;
            case R.id.btn_index5:
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                }
                changeTabFragment(mineFragment);

                break;
        }
        // Home was shown from onCreate without a click, so on the first tap its button counts as
        // the previous one. For example, tapping btnIndex2 first makes btnIndex0 visible and
        // btnIndex2 gone. Tapping btnIndex2 again shows and then hides the same view, so it stays
        // gone.
        if (lastView == null) {
            lastView = btnIndex0;
        }
        lastView.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
        lastView = view;

    }

    /**
     * The button hidden by the last tap, which stands for the active tab.
     */
    View lastView;

    /**
     * Does nothing when the target is already on screen. Otherwise the current fragment is hidden
     * rather than removed, and the target is either added on first use or shown again.
     * commitAllowingStateLoss keeps the switch from throwing if it runs after state has been
     * saved, though the change may then be missing from that saved state.
     */
    private void changeTabFragment(Fragment tagFragment) {
        if (mContent != tagFragment) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!tagFragment.isAdded()) {
                if (mContent != null) {
                    transaction.hide(mContent);
                }
                transaction.add(R.id.main_fragment_container, tagFragment).commitAllowingStateLoss();
            } else {
                if (mContent != null) {
                    transaction.hide(mContent);
                }
                transaction.show(tagFragment).commitAllowingStateLoss();
            }
            mContent = tagFragment;
        }
    }

    /**
     * 展示邀请界面
     */
    public void inviteOnClick() {
        // performClick goes through onClick, so the invite tab is switched and the button
        // visibility updated exactly as for a user tap.
        btnIndex1.performClick();
    }

    private long exitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // exitTime starts at 0, so the first press only shows the hint. A second press within
            // 2000 ms of the hint closes the screen. Presses at 10,000 and 11,500 ms close it;
            // presses at 10,000 and 12,500 ms show the hint again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                toast("再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Both branches consume the key-down, so the default back handling never runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for requests started through this activity are forwarded to the fragment that
        // getTopFragment() returns, so it can react to them.
        getTopFragment().onActivityResult(requestCode, resultCode, data);
    }
}
