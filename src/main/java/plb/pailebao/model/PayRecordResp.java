/*
 * Payment record list reply; each entry carries pay_comment and pay_time as Strings, with no
 * amount field of its own.
 */
package plb.pailebao.model;

import java.util.List;

public class PayRecordResp {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String pay_comment;
        private String pay_time;

        public String getPay_comment() {
            return pay_comment;
        }

        public String getPay_time() {
            return pay_time;
        }
    }
}
