package git.my.map;

public final class R {

    private R() {
    }

    public static final class color {
        public static int traces_color = 0x7f06035e;

        private color() {
        }
    }

    public static final class drawable {
        public static int marker_custom = 0x7f0800ef;
        public static int marker_point = 0x7f0800f0;
        public static int trace_custom = 0x7f080174;

        private drawable() {
        }
    }

    public static final class string {
        public static int baidu_map = 0x7f13004a;
        public static int google_map = 0x7f1300ce;

        private string() {
        }
    }
}
