package net.altevel;

public final class R {
    public static final class anim {
        public static final int nothing=0x7f030000;
    }
    public static final class array {
        public static final int entries_list_preference=0x7f060000;
        public static final int entryvalues_list_preference=0x7f060001;
    }
    public static final class attr {
    }
    public static final class id {
        public static final int item1=0x7f090000;
        public static final int item2=0x7f090001;
        public static final int item3=0x7f090002;
    }
    public static final class layout {
        public static final int main=0x7f020000;
    }
    public static final class menu {
        public static final int option_menu = 0x7f080000;
    }
    public static final class raw {
        public static final int puchi_003=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
