// Stand-in for Minecraft's EntityModelSet: bakes model layers into part trees (the stand-in has no geometry).
package net.minecraft.client.model.geom;

public class EntityModelSet
{
    // bakeLayer: a fresh root part; its named children come into being as the model asks for them
    public ModelPart m_171103_(ModelLayerLocation layer)
    {
        return new ModelPart();
    }
}
