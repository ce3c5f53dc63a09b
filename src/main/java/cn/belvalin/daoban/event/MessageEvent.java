package cn.belvalin.daoban.event;

/**
 * EventBus message that carries a text.
 */
public class MessageEvent {

    private final String message;

    public MessageEvent(String message) {
        // Set once at construction; there is no setter.
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
