/*
 * Holds a response with a code and a message string plus a data payload. The payload carries one
 * TimeBean directly and a list of TimesBean entries, each pairing an int pxh with its own
 * TimeBean.
 */
package plb.pailebao.model.baoxiang;

import java.util.ArrayList;

public class OpenBaoXiang {

    public String code;
    public String message;
    public OpenBaoxiangBean data;

    public static class OpenBaoxiangBean {

        public TimeBean time;
        public ArrayList<TimesBean> times;
    }

    public static class TimesBean {

        public int pxh;
        public TimeBean times;

    }

    public static class TimeBean {

        public String createtime;
        public String creator;
        public String goods_name;
        public String goods_pic;
        public String goods_type;
        /**
         * goods_value and times_number are doubles, so fractional amounts are kept.
         */
        public double goods_value;
        public String ids;
        public int ison;
        public double times_number;
        public String times_type;
        public String update_time;
        public String updator;


    }
}
