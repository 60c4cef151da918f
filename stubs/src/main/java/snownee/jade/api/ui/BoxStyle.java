// Stand-in for Jade: only what this mod calls.
package snownee.jade.api.ui;

public class BoxStyle {
    private static final BoxStyle NESTED = new BoxStyle();

    public static BoxStyle getNestedBox() { return NESTED; }
}
