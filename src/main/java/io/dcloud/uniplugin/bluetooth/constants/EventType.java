/*
 * Maps each event name string used on the JS side to an enum constant, with lookups in both
 * directions.
 */
package io.dcloud.uniplugin.bluetooth.constants;

public enum EventType {
    ELBP_STATUS("elbpStatus");

    private final String value;

    EventType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Linear search over all constants: "elbpStatus" gives ELBP_STATUS. An unknown name or null
     * gives null, because equals(null) is false.
     */
    public static EventType fromValue(String value) {
        for (EventType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }

    public static boolean isValid(String value) {
        return fromValue(value) != null;
    }

    /**
     * One entry per constant in declaration order, here {"elbpStatus"}.
     */
    public static String[] getAllValues() {
        EventType[] types = values();
        String[] values = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = types[i].getValue();
        }
        return values;
    }

    /**
     * Returns the wire string, not the constant name, so concatenation yields "elbpStatus".
     */
    @Override
    public String toString() {
        return value;
    }
}
