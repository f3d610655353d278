// Stand-in for Minecraft's PlayerModel: the humanoid model with the skin's outer layers (sleeves, pants, jacket).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T>
{
    // leftSleeve, rightSleeve, leftPants, rightPants, jacket
    public final ModelPart f_103374_;
    public final ModelPart f_103375_;
    public final ModelPart f_103376_;
    public final ModelPart f_103377_;
    public final ModelPart f_103378_;

    /**
     * The slim flag is ignored here, while Minecraft keeps it for the arm width and also takes the
     * ear and cloak parts.
     */
    public PlayerModel(ModelPart root, boolean slim)
    {
        super(root);
        this.f_103374_ = root.m_171324_("left_sleeve");
        this.f_103375_ = root.m_171324_("right_sleeve");
        this.f_103376_ = root.m_171324_("left_pants");
        this.f_103377_ = root.m_171324_("right_pants");
        this.f_103378_ = root.m_171324_("jacket");
    }

    @Override
    public void m_8009_(boolean visible)
    {
        super.m_8009_(visible);
        this.f_103374_.f_104207_ = visible;
        this.f_103375_.f_104207_ = visible;
        this.f_103376_.f_104207_ = visible;
        this.f_103377_.f_104207_ = visible;
        this.f_103378_.f_104207_ = visible;
    }
}
