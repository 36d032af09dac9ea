/*
 * Holds two integer resource identifiers in separate nested classes.
 */
package privaza.android.uncaughtexception;

public final class ResourceIds
{
    public static final class ResourceGroupOne
    {
        public static final int resourceId;

        /**
         * Set here rather than inline, so it is not a compile-time constant and callers read it at
         * runtime.
         */
        static
        {
            resourceId = 2131362105;
        }
    }

    public static final class ResourceGroupTwo
    {
        public static final int resourceId;

        static
        {
            resourceId = 2131558552;
        }
    }
}
