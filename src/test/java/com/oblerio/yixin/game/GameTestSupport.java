package com.oblerio.yixin.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import backend.StandInBackend;

/**
 * What the game tests share: a signed-in player on the stand-in backend, the games' downloadable
 * modules (placeholder images, one solid colour each, named as the games load them) published
 * there, and a way to let the app run: idle the main thread, answer the download question, draw
 * the screen as a frame would.
 */
final class GameTestSupport {

    private GameTestSupport() {
    }

    /** Points the app at the shared backend, publishes every game module and signs in a new player. */
    static StandInBackend signedInPlayer(String name) throws Exception {
        // Frames come only as the clock moves (frame()): the games' endless animations would
        // otherwise keep the main thread busy forever.
        ShadowChoreographer.setPaused(true);
        StandInBackend backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        for (YugeGame game : YugeGame.values()) {
            backend.publishModule(game.getModuleName(), moduleZip(game.getModuleName()));
        }
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "139" + String.format("%08d", (name.hashCode() & 0x7fffffff) % 100000000), name);
        return backend;
    }

    /** The image names the game code loads from a module (the same set goes into each). */
    static List<String> imageNames() {
        List<String> names = new ArrayList<String>();
        for (String name : new String[]{"bg_game_liankan_main", "ic_color_match_building", "ic_color_match_double",
                "ic_color_match_down_bubble", "ic_color_match_pause", "ic_color_match_result_match",
                "ic_color_match_result_unmatch", "ic_color_match_right", "ic_color_match_star", "ic_color_match_up_bubble",
                "ic_color_match_wrong", "ic_food_mystery_chosed_wrong_tips", "ic_food_mystery_pager_has_chosed_food",
                "ic_food_mystery_pause", "ic_food_mystery_right_tips", "ic_game_menu_button", "ic_game_menu_continue",
                "ic_game_menu_exit", "ic_game_menu_music_off", "ic_game_menu_music_on", "ic_game_result_share_bg",
                "ic_game_result_share_cup", "ic_game_result_share_game_logo", "ic_game_result_share_moment",
                "ic_game_result_share_weibo", "ic_game_result_share_weixin", "ic_klotski_background_exit",
                "ic_klotski_btn_bg_1", "ic_klotski_btn_bg_2", "ic_klotski_game_result_bg", "ic_klotski_main_next",
                "ic_klotski_main_reset", "ic_klotski_main_setting", "ic_klotski_mission_bg", "ic_klotski_mission_lock",
                "ic_klotski_mission_unlock", "ic_klotski_start_game", "ic_liankan_pause", "ic_lost_fish_bg_back",
                "ic_lost_fish_bg_big_fish", "ic_lost_fish_bg_front", "ic_lost_fish_bg_small_fish", "ic_lost_fish_pause",
                "ic_lost_fish_target_double", "ic_lost_fish_target_right", "ic_lost_fish_target_wrong", "ic_ranking_back",
                "ic_lost_fish_up", "ic_lost_fish_down", "ic_lost_fish_left", "ic_lost_fish_right"}) {
            names.add(name);
        }
        for (String car : new String[]{"ambulance", "car", "bus", "suv"}) {
            names.add("ic_game_klotski_car_" + car + "_horizontal");
            names.add("ic_game_klotski_car_" + car + "_vertical");
        }
        for (String game : new String[]{"color_match", "food_mystery", "klotski", "liankan", "lost_fish"}) {
            for (int i = 1; i <= 4; i++) {
                names.add("ic_" + game + "_guide_" + i);
            }
        }
        for (int i = 1; i <= 50; i++) {
            names.add("ic_food_mystery_food_" + i);
        }
        for (int i = 1; i <= 30; i++) {
            names.add("ic_klotski_mission_" + i);
        }
        for (int i = 1; i <= 10; i++) {
            names.add("ic_klotski_ranking_" + i);
        }
        for (int i = 1; i <= 20; i++) {
            names.add("ic_liankan_main_icon_" + i);
            names.add("ic_liankan_main_icon_" + i + "_selected");
        }
        for (String tip : new String[]{"20", "21", "22", "30", "31", "32", "33"}) {
            names.add("ic_liankan_main_btn_" + tip);
        }
        for (int i = 1; i <= 13; i++) {
            names.add("ic_lost_water_grass_" + i);
            names.add("ic_lost_water_grass_2_" + i);
        }
        return names;
    }

    /** Width and height in pixels: cars are two cells long, buses three, fish face their way, backgrounds are large. */
    private static int[] size(String name) {
        boolean vertical = name.endsWith("_vertical") || name.endsWith("_up") || name.endsWith("_down");
        int length = name.contains("_bus_") ? 3 : 2;
        if (name.startsWith("ic_game_klotski_car_") || name.startsWith("ic_lost_fish_") && (name.endsWith("_up")
                || name.endsWith("_down") || name.endsWith("_left") || name.endsWith("_right"))) {
            return vertical ? new int[]{60, 60 * length} : new int[]{60 * length, 60};
        }
        if (name.equals("ic_lost_fish_bg_back") || name.equals("ic_lost_fish_bg_front")) {
            // the scene behind the fish: far taller than the fish swimming in it
            return new int[]{640, 400};
        }
        if (name.startsWith("ic_color_match_result_") || name.startsWith("ic_liankan_main_btn_")) {
            return new int[]{120, 60};
        }
        return new int[]{60, 60};
    }

    /** The solid colour of a placeholder image: one per name. */
    static int colorOf(String name) {
        float hue = ((name.hashCode() & 0x7fffffff) % 3600) / 10f;
        java.util.regex.Matcher tile = java.util.regex.Pattern.compile("ic_liankan_main_icon_(\\d+)(_selected)?").matcher(name);
        if (tile.matches()) {
            // the twenty tile pictures: hues far apart
            hue = (Integer.parseInt(tile.group(1)) - 1) * 18f;
        }
        // a chosen tile pale, a background (what an empty cell shows) nearly grey
        float saturation = name.endsWith("_selected") ? 0.35f : name.startsWith("bg_") ? 0.1f : 0.9f;
        return java.awt.Color.HSBtoRGB(hue / 360f, saturation, 0.9f) | 0xff000000;
    }

    static byte[] moduleZip(String module) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : imageNames()) {
                int[] size = size(name);
                BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < size[0]; x++) {
                    for (int y = 0; y < size[1]; y++) {
                        image.setRGB(x, y, colorOf(name));
                    }
                }
                zip.putNextEntry(new ZipEntry(module + "/images/" + name + ".png"));
                ImageIO.write(image, "png", zip);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Lets the app run (main thread, network, timers) until the condition holds or 60 s pass: the
     * games' start countdown ticks on a java.util.Timer in real time, slower on a loaded machine.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            answerDownloadQuestion();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Says yes when the app asks whether to download a game module. */
    private static void answerDownloadQuestion() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View ok = dialog.findViewById(R.id.id_alert_dialog_positive_btn);
            if (ok != null && ok.isShown()) {
                ok.performClick();
            }
        }
    }

    /** Moves the clock on and draws the window once, as the screen's next frame would. */
    static Bitmap frame(Activity activity, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // View animations step with the frames' clock, as the window's render loop steps them.
        List<android.view.animation.Animation> running = new ArrayList<android.view.animation.Animation>();
        collectAnimations(decor, running);
        for (android.view.animation.Animation animation : running) {
            animation.getTransformation(android.view.animation.AnimationUtils.currentAnimationTimeMillis(),
                    new android.view.animation.Transformation());
        }
        shadowOf(Looper.getMainLooper()).idle();
        return bitmap;
    }

    private static void collectAnimations(View view, List<android.view.animation.Animation> into) {
        if (view.getAnimation() != null && !view.getAnimation().hasEnded()) {
            into.add(view.getAnimation());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectAnimations(group.getChildAt(i), into);
            }
        }
    }

    /**
     * Opens the game's ranking screen as the game centre does, lets it fetch the module and taps
     * its (first) start button; returns the intent of the game screen that it starts.
     */
    static Intent startFromRanking(YugeGame game) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameRankingActivity.class).putExtra("yuge_game", game);
        GameRankingActivity ranking = Robolectric.buildActivity(GameRankingActivity.class, intent).setup().get();
        LinearLayout container = ranking.findViewById(R.id.activity_game_ranking_view_container);
        await(() -> container.getChildCount() > 0);
        container.findViewById(R.id.game_ranking_single_list_start_btn).performClick();
        return shadowOf(ranking).getNextStartedActivity();
    }

    /** The text of the toast shown last (ToastUtils shows it in a view of its own). */
    static String toastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return text != null ? text : textIn(toast.getView());
    }

    private static String textIn(View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = textIn(group.getChildAt(i));
                if (text != null && !text.isEmpty()) {
                    return text;
                }
            }
        }
        return null;
    }

    /** The popup window shown last (the game's result). */
    static View latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup.getContentView() : null;
    }

    /** Whether two colours are the same, give or take what scaling a picture does to it. */
    static boolean near(int a, int b) {
        return Math.abs(((a >> 16) & 0xff) - ((b >> 16) & 0xff)) <= 12 && Math.abs(((a >> 8) & 0xff) - ((b >> 8) & 0xff)) <= 12
                && Math.abs((a & 0xff) - (b & 0xff)) <= 12;
    }

    /** Bounding boxes {left, top, right, bottom} of the areas drawn in exactly this colour. */
    static List<int[]> areasOf(Bitmap bitmap, int color) {
        List<int[]> areas = new ArrayList<int[]>();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        boolean[] seen = new boolean[w * h];
        for (int start = 0; start < pixels.length; start++) {
            if (seen[start] || pixels[start] != color) {
                continue;
            }
            int[] box = {w, h, 0, 0};
            java.util.ArrayDeque<Integer> queue = new java.util.ArrayDeque<Integer>();
            queue.add(start);
            seen[start] = true;
            while (!queue.isEmpty()) {
                int at = queue.poll();
                int x = at % w;
                int y = at / w;
                box[0] = Math.min(box[0], x);
                box[1] = Math.min(box[1], y);
                box[2] = Math.max(box[2], x + 1);
                box[3] = Math.max(box[3], y + 1);
                int[] next = {x > 0 ? at - 1 : -1, x < w - 1 ? at + 1 : -1, y > 0 ? at - w : -1, y < h - 1 ? at + w : -1};
                for (int n : next) {
                    if (n >= 0 && !seen[n] && pixels[n] == color) {
                        seen[n] = true;
                        queue.add(n);
                    }
                }
            }
            if ((box[2] - box[0]) * (box[3] - box[1]) >= 16) {
                areas.add(box);
            }
        }
        return areas;
    }

    /** A finger going down at (x1, y1) and up at (x2, y2) on the view. */
    static void swipe(View view, float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    static void tap(View view, float x, float y) {
        swipe(view, x, y, x, y);
    }

    /** The last request the app sent to the path. */
    static StandInBackend.Request lastRequest(StandInBackend backend, String path) {
        StandInBackend.Request last = null;
        for (StandInBackend.Request request : backend.received()) {
            if (request.path.equals(path)) {
                last = request;
            }
        }
        return last;
    }
}
