// Stand-in for Minecraft's GameTest: marks a game-test method (the structure it runs in, how long it may take).
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest
{
    /** timeoutTicks */
    int m_177042_() default 100;

    /** template: the structure the test runs in */
    String m_177046_() default "";
}
