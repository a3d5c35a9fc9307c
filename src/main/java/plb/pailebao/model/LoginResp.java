package plb.pailebao.model;

public class LoginResp {

    private String code;
    private String message;
    private UserInfoBean data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public UserInfoBean getData() {
        return data;
    }
}
