package com.lornevo.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What the link preview reads from a web page.
 */
public class SourceContent {
    private String finalUrl = "";
    private String htmlCode = "";
    private String title = "";
    private String description = "";
    private List<String> images = new ArrayList<>();
    private HashMap<String, String> metaTags = new HashMap<>();

    public String getFinalUrl() { return finalUrl; }

    public void setFinalUrl(String finalUrl) { this.finalUrl = finalUrl; }

    public String getHtmlCode() { return htmlCode; }

    public void setHtmlCode(String htmlCode) { this.htmlCode = htmlCode; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public List<String> getImages() { return images; }

    public void setImages(List<String> images) { this.images = images; }

    public HashMap<String, String> getMetaTags() { return metaTags; }

    public void setMetaTags(HashMap<String, String> metaTags) { this.metaTags = metaTags; }
}
