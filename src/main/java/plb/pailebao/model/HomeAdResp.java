/*
 * Home ad reply; unlike the other list replies, its entries sit under data, not list.
 */
package plb.pailebao.model;

import java.util.List;

public class HomeAdResp {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * An ad. It is a video list item too, because the home list shows ads between the videos.
     */
    public static class DataBean extends VideoListResp.ListBean {

        /**
         * The two ad addresses are added on top of every video list item field.
         */
        private String advertise_url;
        private String advertise_clickurl;

        public String getAdvertise_url() {
            return advertise_url;
        }

        public String getAdvertise_clickurl() {
            return advertise_clickurl;
        }
    }
}
