/*
 * Holds a single name, read and written directly.
 */
package plb.pailebao.view.tag;

/**
 * 说明：频道标签
 */
public class Tag {
    public String name;
}
