/*
 * Fetches a web page and turns it into a link preview with title, description, image and url,
 * emitted through an RxJava Observable. paserUrl downloads the page with Jsoup and reads og: or
 * name= meta tags with regular expressions. It falls back to the title element for the title and
 * to text scraped from span, p or div blocks for the description. For the image it prefers a head
 * icon link, then an itemprop image meta, then meta or img-tag images.
 */
package com.lornevo.util;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class UrlUtils {

    /**
     * Every key starts as "" so callers can compare with "" rather than null. Matching runs on a
     * lowercased copy, but content is read from the original tag, and a later matching tag wins
     * only if its content is non-empty. Example: <meta property='og:title' content="A &amp; B">
     * sets title to "A & B".
     */
    private HashMap<String, String> getMetaTags(String html) {
        HashMap<String, String> metaTagsMap = new HashMap<>();
        metaTagsMap.put("url", "");
        metaTagsMap.put("title", "");
        metaTagsMap.put("description", "");
        metaTagsMap.put("image", "");
        String tag;
        String tagLow;
        List<String> pieces = Regex.pregMatchAll(html, "<meta(.*?)>", 1);
        for (String piece : pieces) {
            tag = piece;
            tagLow = tag.toLowerCase();
            if (tagLow.contains("property=\"og:url\"") || tagLow.contains("property='og:url'") || tagLow.contains("name=\"url\"") || tagLow.contains("name='url'"))
                updateMetaTag(metaTagsMap, "url", separeMetaTagsContent(tag));
            else if (tagLow.contains("property=\"og:title\"") || tagLow.contains("property='og:title'") || tagLow.contains("name=\"title\"") || tagLow.contains("name='title'"))
                updateMetaTag(metaTagsMap, "title", separeMetaTagsContent(tag));
            else if (tagLow.contains("property=\"og:description\"") || tagLow.contains("property='og:description'") || tagLow.contains("name=\"description\"") || tagLow.contains("name='description'"))
                updateMetaTag(metaTagsMap, "description", separeMetaTagsContent(tag));
            else if (tagLow.contains("property=\"og:image\"") || tagLow.contains("property='og:image'") || tagLow.contains("name=\"image\"") || tagLow.contains("name='image'"))
                updateMetaTag(metaTagsMap, "image", separeMetaTagsContent(tag));
        }
        return metaTagsMap;
    }

    private String separeMetaTagsContent(String tag) {
        // Only double-quoted content="..." is read.
        String str = Regex.pregMatch(tag, "content=\"(.*?)\"", 1);
        return htmlDecode(str);
    }

    /**
     * Parsing as a document and taking its text decodes entities, drops any markup and collapses
     * whitespace.
     */
    private String htmlDecode(String string) {
        return Jsoup.parse(string).text();
    }

    private void updateMetaTag(HashMap<String, String> metaTagsMap, String key, String content) {
        if (content != null && content.length() > 0) metaTagsMap.put(key, content);
    }

    /**
     * Nothing runs until subscription, and the fetch then runs on the subscribing thread. A fetch
     * or an IOException emits one result followed by onComplete; any other exception from
     * subscribe reaches subscribers as onError through Observable.create.
     */
    public Observable<UrlResult> paserUrl(String url){
        return Observable.create(new ObservableOnSubscribe<UrlResult>() {

            @Override
            public void subscribe(ObservableEmitter<UrlResult> emitter) {
                try {


                    SourceContent content = new SourceContent();
                    content.setFinalUrl(url);

                    Document doc = getDocument(content);

                    // The re-serialized and trimmed document, not the raw response, is what every
                    // regular-expression scan below reads.
                    content.setHtmlCode(Regex.extendedTrim(doc.toString()));

                    HashMap<String, String> meta = getMetaTags(content.getHtmlCode());

                    content.setMetaTags(meta);
                    content.setTitle(meta.get("title"));
                    content.setDescription(meta.get("description"));

                    // The "" comparison relies on the defaults set in getMetaTags; group 2 of the
                    // first title match is decoded and used.
                    if (content.getTitle().equals("")) {
                        String title = Regex.pregMatch(content.getHtmlCode(),
                                "<title(.*?)>(.*?)</title>", 2);
                        if (!title.equals("")) {
                            content.setTitle(htmlDecode(title));
                        }
                    }

                    if (content.getDescription().equals("")) {
                        content.setDescription(crawlCode(content.getHtmlCode()));
                    }

                    // Java's dot does not match line breaks by default, so only script blocks
                    // written on one line are removed.
                    content.setDescription(content.getDescription().replaceAll(
                            "<script(.*?)>(.*?)</script>", ""));
                    content.setImages(getImages(doc, meta));
                    UrlResult urlResult;
                    // Image choice: the first head link whose href matches the ico/png pattern,
                    // else the itemprop image meta, else the first entry from getImages, else "".
                    Element e = doc.head().select("link[href~=.*\\.(ico|png)]").first();

                    String urlTemp = null;

                    if (e != null) {
                        urlTemp = e.attr("href");
                    }

                    Element metaImg = doc.head().select("meta[itemprop=image]").first();

                    if (urlTemp == null && metaImg != null) {
                        //采集不到顶部图片取下面图片
                        urlTemp = metaImg.attr("content");
                    }

                    if(urlTemp == null && !content.getImages().isEmpty()){
                        urlResult = new UrlResult(1,content.getTitle(),url,content.getImages().get(0),content.getDescription());
                    }else if(urlTemp != null){
                        urlResult = new UrlResult(1,content.getTitle(),url,urlTemp,content.getDescription());
                    }else{
                        urlResult = new UrlResult(1,content.getTitle(),url,"",content.getDescription());
                    }


                    emitter.onNext(urlResult);
                } catch(IOException ioe){
                    // Failure result: code 0 with only the url set, so the other text getters
                    // return "".
                    emitter.onNext(new UrlResult(0,url));
                }
                emitter.onComplete();
            }

        });
    }

    /**
     * Returns the meta image alone when present, otherwise every img src; the list is a fresh
     * ArrayList.
     */
    public List<String> getImages(Document doc, HashMap<String, String> meta) {
        List<String> image = getMetaImage(meta);
        if (image.isEmpty()) {
            image.addAll(getImagesFromImgTags(doc));
        }
        return image;
    }



    protected List<String> getMetaImage(HashMap<String, String> meta) {
        List<String> array = new ArrayList<String>();

        String content = meta.get("image");
        if (content != null && !content.equals("")) {
            array.add(content);
        }

        return array;
    }

    /**
     * Get all images from img tags
     */
    protected List<String> getImagesFromImgTags(Document doc) {
        List<String> array = new ArrayList<String>();
        Elements links = doc.select("[src]");
        for (Element link : links) {
            if (link.tagName().equals("img")) {
                // abs:src resolves relative paths against the document's base URI, here the
                // fetched url, and yields "" when it cannot resolve.
                array.add(link.attr("abs:src"));
            }
        }

        return array;
    }


    /**
     * A connection failure or a non-success HTTP status makes Jsoup throw an IOException.
     */
    protected Document getDocument(SourceContent sourceContent) throws IOException {
        return Jsoup.connect(sourceContent.getFinalUrl()).userAgent("Mozilla").get();
    }

    /**
     * Takes the first match whose tag-stripped text is at least 120 chars; if none qualifies, it
     * uses the raw first match, trimmed. Then &nbsp; is removed and the rest decoded. Example: p
     * blocks with 50 and 200 text chars give the second one's text.
     */
    private String getTagContent(String tag, String html) {
        String patternStr = "<" + tag + "(.*?)>(.*?)</"+tag+">";
        List<String> matchArray = Regex.pregMatchAll(html, patternStr, 2);

        String content  = "";
        String temp;
        for (String match : matchArray) {
            temp = match;
            temp = stripTags(temp);

            if(temp.length() < 120)
                continue;

            content = temp;
            content = Regex.extendedTrim(content);

            break;
        }

        if(content.equals("")) {
            content = Regex.pregMatch(html, patternStr, 2);
            content = Regex.extendedTrim(content);
        }

        content = content.replaceAll("&nbsp;","");
        content = htmlDecode(content);

        return content;
    }

    private String stripTags(String tag) {
        return Jsoup.parse(tag).text();
    }

    /**
     * Chooses div only when p is longer than span but shorter than div, and p in every other case.
     * Examples: span 80, p 150, div 300 gives div; span 200, p 150 gives p.
     */
    private String crawlCode(String html) {
        String content;
        String text;

        String code_span = getTagContent("span", html);
        String code_p = getTagContent("p", html);
        String code_div = getTagContent("div", html);

        if((code_p.length() > code_span.length())&& (code_p.length() >= code_div.length()))
            text = code_p;
        else if((code_p.length() > code_span.length()) && (code_p.length() < code_div.length()))
            text = code_div;
        else if(code_p.length() > code_span.length())
            text = code_p;
        else
            text = code_p;

        content = htmlDecode(text);

        return content;
    }

    /**
     * Result emitted by paserUrl, where code 1 means the page was fetched and 0 that the fetch
     * failed; every getter except getCode turns null into "".
     */
    public static class UrlResult{
        private int code;
        private String title;
        private String url;
        private String img;
        private String description;

        public int getCode() {
            return code;
        }

        public String getDescription() {
            return description == null?"":description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getTitle() {
            return title == null?"":title;
        }

        public String getUrl() {
            return url == null?"":url;
        }

        public String getImg() {
            return img == null?"":img;
        }

        public UrlResult(int code, String title, String url, String img, String description) {
            this.code = code;
            this.title = title;
            this.url = url;
            this.img = img;
            this.description = description;
        }

        @Override
        public String toString() {
            return "UrlResult{" +
                    "code=" + code +
                    ", title='" + title + '\'' +
                    ", url='" + url + '\'' +
                    ", img='" + img + '\'' +
                    '}';
        }

        /**
         * Failure constructor; title, img and description stay null.
         */
        public UrlResult(int code, String url) {
            this.code = code;
            this.url = url;
        }
    }

}
