package io.jibble.core.jibbleframework.domain;

/**
 * Industry picker entry; value is what is sent when creating a team.
 */
public class Industry {
    private final String name;
    private final int value;

    /**
     * Both fields are final, so an entry cannot change after construction.
     */
    public Industry(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
