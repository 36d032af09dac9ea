package androidx.views;

public final class R {

    public static final class id {

        public static final int id1, id2, id3, id4;

        static {
            id1 = 2131363808;
            id2 = 2131363809;
            id3 = 2131364205;
            id4 = 2131364206;
        }
    }
}
