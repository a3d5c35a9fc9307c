/*
 * Holds one user as Gson fills it from the server's JSON, each field matched to the key of the
 * same name and every value kept as a string. UserModle keeps the current instance in memory. Only
 * the picture, name, signature and phone have setters, so only those can be changed in place after
 * parsing.
 */
package plb.pailebao.model;

/**
 * The user object of user/login and user/qview. Numbers come as strings.
 */
public class UserInfoBean {

    /**
     * Sent as the user parameter of user/qview, together with user_token as its token.
     */
    private String ids;
    private String user_token;
    private String user_pic;
    private String user_name;
    private String user_sign;
    private String user_phone;
    private String user_money;
    /**
     * In the tests' server data this count rises by 10 with the day's first login.
     */
    private String allcount;
    private String user_golds;
    private String suipian;
    private String invite_code;

    public String getIds() {
        return ids;
    }

    public String getUser_token() {
        return user_token;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public void setUser_pic(String user_pic) {
        this.user_pic = user_pic;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_sign() {
        return user_sign;
    }

    public void setUser_sign(String user_sign) {
        this.user_sign = user_sign;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public String getUser_money() {
        return user_money;
    }

    public String getAllcount() {
        return allcount;
    }

    public String getUser_golds() {
        return user_golds;
    }

    public String getSuipian() {
        return suipian;
    }

    public String getInvite_code() {
        return invite_code;
    }
}
