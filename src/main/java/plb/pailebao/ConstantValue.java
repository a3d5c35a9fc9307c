/*
 * Groups integer request-code constants in one class so other code can refer to them by name.
 */
package plb.pailebao;

/**
 * 常量
 */
public class ConstantValue {
    public final static int REQ_GET_IMAGE = 1000;

    public final static int REQ_CROP = 2000;

    public final static int REQ_FROM_GALLERY = 1;

    public final static int REQ_FROM_CAM = 2;

    public final static int REQ_FILE = 3;

}
