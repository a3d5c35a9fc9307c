/*
 * Entry screen of the invite flow, shown without a back arrow. Each of its two buttons opens a new
 * host activity through FragmentHolderActivity: one with InviteFirstFragment, the other with
 * InviteEveryDayFragment. Those fragments finish their host activity on back, which leaves this
 * screen in front again.
 */
package plb.pailebao.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import plb.pailebao.R;
import plb.pailebao.activity.FragmentHolderActivity;

public class InviteBeforeFragment extends BaseFragment{


    private TextView btFirst;
    private TextView btEveryday;
    private TextView tvText;
    private ImageView ivBack;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setVisibility(View.GONE);
        tvText = (TextView) findViewById(R.id.tv_text);
        tvText.setText("邀请");
        btFirst = (TextView) findViewById(R.id.bt_first);
        btFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates a fresh fragment instance in its own activity.
                FragmentHolderActivity.startFragmentInActivity(_mActivity, new InviteFirstFragment());
            }
        });
        btEveryday  = (TextView) findViewById(R.id.bt_everyday);

        btEveryday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHolderActivity.startFragmentInActivity(_mActivity, new InviteEveryDayFragment());
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_invite_a;
    }
}
