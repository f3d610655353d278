// Stand-in for Minecraft's WeighedSoundEvents: a sound event defined in a sounds.json.
package net.minecraft.client.sounds;

import net.minecraft.resources.ResourceLocation;

public class WeighedSoundEvents
{
    public WeighedSoundEvents(ResourceLocation location)
    {
    }
}
