// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** An immutable text style; unset (null) parts are inherited from the parent style. */
public final class class_2583 {

    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null);

    private final class_5251 color;
    private final Boolean underlined;
    private final class_2558 click;
    private final class_2568 hover;
    private final String insertion;

    private class_2583(class_5251 color, Boolean underlined, class_2558 click, class_2568 hover,
                       String insertion) {
        this.color = color;
        this.underlined = underlined;
        this.click = click;
        this.hover = hover;
        this.insertion = insertion;
    }

    public class_2558 method_10970() {
        return click;
    }

    public class_2568 method_10969() {
        return hover;
    }

    public String method_10955() {
        return insertion;
    }

    public class_2583 method_10958(class_2558 click) {
        return new class_2583(color, underlined, click, hover, insertion);
    }

    public class_2583 method_10949(class_2568 hover) {
        return new class_2583(color, underlined, click, hover, insertion);
    }

    public class_2583 method_10975(String insertion) {
        return new class_2583(color, underlined, click, hover, insertion);
    }

    public class_2583 method_27703(class_5251 color) {
        return new class_2583(color, underlined, click, hover, insertion);
    }

    public class_2583 method_30938(Boolean underlined) {
        return new class_2583(color, underlined, click, hover, insertion);
    }

    public class_5251 color() {
        return color;
    }

    public boolean underlined() {
        return Boolean.TRUE.equals(underlined);
    }

    /** This style with every unset part taken from {@code parent}. */
    public class_2583 withParent(class_2583 parent) {
        if (parent == null || parent == field_24360) return this;
        return new class_2583(color != null ? color : parent.color,
                underlined != null ? underlined : parent.underlined,
                click != null ? click : parent.click,
                hover != null ? hover : parent.hover,
                insertion != null ? insertion : parent.insertion);
    }
}
