/*
 * Viewing ticket record list reply, parsed by AccountJuanActivity page by page; each entry is a
 * moviesee_comment with its createtime.
 */
package plb.pailebao.model;

import java.util.List;

public class MovieRecordResp {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String moviesee_comment;
        private String createtime;

        public String getMoviesee_comment() {
            return moviesee_comment;
        }

        public String getCreatetime() {
            return createtime;
        }
    }
}
