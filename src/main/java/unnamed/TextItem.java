/*
 * Wraps a single public, mutable text string with no behavior.
 */
package unnamed;

/**
 * 文本对象内容
 */

public class TextItem {

    public String text;

}
