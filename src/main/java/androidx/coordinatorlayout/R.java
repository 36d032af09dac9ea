package androidx.coordinatorlayout;

public final class R {

    public static final class attr {

        public static final int attr1;

        static {
            attr1 = 2130968899;
        }
    }

    public static final class style {

        public static final int style1;

        static {
            style1 = 2131886880;
        }
    }

    public static final class styleable {

        public static final int[] styleableArray1, styleableArray2, styleableArray3, styleableArray4, styleableArray5, styleableArray6, styleableArray7;
        public static final int styleableInt1, styleableInt2, styleableInt3, styleableInt4, styleableInt5, styleableInt6, styleableInt7, styleableInt8, styleableInt9;

        static {
            styleableInt1 = 0;
            styleableInt2 = 1;
            styleableInt3 = 0;
            styleableInt4 = 1;
            styleableInt5 = 2;
            styleableInt6 = 3;
            styleableInt7 = 4;
            styleableInt8 = 5;
            styleableInt9 = 6;
            styleableArray1 = new int[]{16843173, 16843551, 16844359, 2130968627, 2130969181};
            styleableArray2 = new int[]{2130969180, 2130969616};
            styleableArray3 = new int[]{16842931, 2130969195, 2130969196, 2130969197, 2130969246, 2130969259, 2130969260};
            styleableArray4 = new int[]{2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066};
            styleableArray5 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969058, 2130969068, 2130969069, 2130969070, 2130969781};
            styleableArray6 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
            styleableArray7 = new int[]{16843173, 16844052};
        }
    }
}
