/*
 * Describes one page of app listings. Paging fields (page number and size, total pages and rows,
 * first and last flags) sit beside a list of AppBean records, each with an app's name, picture,
 * text, url, star count and ison flag.
 */
package plb.pailebao.model.hot;

import java.util.List;

public class HotApp {

    public int currentPageCount;
    public Object extData;
    public boolean first;
    public boolean last;
    public Object orderColunm;
    public Object orderMode;
    public int pageNumber;
    public int pageSize;
    public QueryParamBean queryParam;
    public int totalPage;
    public int totalRow;
    public List<AppBean> list;

    public static class QueryParamBean {

        public String localePram;
    }

    public static class AppBean {

        public int app_count;
        public String app_ishot;
        public String app_name;
        public String app_pic;
        public int app_star;
        public String app_text;
        public String app_url;
        public String createtime;
        public String creator;
        public String ids;
        public int ison;
    }
}
