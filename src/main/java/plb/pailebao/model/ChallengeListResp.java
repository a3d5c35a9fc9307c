/*
 * Challenge list reply whose entries are also the record type of the fragment account screen.
 * Every field, amounts and counts included, is kept as a String, so any arithmetic needs parsing
 * first.
 */
package plb.pailebao.model;

import java.io.Serializable;
import java.util.List;

public class ChallengeListResp {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Serializable so an entry can be put into an Intent or Bundle whole.
     */
    public static class ListBean implements Serializable {

        private String ids;
        private String challenge_name;
        private String challenge_money;
        private String challenge_num;
        private String cou;
        private String challenge_content;
        private String challenge_pic;
        private String cards;
        private String cards_url;

        public String getIds() {
            return ids;
        }

        public String getChallenge_name() {
            return challenge_name;
        }

        public String getChallenge_money() {
            return challenge_money;
        }

        public String getChallenge_num() {
            return challenge_num;
        }

        public String getCou() {
            return cou;
        }

        public String getChallenge_content() {
            return challenge_content;
        }

        public String getChallenge_pic() {
            return challenge_pic;
        }

        public String getCards() {
            return cards;
        }

        public String getCards_url() {
            return cards_url;
        }
    }
}
