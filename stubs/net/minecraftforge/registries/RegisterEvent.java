// Stand-in for Forge's RegisterEvent: posted on the mod bus to let deferred registers create their objects.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
}
