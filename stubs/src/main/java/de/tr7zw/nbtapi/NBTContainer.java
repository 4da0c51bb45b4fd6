// Stand-in for NBT-API's NBTContainer: a compound given as SNBT text, kept as text.
package de.tr7zw.nbtapi;

import standin.StandInServer;

public class NBTContainer {
    private final String snbt;

    /** The text must be one compound, "{...}". */
    public NBTContainer(String snbt) {
        StandInServer.requireStandIn("NBTAPI", "de/tr7zw/nbtapi/NBTContainer");
        String text = snbt == null ? "" : snbt.trim();
        // Checks braces only; NBT-API parses the text.
        if (!text.startsWith("{") || !text.endsWith("}")) {
            throw new IllegalArgumentException("Malformed NBT compound: " + snbt);
        }
        this.snbt = text;
    }

    @Override
    public String toString() {
        return snbt;
    }
}
