// Stand-in for Minecraft's CandleBlock: one to four candles, lit or not (a lit candle gives 3 light per candle).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Keeps candle count and lit state only, whereas Minecraft's candle block can also be waterlogged.
 */
public class CandleBlock extends AbstractCandleBlock
{
    /** CANDLES */
    public static final IntegerProperty f_152790_ = IntegerProperty.m_61631_("candles", 1, 4);
    /** LIT */
    public static final BooleanProperty f_152791_ = AbstractCandleBlock.f_151895_;
    public static final IntegerProperty CANDLES = f_152790_;
    public static final BooleanProperty LIT = f_152791_;

    public CandleBlock(BlockBehaviour.Properties properties)
    {
        super(properties.m_60953_(state -> state.m_61143_(LIT) ? 3 * state.m_61143_(CANDLES) : 0));
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_152790_, 1).m_61124_(f_152791_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder)
    {
        builder.m_61104_(f_152790_, f_152791_);
    }
}
