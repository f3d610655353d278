// Stand-in for Forge's GameTestHolder: a class whose @GameTest methods are game tests of a mod (namespace).
package net.minecraftforge.gametest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GameTestHolder
{
    String value() default "minecraft";
}
