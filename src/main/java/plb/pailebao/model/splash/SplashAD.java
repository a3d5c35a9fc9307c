/*
 * Holds a response code and message plus one DataBean of settings, such as invite_limit, the
 * isopen_invite flags, timer, videos and prefix_url. The outer class implements Serializable.
 */
package plb.pailebao.model.splash;

import java.io.Serializable;

public class SplashAD implements Serializable {

    public String code;
    public DataBean data;
    public String message;


    public static class DataBean {

        public String createtime;
        public String creator;
        public String ids;
        public String index_type;
        public int invite_limit;
        public int ison;
        public String isopen_invite;
        public String isopen_invite2;
        public String prefix_url;
        public String qq;
        public int timer;
        public String videos;
        public String wx;
        public String yindao;
    }
}
