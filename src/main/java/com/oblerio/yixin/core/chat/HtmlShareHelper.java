/*
 * Builds share info (title, description, image URL) for a web page. It parses the page with jsoup
 * first, using the title tag, meta description and image meta, a body image or first paragraph,
 * and link hrefs as an image fallback. If any of the three is still empty it downloads the raw
 * HTML again with fetchHtml and fills the gaps with regular expressions. isUnusableUrl screens
 * every image candidate, exceptions are swallowed, and an empty description falls back to the page
 * URL.
 */
package com.oblerio.yixin.core.chat;

import android.text.TextUtils;

import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.model.JsonStringBean;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Connection;
import org.jsoup.helper.HttpConnection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlShareHelper {

    /**
     * Group 1 holds the content of a name="description" meta tag whose name comes before content;
     * tags written the other way round do not match.
     */
    private static Pattern descriptionPattern = Pattern.compile(
            "<meta\\s*name\\s*=\\s*['\"]?description['\"]?\\s*content\\s*=\\s*['\"](.*?)['\"]\\s*/?>",
            Pattern.CASE_INSENSITIVE);

    /**
     * Group 2 is the src value of the first img tag; DOTALL lets a tag span several lines.
     */
    private static Pattern imagePattern = Pattern.compile(
            "<img(.*?)src\\s*=\\s*['\"](.*?)['\"](.*?)>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    public static String fetchHtml(String strUrl) throws Exception {
        InputStreamReader isr;

        URL url = new URL(strUrl);
        // Reads with the platform default charset one char at a time until end of stream; the
        // reader is closed in finally even if reading throws.
        isr = new InputStreamReader(url.openStream());
        try {
            int ch;
            StringBuilder sb = new StringBuilder();
            while ((ch = isr.read()) != -1) {
                sb.append((char) ch);
            }

            return sb.toString();
        } finally {
            isr.close();
        }
    }

    public static String extractTitle(String html) {

        List<String> matchedTags = new ArrayList<>();

        // Case-sensitive and without DOTALL, so an upper-case TITLE tag or a title split across
        // lines is not found; every match found is joined before tags are stripped.
        Pattern pattern = Pattern.compile("<title>.*?</title>");
        Matcher matcher = pattern.matcher(html);
        while (matcher.find()) {
            matchedTags.add(matcher.group());
        }

        String tags = "";
        for (int i = 0; i < matchedTags.size(); i++) {
            tags += matchedTags.get(i);
        }

        return stripTags(tags);
    }

    public static String stripTags(String str) {
        // Removes anything between angle brackets, e.g. "<title>News</title>" becomes "News".
        return str.replaceAll("<.*?>", "");
    }

    public static JsonStringBean buildShareInfo(String url) {

        String title = "";
        String imageUrl = "";
        String description = "";

        try {
            Connection con = HttpConnection.connect(url);
            con.userAgent(
                    "Mozilla/5.0 (Linux; Android 4.3; SCH-I939 Build/JSS15J) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile Safari/537.36 ExampleBot");
            // Connect and read time out after 10 seconds; a timeout lands in the catch below and
            // leaves the fields empty.
            con.timeout(10 * 1000);
            Document doc = con.get();
            Elements elements = doc.select("title");
            Elements metaElements = doc.select("meta");
            Elements bodyElements = doc.select("body");
            Elements linkElements = doc.select("link");

            for (Element _edoc : elements) {
                if (_edoc.text() == null) {
                    continue;
                }
                // A literal percent sign is escaped to "%25" first, so the gb2312 URL decode does
                // not fail on it; when several title elements exist, the last one wins.
                String deStr = _edoc.text().replaceAll("%", "%25");
                String enStr = URLDecoder.decode(deStr, "gb2312");
                title = enStr;
            }

            for (Element _edoc : metaElements) {
                final String name = TextUtils.isEmpty(_edoc.attr("name")) ? "" : _edoc.attr("name");
                if ("description".equals(name.toLowerCase()) && !TextUtils
                        .isEmpty(_edoc.attr("content"))) {
                    description = _edoc.attr("content");
                }
                // Any meta name containing "img" supplies the image, and a later such meta
                // overwrites an earlier one.
                if (name.contains("img")) {
                    imageUrl = _edoc.attr("content");
                }
            }

            for (Element article : bodyElements) {

                Elements images = article.select("img");
                Elements paragraphs = article.select("p");

                for (Element image : images) {
                    String imgSrc = image.attr("abs:src");
                    if (isUnusableUrl(imgSrc)) {
                        continue;
                    }
                    //提取主体图片时只要提取一个
                    if (url.contains("sample.example/article")) {
                        if (TextUtils.isEmpty(imageUrl)) {
                            imageUrl = imgSrc;
                            break;
                        }
                    } else if (url.contains("sample.example/news/getNewsById")) {
                        if (TextUtils.isEmpty(imageUrl)) {
                            imageUrl = imgSrc;
                            break;
                        }
                    } else if (url.contains("sample.example/magazineDetail")) {
                        if (TextUtils.isEmpty(imageUrl)) {
                            imageUrl = imgSrc;
                            break;
                        }
                    } else {
                        imageUrl = imgSrc;
                        break;

                    }
                }

                // Only the first paragraph is used, and only when no meta description was found.
                if (TextUtils.isEmpty(description)) {
                    for (Element paragraph : paragraphs) {
                        description = paragraph.text();
                        break;
                    }
                }
            }

            // Tries link hrefs resolved to absolute URLs, such as icons, only when no image came
            // from meta or body.
            if (TextUtils.isEmpty(imageUrl)) {
                for (Element link : linkElements) {
                    String imgSrc = link.attr("abs:href");

                    if (!TextUtils.isEmpty(imgSrc) && !isUnusableUrl(imgSrc)) {
                        imageUrl = imgSrc;
                        break;
                    }
                }
            }

            // Fetches the page a second time as raw HTML and fills only the fields that are still
            // empty.
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(description) || TextUtils
                    .isEmpty(imageUrl)) {
                String html = fetchHtml(url);

                if (TextUtils.isEmpty(title)) {
                    title = extractTitle(html);
                }

                if (TextUtils.isEmpty(description)) {
                    Matcher descriptionMatcher = descriptionPattern.matcher(html);
                    if (descriptionMatcher.find()) {
                        description = descriptionMatcher.group(1);
                    }
                }

                if (TextUtils.isEmpty(imageUrl)) {
                    Matcher imageMatcher = imagePattern.matcher(html);
                    if (imageMatcher.find()) {
                        for (int i = 1; i <= imageMatcher.groupCount(); i++) {
                            Logger.logDebug("HtmlShareHelper", "group = " + imageMatcher.group(i));
                        }
                        // Group 2 is the src value; it is taken only if isUnusableUrl accepts it.
                        String imgSrc = imageMatcher.group(2);
                        if (!TextUtils.isEmpty(imgSrc) && !isUnusableUrl(imgSrc)) {
                            imageUrl = imgSrc;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(description)) {
            description = url;
        }

        // part1 is the title, part2 the description, part3 the page URL and part4 the image URL
        // passed through ChatMessageUtils.toOriginalImageUrl.
        JsonStringBean info = new JsonStringBean();
        info.setPart2(description);
        info.setPart1(title);
        info.setPart4(ChatMessageUtils.toOriginalImageUrl(imageUrl));
        info.setPart3(url);
        return info;

    }

    private static boolean isInewsUrl(String url) {
        if (url.contains("inews.")) {
            return true;
        }
        return false;
    }

    private static boolean isUnusableUrl(String url) {

        if (TextUtils.isEmpty(url)) {
            return true;
        }

        if (url.endsWith("htm") || url.endsWith("html")) {
            return true;
        }

        if (isInewsUrl(url)) {
            return false;
        }

        if (TextUtils.isEmpty(FileUtils.getExtension(url))) {
            return true;
        }

        if (FileUtils.getFileType(url) != FileUtils.FileType.IMAGE) {
            return true;
        }
        String name = FileUtils.getFileName(url);
        if (name.toLowerCase().contains("exit") || name.toLowerCase().contains("close")) {
            return true;
        }
        return false;
    }

}
