/*
 * Exposes a UUID set named native hit history.
 */
package de.sylaria.dmzbetterkiattacks.team;

import java.util.Set;
import java.util.UUID;

public interface NativeCarryHistory {
    Set<UUID> betterki$nativeHitHistory();
}
