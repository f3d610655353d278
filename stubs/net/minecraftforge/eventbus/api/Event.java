// Stand-in for Forge's Event: the base of every event, with cancelling and a result.
package net.minecraftforge.eventbus.api;

public class Event
{
    public enum Result
    {
        DENY, DEFAULT, ALLOW
    }

    private boolean canceled;
    /**
     * Forge has setResult and hasResult; with neither here, the result is always DEFAULT.
     */
    private Result result = Result.DEFAULT;

    public Event()
    {
    }

    public boolean isCancelable()
    {
        for (Class<?> type = getClass(); type != null && type != Event.class; type = type.getSuperclass())
        {
            if (type.isAnnotationPresent(Cancelable.class))
            {
                return true;
            }
        }
        return false;
    }

    public boolean isCanceled()
    {
        return canceled;
    }

    public void setCanceled(boolean cancel)
    {
        if (!isCancelable())
        {
            throw new UnsupportedOperationException("Attempted to call Event#setCanceled() on a non-cancelable event of type: " + getClass().getName());
        }
        canceled = cancel;
    }

    public Result getResult()
    {
        return result;
    }
}
