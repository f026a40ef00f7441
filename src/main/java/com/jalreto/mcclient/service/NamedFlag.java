/*
 * Immutable pairing of a name with a boolean flag; only the name can be read from outside, since
 * isEnabled is private.
 */
package com.jalreto.mcclient.service;

public final class NamedFlag {
    private final String name;
    private final boolean enabled;

    public NamedFlag(final String nameIn, final boolean enabledIn) {
        name = nameIn;
        enabled = enabledIn;
    }

    private boolean isEnabled() {
        return enabled;
    }

    public final String getName() {
        return name;
    }
}
