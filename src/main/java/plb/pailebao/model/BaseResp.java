/*
 * Gson fills the private fields; a subclass that binds T, such as LoginResp, lets data be parsed
 * as that type.
 */
package plb.pailebao.model;

/**
 * 接口返回的外层：code、message 和 data（其类型由子类给出）
 */
public class BaseResp<T> {

    private String code;
    private String message;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
