/*
 * Post list reply. displays_text and pic1 use the same names as the text and picture parts sent by
 * UpLoadShaiDanAcitivity, and each entry adds the poster's user, user_pic and createtime.
 */
package plb.pailebao.model;

import java.util.List;

public class ShaiDanListResp {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String user;
        private String displays_text;
        private String createtime;
        private String user_pic;
        private String pic1;

        public String getUser() {
            return user;
        }

        public String getDisplays_text() {
            return displays_text;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getUser_pic() {
            return user_pic;
        }

        public String getPic1() {
            return pic1;
        }
    }
}
