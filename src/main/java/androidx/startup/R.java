package androidx.startup;

public final class R {

    public static final class string {

        public static final int string1;

        static {
            string1 = 2131820678;
        }
    }
}
