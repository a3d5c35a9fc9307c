/*
 * Models a page of the video list for Gson. Each entry is a ListBean that also serves as a
 * multi-type item, so the adapter asks getItemType which layout to use. The setters let entries be
 * changed in place after parsing. The open flag is transient, so Gson neither reads nor writes it
 * and it starts false for every parsed entry; it holds state for the UI only.
 */
package plb.pailebao.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class VideoListResp {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements MultiItemEntity {

        private String ids;
        private String video_type;
        private String video_url;
        private String video_shortcut;
        private String video_from;
        private String video_text;
        public String video_timer;
        private int isyue;
        private String islike;
        /** UI state: the share/invite panel is open (not from JSON). */
        private transient boolean open;

        /**
         * 4: an ad (HomeFragment marks them "ad"); 3: a picture (a "pic_..." type); 1: a video, an
         * outside link included (VideoListAdapter's video layout shows the link types, and they play
         * in WebVideoActivity).
         */
        @Override
        public int getItemType() {
            // An exact match, and checked first, so a type of "ad" never reaches the picture test
            // below.
            if ("ad".equals(video_type)) {
                return 4;
            }
            // A substring test: any type containing pic, wherever it appears, gives 3. A null type
            // skips this test and falls through to 1.
            if (video_type != null && video_type.contains("pic")) {
                return 3;
            }
            return 1;
        }

        public String getIds() {
            return ids;
        }

        public String getVideo_type() {
            return video_type;
        }

        public void setVideo_type(String video_type) {
            this.video_type = video_type;
        }

        public String getVideo_url() {
            return video_url;
        }

        public void setVideo_url(String video_url) {
            this.video_url = video_url;
        }

        public String getVideo_shortcut() {
            return video_shortcut;
        }

        public void setVideo_shortcut(String video_shortcut) {
            this.video_shortcut = video_shortcut;
        }

        public String getVideo_from() {
            return video_from;
        }

        public String getVideo_text() {
            return video_text;
        }

        public int getIsyue() {
            return isyue;
        }

        public void setIsyue(int isyue) {
            this.isyue = isyue;
        }

        public String getIslike() {
            return islike;
        }

        public void setIslike(String islike) {
            this.islike = islike;
        }

        public boolean isOpen() {
            return open;
        }

        public void setOpen(boolean open) {
            this.open = open;
        }
    }
}
