// Stand-in for Minecraft's ModelLayers: the vanilla model layers the mod bakes.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers
{
    // PLAYER, PLAYER_SLIM
    public static final ModelLayerLocation f_171162_ = main("player");
    public static final ModelLayerLocation f_171166_ = main("player_slim");
    // PIG
    public static final ModelLayerLocation f_171205_ = main("pig");

    private static ModelLayerLocation main(String model)
    {
        return new ModelLayerLocation(new ResourceLocation("minecraft", model), "main");
    }
}
