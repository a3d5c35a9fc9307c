/*
 * Reply with two levels of nesting: data holds xiane and a sixcards object whose card_num is read
 * as a double, so whole numbers come back as values like 3.0.
 */
package plb.pailebao.model;

public class SixCardInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private SixcardsBean sixcards;
        private double xiane;

        public SixcardsBean getSixcards() {
            return sixcards;
        }

        public double getXiane() {
            return xiane;
        }

        public static class SixcardsBean {

            private double card_num;

            public double getCard_num() {
                return card_num;
            }
        }
    }
}
