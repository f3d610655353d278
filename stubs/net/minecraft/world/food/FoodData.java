// Stand-in for Minecraft's FoodData: a player's food level and saturation (hunger itself is not modelled).
package net.minecraft.world.food;

public class FoodData
{
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    /** setFoodLevel */
    public void m_38705_(int foodLevel)
    {
        this.foodLevel = foodLevel;
    }

    /** setSaturation */
    public void m_38717_(float saturation)
    {
        this.saturationLevel = saturation;
    }
}
