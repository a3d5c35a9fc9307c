package plb.pailebao.model;

public class CreateBillResp {

    private String code;
    private String message;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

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
