// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** The local player; what it sends lands in the client's {@code sentChat}. */
public class class_746 extends class_1657 {

    private final class_310 client;

    public class_746(class_310 client) {
        this.client = client;
    }

    /** Sends a chat message (the second argument, a preview, is unused here). */
    public void method_44096(String message, class_2561 preview) {
        client.sentChat.add(message);
    }

    /** Sends a command, given without its slash. */
    public void sendCommand(String command) {
        client.sentChat.add("/" + command);
    }
}
