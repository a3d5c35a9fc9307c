/*
 * Bill creation reply: data gives pay_name, the integer pay_num and the bill's ids; a non-integer
 * pay_num in the JSON makes Gson fail to parse.
 */
package plb.pailebao.model;

public class CreateBillResp extends BaseResp<CreateBillResp.DataBean> {

    public static class DataBean {

        private String pay_name;
        private int pay_num;
        private String ids;

        public String getPay_name() {
            return pay_name;
        }

        public int getPay_num() {
            return pay_num;
        }

        public String getIds() {
            return ids;
        }
    }
}
