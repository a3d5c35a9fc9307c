/*
 * Challenge detail reply read through public fields: code, plus cards and challenge_pic in data.
 */
package plb.pailebao.model;

public class ChallengeDetail {

    public String code;
    public DataBean data;

    public static class DataBean {

        public String cards;
        public String challenge_pic;
    }
}
