// Stand-in for Forge's ObfuscationReflectionHelper: finds a field by its SRG name (the stand-in's classes already carry SRG names).
package net.minecraftforge.fml.util;

import java.lang.reflect.Field;

public class ObfuscationReflectionHelper
{
    public static <T> Field findField(Class<? super T> clazz, String fieldName)
    {
        try
        {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        }
        catch (NoSuchFieldException e)
        {
            throw new UnableToFindFieldException(e);
        }
    }

    public static class UnableToFindFieldException extends RuntimeException
    {
        private UnableToFindFieldException(Exception cause)
        {
            super(cause);
        }
    }
}
