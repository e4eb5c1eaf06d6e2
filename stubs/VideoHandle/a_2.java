package VideoHandle;

/** Stand-in for the video editing library's picture overlay: a file drawn at x, y in a w x h box. */
public class a_2 {
    final String path;
    final int x;
    final int y;
    final float width;
    final float height;
    final boolean animation;

    public a_2(String path, int x, int y, float width, float height, boolean animation) {
        this.path = path;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.animation = animation;
    }
}
