/*
 * Video channel list reply; each entry carries ids, videotype_name and videotype from the server,
 * plus the ischoose flag kept by the UI.
 */
package plb.pailebao.model;

import java.util.List;

public class ChannelListResp {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String ids;
        private String videotype_name;
        private String videotype;
        /** UI state: the channel is the selected one (not from JSON). */
        public boolean ischoose;

        public String getIds() {
            return ids;
        }

        public String getVideotype_name() {
            return videotype_name;
        }

        public String getVideotype() {
            return videotype;
        }
    }
}
