/*
 * Electronic card record list reply, each entry a comment with its create time; CoinRecordResp
 * extends it, so a change here alters the gold account too.
 */
package plb.pailebao.model;

import java.util.List;

public class ECardRecordResp {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String sixcards_comment;
        private String createtime;

        public String getSixcards_comment() {
            return sixcards_comment;
        }

        public String getCreatetime() {
            return createtime;
        }
    }
}
