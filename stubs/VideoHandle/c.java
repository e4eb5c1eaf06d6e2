package VideoHandle;

/**
 * Stand-in for the video editing library's result listener (names as the app calls them):
 * a() when the command succeeded, b() when it failed, a(float) with progress from 0 to 1.
 */
public interface c {
    void a();

    void b();

    void a(float progress);
}
