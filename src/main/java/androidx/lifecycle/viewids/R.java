package androidx.lifecycle.viewids;

public final class R {

    public static final class id {

        public static final int id1;

        static {
            id1 = 2131364462;
        }
    }
}
