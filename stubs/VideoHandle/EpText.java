package VideoHandle;

/** Stand-in for the video editing library's caption: text drawn at x, y within a time window. */
public class EpText {
    final int x;
    final int y;
    final float size;
    final Color color;
    final String fontPath;
    final String text;
    final a_2 time;

    public EpText(int x, int y, float size, Color color, String fontPath, String text, a_2 time) {
        this.x = x;
        this.y = y;
        this.size = size;
        this.color = color;
        this.fontPath = fontPath;
        this.text = text;
        this.time = time;
    }

    public enum Color {
        White, Black, Red, Green, Blue, Yellow
    }

    /** Time window in seconds; a null window shows the text for the whole video. */
    public static class a_2 {
        final float start;
        final float end;

        public a_2(float start, float end) {
            this.start = start;
            this.end = end;
        }
    }
}
