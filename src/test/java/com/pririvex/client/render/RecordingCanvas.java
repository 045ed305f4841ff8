/*
 * Builds a fake CrosshairCanvas as a JDK dynamic proxy, so painter tests can compare draw calls as
 * strings. Size and scale queries answer fixed values. Default methods run their real bodies, so
 * the log shows the calls they make into the other methods.
 */
package com.pririvex.client.render;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

/** A 200 by 100 canvas at GUI scale 1 that logs each draw or transform call as {@code name[args]}. */
final class RecordingCanvas {
    private RecordingCanvas() {}

    static CrosshairCanvas of(List<String> log) {
        return (CrosshairCanvas) Proxy.newProxyInstance(CrosshairCanvas.class.getClassLoader(),
                new Class<?>[] {CrosshairCanvas.class}, (proxy, m, args) -> switch (m.getName()) {
                    case "width" -> 200;
                    case "height" -> 100;
                    case "guiScale" -> 1.0;
                    default -> {
                        // invokeDefault runs the interface's own body on the proxy, so its inner
                        // calls come back through this handler and are logged.
                        if (m.isDefault()) yield InvocationHandler.invokeDefault(proxy, m, args);
                        // Arrays.toString prints floats as 100.0 and ints as they are, which gives
                        // entries like arc[100.0, 62.0, ...].
                        log.add(m.getName() + Arrays.toString(args));
                        // Methods returning int answer 0; all others answer null.
                        yield m.getReturnType() == int.class ? 0 : null;
                    }
                });
    }
}
