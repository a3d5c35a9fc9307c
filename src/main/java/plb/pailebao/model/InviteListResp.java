/*
 * Invite record list reply: each entry has only invite_comment and invite_time, both kept as
 * Strings as the server sends them.
 */
package plb.pailebao.model;

import java.util.List;

public class InviteListResp {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String invite_comment;
        private String invite_time;

        public String getInvite_comment() {
            return invite_comment;
        }

        public String getInvite_time() {
            return invite_time;
        }
    }
}
