/*
 * Task detail screen for the daily invite, opened in its own host activity from
 * InviteBeforeFragment. The back arrow finishes that whole activity rather than popping a
 * fragment. The button pushes InviteFragment onto the same activity's fragment stack.
 */
package plb.pailebao.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import plb.pailebao.R;

public class InviteEveryDayFragment extends BaseFragment{

    private TextView btEveryday;
    private TextView tvText;
    private ImageView ivBack;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvText = (TextView) findViewById(R.id.tv_text);
        btEveryday  = (TextView) findViewById(R.id.bt_everyday);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity closes every fragment started in it, including any
                // InviteFragment pushed from here.
                _mActivity.finish();
            }
        });
        tvText.setText("任务详情");
        btEveryday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(new InviteFragment());
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_invite_everyday;
    }
}
