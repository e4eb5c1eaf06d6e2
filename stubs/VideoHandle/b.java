package VideoHandle;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the video editing library's video to edit: the input and its overlays. */
public class b {
    final String inputPath;
    final List<a_2> draws = new ArrayList<>();
    final List<EpText> texts = new ArrayList<>();

    public b(String inputPath) {
        this.inputPath = inputPath;
    }

    public b a(a_2 draw) {
        draws.add(draw);
        return this;
    }

    public b a(EpText text) {
        texts.add(text);
        return this;
    }
}
