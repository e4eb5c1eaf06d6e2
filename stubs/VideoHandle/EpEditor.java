package VideoHandle;

import org.bytedeco.ffmpeg.ffmpeg;
import org.bytedeco.javacpp.Loader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the video editing library's command runner (names as the app calls them). It
 * hands each ffmpeg command line to the ffmpeg program of org.bytedeco:ffmpeg and runs it on the
 * calling thread, as the library does.
 */
public class EpEditor {
    static {
        // the GPL build of the served ffmpeg has the libx264 encoder that the app's commands name
        System.setProperty("org.bytedeco.javacpp.platform.extension", "-gpl");
    }

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    /**
     * Runs one ffmpeg command line (arguments split at spaces). duration, in microseconds, lets
     * progress be reported; 0 reports none.
     */
    public static void a(String cmd, long duration, c listener) {
        List<String> args = new ArrayList<>();
        for (String arg : cmd.trim().split(" +")) {
            args.add(arg);
        }
        run(args, duration, listener);
    }

    /**
     * Draws the video's pictures and captions over it and writes the output file.
     */
    public static void a(b video, a_2 output, c listener) {
        List<String> args = new ArrayList<>(Arrays.asList("-y", "-i", video.inputPath));
        StringBuilder filter = new StringBuilder();
        String last = "[0:v]";
        for (int i = 0; i < video.draws.size(); i++) {
            VideoHandle.a_2 draw = video.draws.get(i);
            args.add("-i");
            args.add(draw.path);
            String scaled = "[s" + i + "]";
            String out = "[v" + i + "]";
            filter.append(String.format("[%d:v]scale=%d:%d%s;", i + 1, (int) draw.width, (int) draw.height, scaled));
            filter.append(String.format("%s%soverlay=%d:%d%s;", last, scaled, draw.x, draw.y, out));
            last = out;
        }
        for (int i = 0; i < video.texts.size(); i++) {
            EpText text = video.texts.get(i);
            String out = "[t" + i + "]";
            filter.append(String.format("%sdrawtext=fontfile=%s:fontsize=%d:fontcolor=%s:x=%d:y=%d:text=%s", last,
                    text.fontPath, (int) text.size, text.color.name().toLowerCase(), text.x, text.y, text.text));
            if (text.time != null) {
                filter.append(String.format(":enable=between(t\\,%f\\,%f)", text.time.start, text.time.end));
            }
            filter.append(out).append(';');
            last = out;
        }
        if (filter.length() > 0) {
            filter.setLength(filter.length() - 1);
            args.add("-filter_complex");
            args.add(filter.toString());
            args.add("-map");
            args.add(last);
            args.add("-map");
            args.add("0:a?");
        }
        args.add(output.outputPath);
        run(args, 0, listener);
    }

    private static void run(List<String> args, long duration, c listener) {
        try {
            List<String> command = new ArrayList<>();
            command.add(Loader.load(ffmpeg.class));
            command.add("-nostdin");
            command.addAll(args);
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            boolean outputFailed = false;
            while ((line = reader.readLine()) != null) {
                // ffmpeg can exit with 0 although it refused to write the output
                outputFailed |= line.startsWith("Error opening output");
                Matcher m = TIME.matcher(line);
                if (duration > 0 && m.find()) {
                    double seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                            + Double.parseDouble(m.group(3));
                    listener.a((float) Math.min(1.0, seconds * 1000000 / duration));
                }
            }
            if (process.waitFor() == 0 && !outputFailed) {
                listener.a();
            } else {
                listener.b();
            }
        } catch (Exception e) {
            listener.b();
        }
    }

    /** The output settings: the file to write. */
    public static class a_2 {
        final String outputPath;

        public a_2(String outputPath) {
            this.outputPath = outputPath;
        }
    }
}
