/*
 * Collection list reply reusing the video list item type for its entries.
 */
package plb.pailebao.model;

import java.util.List;

public class MyCollectionResp {

    private List<VideoListResp.ListBean> list;

    public List<VideoListResp.ListBean> getList() {
        return list;
    }
}
