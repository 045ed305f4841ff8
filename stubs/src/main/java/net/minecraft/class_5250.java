// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The one mutable component: literal text, or a translation key with arguments resolved through
 * {@link class_2477} when visited.
 */
public class class_5250 implements class_2561 {

    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> change) {
        return method_10862(change.apply(style));
    }

    @Override
    public <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 parent) {
        class_2583 own = style.withParent(parent);
        Optional<T> result = key == null ? visitor.accept(own, literal) : visitTranslated(visitor, own);
        for (int i = 0; result.isEmpty() && i < siblings.size(); i++) {
            result = siblings.get(i).method_27658(visitor, own);
        }
        return result;
    }

    /** Splits the translation around its %s / %n$s / %% markers; arguments keep their own styles. */
    private <T> Optional<T> visitTranslated(class_5246<T> visitor, class_2583 own) {
        String format = class_2477.translate(key);
        Matcher m = ARG.matcher(format);
        int at = 0;
        int next = 0;
        Optional<T> result = Optional.empty();
        while (result.isEmpty() && m.find()) {
            String before = format.substring(at, m.start());
            at = m.end();
            if (!before.isEmpty()) result = visitor.accept(own, before);
            if (result.isPresent()) break;
            if ("%".equals(m.group(2))) {
                result = visitor.accept(own, "%");
                continue;
            }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // A marker other than %s, or an argument index out of range, is shown as written here
            // and the rest still formats; the game treats such a translation as malformed and
            // shows the whole string unformatted.
            if (!"s".equals(m.group(2)) || index < 0 || index >= args.length) {
                result = visitor.accept(own, m.group());
            } else if (args[index] instanceof class_5348 text) {
                result = text.method_27658(visitor, own);
            } else {
                result = visitor.accept(own, String.valueOf(args[index]));
            }
        }
        if (result.isEmpty() && at < format.length()) result = visitor.accept(own, format.substring(at));
        return result;
    }

    @Override
    public String toString() {
        // Gives the plain text, where the game's toString gives a debug form.
        return getString();
    }
}
