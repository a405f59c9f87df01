/*
 * Lets an attack expose its set of hit UUIDs and an ordinary-targeting flag.
 */
package de.sylaria.dmzbetterkiattacks.team;

import java.util.Set;
import java.util.UUID;

public interface CooperativeHitHistory { Set<UUID> betterki$hitHistory(); boolean betterki$ordinaryTargeting(); }
