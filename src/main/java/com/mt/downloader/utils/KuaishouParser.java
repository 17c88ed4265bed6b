/*
 * Builds a DownloadRecord for a Kuaishou link by loading the page (fetched over the network for
 * short URLs) and scraping it with jsoup. A video-player element selects the video path: it fills
 * cover, resource (the unwatermarked URL from embedded pageData goes first when both URLs parse),
 * caption, user name and avatar. Without one, the image path joins image URLs with "BreakChar" and
 * reads cover and description. Both paths then fill author data from the auth-info-container
 * layout or, failing that, from parseUserInfo. Avatar, user name and label are only filled while
 * still empty, so earlier steps take precedence.
 */
package com.mt.downloader.utils;

import android.text.TextUtils;

import app.platform.SocialPlatform;
import org.jsoup.select.Elements;
import com.google.gson.JsonObject;
import com.obleria.downloader.bean.DownloadRecord;
import util.GsonHolder;
import media.core.util.UrlUtils;
import media.core.util.DownloadParams;
import org.jsoup.Jsoup;
import com.base.kit.util.log.AppLogger;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

import java.io.IOException;
import java.util.Iterator;

/**
 * 快手解析器
 */
public class KuaishouParser {

    public static void appendImageSources(StringBuilder builder, Elements elements) {
        Iterator<Element> iterator = elements.iterator();
        while (iterator.hasNext()) {
            String source = iterator.next().attr("src").replace("//", "https://");
            builder.append(source).append("BreakChar");
        }
    }

    /**
     * Returns the first descendant div whose whole class attribute equals attrValue, or null; a
     * div carrying extra classes besides that value does not match.
     */
    public static Element selectDivByClass(Element element, String attrValue) {
        return element.selectFirst("div[class=" + attrValue + "]");
    }

    /**
     * 解析url
     */
    public static DownloadRecord parse(String url) throws IOException {
        DownloadRecord workRecord = new DownloadRecord();
        workRecord.setPlatformCode(SocialPlatform.KUAISHOU.getPlatformId());
        workRecord.setSourceUrl(url);
        Document document;

        // Short URLs are fetched with a jsoup GET, which can throw the IOException this method
        // declares; any other input is handed to Jsoup.parse as HTML text.
        if (UrlUtils.isShortUrl(url)) {
            document = Jsoup.connect(url).get();
        } else {
            document = Jsoup.parse(url);
        }

        Element body = document.body();
        // Whether this video element exists decides between the video branch and the image branch
        // below.
        Node video = body.selectFirst("video[id=video-player]");
        if (video != null) {
            String cover = video.attr("poster");
            workRecord.setCover(cover);
            AppLogger.tag("InsDownload").e("cover:" + cover);
            // The element's src is the fallback resource, kept whenever no usable pageData script
            // is found.
            String source = video.attr("src");
            AppLogger.tag("InsDownload").e("resource:" + source);
            try {
                Iterator<Element> scripts = body.getElementsByTag("script").iterator();
                while (scripts.hasNext()) {
                    String data = scripts.next().data();
                    // Only the first script that contains both "window.pageData=" and "srcNoMark"
                    // is used, and the break below ends the scan after it.
                    if (TextUtils.isEmpty(data) || !data.contains("window.pageData=") || !data.contains("srcNoMark")) {
                        continue;
                    }
                    // Spaces are removed before matching, and element 1 of the result is taken as
                    // the JSON text that follows the "=".
                    String json = UrlUtils.extractGroups(data.replace(" ", ""), "=(.*)")[1];
                    JsonObject videoOb = GsonHolder.getGson().fromJson(json, JsonObject.class).getAsJsonObject("video");
                    String resource = videoOb.get("src").getAsString();
                    String srcNoMark = videoOb.get("srcNoMark").getAsString();
                    if (UrlUtils.isUrl(resource) && UrlUtils.isUrl(srcNoMark)) {
                        source = srcNoMark + "BreakChar" + resource;
                    }

                    AppLogger.tag("InsDownload").e("srcNoMark:" + srcNoMark);
                    break;
                }
            } catch (Exception e) {
                // Any failure while reading the script JSON is only logged, and the src attribute
                // read above stays the resource.
                AppLogger.tag("InsDownload").e("srcNoMark:" + e.getMessage());
            }

            workRecord.setResource(source);
            // m3u8视频不做解析
            if (source.contains("m3u8")) {
                // Returning here skips caption, user name, avatar, type and the author block
                // below.
                return workRecord;
            }

            // The caption comes from the video element's alt attribute and is split into content
            // and hashtag label by parseContent.
            String content = video.attr("alt");
            parseContent(workRecord, content);
            AppLogger.tag("InsDownload").e("content:" + workRecord.getContent());
            Element meta = document.head().selectFirst("meta[name=keywords]");
            String keywords = meta == null ? "" : meta.attr("content");
            // The user name is taken as the text before the first comma of the keywords meta. With
            // no tag or no comma it stays empty, for the author block below to fill.
            String userName = keywords.contains(",") ? keywords.substring(0, keywords.indexOf(",")) : "";
            workRecord.setUserName(userName);
            AppLogger.tag("InsDownload").e("name:" + userName);

            String avatar = "";
            // The avatar element is looked up in order: "item follow", then "auth-avatar", then
            // "avatar". The first one found is used.
            Node author = body.selectFirst("div[class=item follow]");

            if (author != null) {

            } else {
                author = body.selectFirst("div[class=auth-avatar]");
                if (author != null) {

                } else {
                    author = body.selectFirst("div[class=avatar]");
                }
            }

            if (author != null) {
                // The avatar URL is taken from the url(...) inside the element's inline style.
                avatar = UrlUtils.extractGroupsOrNull(author.attr("style"), "url\\((.*?)\\)")[1];
            }
            workRecord.setUserAvatar(avatar);
            AppLogger.tag("InsDownload").e("avatar:" + avatar);
            // Type 2 marks a parsed video. On the image path 1 means images were found and 4
            // means none were.
            workRecord.setType(DownloadParams.TYPE_VIDEO);
        } else {
            StringBuilder source = new StringBuilder();
            // The three image classes are collected in this order, which fixes the order of URLs
            // in the resource.
            appendImageSources(source, body.select("img[class=object-fit-cover]"));
            appendImageSources(source, body.select("img[class=play-long-image]"));
            appendImageSources(source, body.select("img[class=object-fit-contain]"));

            if (TextUtils.isEmpty(source)) {
                // The single play-image is only used when none of the three classes matched, and
                // its src is appended without the "//" rewrite.
                Node long_image = body.selectFirst("img[class=play-image]");
                if (long_image != null) {
                    source.append(long_image.attr("src")).append("BreakChar");
                }
            }

            String paths = source.toString();
            if (TextUtils.isEmpty(paths)) {
                workRecord.setType(DownloadParams.TYPE_TEXT);
            } else {
                workRecord.setType(DownloadParams.TYPE_IMAGE);
                // 9 is the length of "BreakChar", so this drops the trailing separator:
                // "aBreakCharbBreakChar" becomes "aBreakCharb".
                workRecord.setResource(paths.substring(0, paths.length() - 9));
                AppLogger.tag("InsDownload").e("source:" + paths);
            }

            Node div_img = body.selectFirst("div[class=play-poster-img]");
            if (div_img != null) {
                // The cover is taken from the url(...) in the poster div's inline style.
                String cover = UrlUtils.extractGroups(div_img.attr("style"), "url\\((.*?)\\)")[1];
                workRecord.setCover(cover);
                AppLogger.tag("InsDownload").e("cover:" + cover);
            }
            // On the image path the caption comes from the description meta tag instead of an alt
            // attribute.
            Node meta = document.head().selectFirst("meta[name=description]");
            if (meta != null) {
                String content = meta.attr("content");
                parseContent(workRecord, content);
                AppLogger.tag("InsDownload").e("content:" + workRecord.getContent());
            }
        }

        // The author block only fills avatar and user name when they are still empty. Otherwise
        // the older user layout is parsed.
        Element div_name = body.selectFirst("div[class=auth-info-container]");
        if (div_name != null) {
            if (TextUtils.isEmpty(workRecord.getUserAvatar())) {
                Node author = body.selectFirst("div[class=auth-avatar]");
                if (author != null) {
                    String avatar = UrlUtils.extractGroups(author.attr("style"), "url\\((.*?)\\)")[1];
                    workRecord.setUserAvatar(avatar);
                    AppLogger.tag("InsDownload").e("avatar:" + avatar);
                }
            }
            // The auth-name element supplies both the fallback user name and the scheme URL used
            // for the user id.
            Element authName = div_name.selectFirst("div[class=auth-name]");

            if (TextUtils.isEmpty(workRecord.getUserName()) && authName != null) {
                String userName = authName.text();
                workRecord.setUserName(userName);
                AppLogger.tag("InsDownload").e("name:" + userName);
            }

            if (authName != null) {
                String repostAddr = authName.attr("data-scheme-url");
                workRecord.setExtraJson(repostAddr);
                AppLogger.tag("InsDownload").e("repostAddr:" + repostAddr);
                String[] ids = repostAddr.split("/");
                if (ids.length > 0) {
                    String id = ids[ids.length - 1];
                    workRecord.setUserId(id);
                    AppLogger.tag("InsDownload").e("id:" + id);
                }
            }
        } else {
            parseUserInfo(body, workRecord);
        }

        return workRecord;
    }

    /**
     * Fills avatar and user name from the "user" block when still empty, then sets extra JSON and
     * user id from the comment element's data-scheme-url. It is used when the auth-info-container
     * layout is absent.
     */
    public static void parseUserInfo(Element body, DownloadRecord workRecord) {
        Element div_user = body.selectFirst("div[class=user]");
        Element div_info = null;
        if (div_user != null) {
            if (TextUtils.isEmpty(workRecord.getUserAvatar())) {
                Node div_img = div_user.selectFirst("div[class=avatar]");
                if (div_img != null) {
                    String cover = UrlUtils.extractGroups(div_img.attr("style"), "url\\((.*?)\\)")[1];
                    workRecord.setUserAvatar(cover);
                    AppLogger.tag("InsDownload").e("avatar:" + cover);
                }
            }

            // div_info is kept outside the block because the id fallback below reads its "txt"
            // div.
            div_info = div_user.selectFirst("div[class=info]");
            if (div_info != null && TextUtils.isEmpty(workRecord.getUserName())) {
                Element div_name = selectDivByClass(div_info, "name");
                if (div_name != null) {
                    String userName = div_name.text();
                    workRecord.setUserName(userName);
                    AppLogger.tag("InsDownload").e("name:" + userName);
                }
            }
        }

        Node div_repost = body.selectFirst("div[class=item comment open-or-download-app]");
        if (div_repost != null) {
            String repostAddr = div_repost.attr("data-scheme-url");
            workRecord.setExtraJson(repostAddr);
            AppLogger.tag("InsDownload").e("repostAddr:" + repostAddr);
            String id = "";
            int length = repostAddr.split("=").length;
            if (length > 1) {
                id = repostAddr.split("=")[1];
            } else {
                if (div_info != null) {
                    Element div_content = selectDivByClass(div_info, "txt");
                    if (div_content != null) {
                        String content = div_content.text();
                        String[] splits = content.split(":");
                        if (splits.length > 1) {
                            id = splits[1].replace(" ", "");
                        }
                    }
                }
            }

            workRecord.setUserId(id);
            AppLogger.tag("InsDownload").e("id:" + id);
        }
    }

    /**
     * Splits a caption into plain text and hashtags. For "Nice day #fun #trip and more", builder
     * starts as "Nice day " and the pieces after splitting on "#" are "", "fun " and "trip and
     * more". The content becomes "Nice day  and more" and the label becomes "#fun #trip ". Empty
     * or null captions change nothing.
     */
    public static void parseContent(DownloadRecord workRecord, String content) {
        if (!TextUtils.isEmpty(content)) {
            if (content.contains("#")) {
                int index = content.indexOf("#");
                StringBuilder builder = new StringBuilder(content.substring(0, index));
                String[] val = content.substring(index).split("#");

                StringBuilder sb = new StringBuilder();
                for (String item : val) {
                    String trimmed = item.trim();
                    if (TextUtils.isEmpty(trimmed)) {
                        continue;
                    }
                    // A piece with a space holds a tag followed by text: the first word goes to
                    // the label and the rest returns to the content.
                    if (trimmed.contains(" ")) {
                        String label = trimmed.split(" ")[0];
                        sb.append("#").append(label).append(" ");
                        builder.append(trimmed.substring(label.length()));
                    } else {
                        // A piece with no inner space is appended untrimmed, so any trailing space
                        // it had stays in the label.
                        sb.append("#").append(item);
                    }
                }
                workRecord.setContent(builder.toString());
                // A label already on the record is kept, although the content is always replaced.
                if (TextUtils.isEmpty(workRecord.getLabel())) {
                    workRecord.setLabel(sb.toString());
                }
                AppLogger.tag("InsDownload").e("label:" + workRecord.getLabel());
            } else {
                workRecord.setContent(content);
            }
            AppLogger.tag("InsDownload").e("content:" + workRecord.getContent());
        }
    }
}
