package com.lornevo.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * preg_match-style helpers for scanning a web page (the link preview).
 */
public class Regex {

    private Regex() {
    }

    /** The given group of the first match, or "" when nothing matches. */
    public static String pregMatch(String content, String pattern, int group) {
        if (content == null) {
            return "";
        }
        Matcher m = Pattern.compile(pattern).matcher(content);
        if (m.find() && m.group(group) != null) {
            return m.group(group);
        }
        return "";
    }

    /** The given group of every match, in order. */
    public static List<String> pregMatchAll(String content, String pattern, int group) {
        List<String> out = new ArrayList<>();
        if (content == null) {
            return out;
        }
        Matcher m = Pattern.compile(pattern).matcher(content);
        while (m.find()) {
            out.add(m.group(group) == null ? "" : m.group(group));
        }
        return out;
    }

    /** Runs of white space (line breaks included) become one space; the ends are trimmed. */
    public static String extendedTrim(String content) {
        return content == null ? "" : content.replaceAll("\\s+", " ").trim();
    }
}
