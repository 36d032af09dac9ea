package androidx.fragment;

public final class R {

    public static final class anim {

        public static final int anim1, anim2, anim3, anim4, anim5, anim6;

        static {
            anim1 = 2130837508;
            anim2 = 2130837509;
            anim3 = 2130837510;
            anim4 = 2130837511;
            anim5 = 2130837512;
            anim6 = 2130837513;
        }
    }

    public static final class id {

        public static final int id1, id2, id3;

        static {
            id1 = 2131362559;
            id2 = 2131363963;
            id3 = 2131364473;
        }
    }

    public static final class styleable {

        public static final int[] styleableArray1, styleableArray2, styleableArray3, styleableArray4, styleableArray5, styleableArray6, styleableArray7;
        public static final int styleableInt1, styleableInt2, styleableInt3, styleableInt4, styleableInt5;

        static {
            styleableInt1 = 0;
            styleableInt2 = 1;
            styleableInt3 = 2;
            styleableInt4 = 0;
            styleableInt5 = 1;
            styleableArray1 = new int[]{16843173, 16843551, 16844359, 2130968627, 2130969181};
            styleableArray2 = new int[]{2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066};
            styleableArray3 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969058, 2130969068, 2130969069, 2130969070, 2130969781};
            styleableArray4 = new int[]{16842755, 16842960, 16842961};
            styleableArray5 = new int[]{16842755, 16842961};
            styleableArray6 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
            styleableArray7 = new int[]{16843173, 16844052};
        }
    }
}
