/*
 * User data reply; like LoginResp, its data is parsed as UserInfoBean.
 */
package plb.pailebao.model;

public class UserDataResp extends BaseResp<UserInfoBean> {
}
