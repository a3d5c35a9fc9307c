/*
 * Describes, for Gson, the response for a single video. BaseResp is typed with DataBean, which
 * holds the video's ids, its playback URL and its shortcut image, plus a videohistory string
 * passed on as received.
 */
package plb.pailebao.model;

public class VideoInfoResp extends BaseResp<VideoInfoResp.DataBean> {

    public static class DataBean {

        private VideoBean video;
        private String videohistory;

        public VideoBean getVideo() {
            return video;
        }

        public String getVideohistory() {
            return videohistory;
        }

        public static class VideoBean {

            private String ids;
            private String video_url;
            private String video_shortcut;

            public String getIds() {
                return ids;
            }

            public String getVideo_url() {
                return video_url;
            }

            public String getVideo_shortcut() {
                return video_shortcut;
            }
        }
    }
}
