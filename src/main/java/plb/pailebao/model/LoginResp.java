/*
 * Login reply whose data is parsed as the user's UserInfoBean.
 */
package plb.pailebao.model;

public class LoginResp extends BaseResp<UserInfoBean> {
}
