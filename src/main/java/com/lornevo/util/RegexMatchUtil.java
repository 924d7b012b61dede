/*
 * Static checks and rewrites on user text built on java.util.regex: matching whole strings against
 * fixed patterns, trimming phone-number prefixes, and finding or rewriting link-like substrings.
 * Each method compiles its pattern on every call and keeps no state, so the methods are
 * independent of each other.
 */
package com.lornevo.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexMatchUtil {
	/**
	 * Accepts exactly 11 digits starting with 13, with 15 followed by any digit but 4, or with
	 * 180, 182 or 185 to 189.
	 */
	public static Boolean uidMatcher(String str) {
		Boolean isMatch = false;
		String regex = "^((13[0-9])|(15[^4\\D])|(18[05-9])|(18[25-9]))\\d{8}$";
		Pattern pat = Pattern.compile(regex);
		Matcher mat = pat.matcher(str);
		isMatch = mat.matches();
		return isMatch;
	}

	/**
	 * 密码6-20位的字母、数字
	 */
	public static Boolean pwdMatcher(String str) {
		Boolean isMatch = false;
		// matches() tests the whole string, so the $ adds nothing, and one symbol or a 21st
		// character makes it fail.
		String regex = "[A-Za-z0-9]{6,20}$";
		Pattern pat = Pattern.compile(regex);
		Matcher mat = pat.matcher(str);
		isMatch = mat.matches();
		return isMatch;
	}

	/**
	 * 名称1-10位的字母、数字或中文
	 */
	public static Boolean nameMatcher(String str) {
		Boolean isMatch = false;
		String regex = "[A-Za-z0-9\u4e00-\u9fa5]{1,10}$";
		Pattern pat = Pattern.compile(regex);
		Matcher mat = pat.matcher(str);
		isMatch = mat.matches();
		return isMatch;
	}
	
	/**
	 * 输入字符限制在1-10
	 * 空格也在此限制内[\s\S]
	 */
	public static Boolean spaceNameMatcher(String str) {
		Boolean isMatch = false;
		// [\s\S] also matches line breaks, which a plain dot would not. Length is counted in
		// UTF-16 units, so a character outside the BMP uses two.
		String regex = "[\\s\\S]{1,10}";
		Pattern pat = Pattern.compile(regex);
		Matcher mat = pat.matcher(str);
		isMatch = mat.matches();
		return isMatch;
	}

	/**
	 * All steps run in order, so "+86-12593-138-0000-0000" loses its hyphens, then +86, then
	 * 12593, leaving "13800000000". A null phone throws.
	 */
	public static String getFomattedPhone(String phone) {
		if (phone.contains("-")) {
			phone = phone.replaceAll("-", "");
		}
		if (phone.startsWith("+86")) {
			phone = phone.substring(3);
		}
		if (phone.startsWith("12593")) {
			phone = phone.substring(5);
		}
		if (phone.startsWith("12520")) {
			phone = phone.substring(5);
		}
		return phone;
	}
	
	
	public static boolean replaceLinkNodeUnContainHtml(String description) {
		String regex = "((https?|ftp|file)://|www\\.|ftp\\.)(([-A-Z0-9+&@#/%=~_|$?!:,.]*[A-Z0-9+&@#/%=~_|$](/[0-9a-zA-Z_!~*\\'/().;?:@&=+$,%#\\-]+))|([\\w-.]{2,}(/[0-9a-zA-Z"
				+ "_!~*\\\\'/().;?:@&=+$,%#\\-]+)?))";
		Pattern HTTPS_HREF_PATTERN = Pattern.compile(regex, Pattern.MULTILINE);
		List<String> list = new ArrayList<String>();
		Matcher m = HTTPS_HREF_PATTERN.matcher(description);
		String result = description.toString();
		if(m.find()){
			return true;
		}else{
			return false;
		}
	}

	/*
	 * 正则表达表式判断url
	 */
	public static String replaceLinkNode(String description) {
		String regex = "((https?|ftp|file)://|(www\\.)|(examplemail\\.)|(im\\.examplechat\\.)|(examplechat\\.))(([-A-Z0-9+&@#/%=~_|$?!:,.]*[A-Z0-9+&@#/%=~_|$](/[0-9a-zA-Z_!~*\\'/().;?:@&=+$,%#\\-]+))|([0-9a-zA-Z"
				+ "_!~*\\\\'/().;?:@&=+$,%#\\-]+(/[0-9a-zA-Z_!~*\\\\'/().;?:@&=+$,%#\\-]+)?))";
		Pattern HTTPS_HREF_PATTERN = Pattern.compile(regex, Pattern.MULTILINE);
		List<String> list = new ArrayList<String>();
		Matcher m = HTTPS_HREF_PATTERN.matcher(description);
		String result = description.toString();
		// Each match is wrapped in place, so text inside inserted markup is never matched again.
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String url = m.group();
			String old = url.toString();
			if (!list.contains(url)) {
				list.add(url);
			}
			if (url.startsWith("www")) {
				url = "http://" + url;
			}
			// quoteReplacement stops $ or \ in a URL from being read as group references.
			m.appendReplacement(sb, Matcher.quoteReplacement("<a href=\"" + url + "\">" + url + "</a>"));
		}
		m.appendTail(sb);
		result = sb.toString();
		return result;
	}
	
	public static String replaceLinkNodeDetail(String description) {
		String regex = "((https?|ftp|file)://|www\\.|ftp\\.)(([-A-Z0-9+&@#/%=~_|$?!:,.\\n\\r]*[A-Z0-9+&@#/%=~_|$\\n\\r](/[0-9a-zA-Z_!~*\\'/().;?:@&=+$,%#\\-]+\\n\\r))|([0-9a-zA-Z_"
				+ "!~*\\\\'/().;?:@&=+$,%#\\-]{2,}(/[0-9a-zA-Z_!~*\\\\'/().;?:@&=+$,%#\\-]+\\n\\r)?))";
		Pattern HTTPS_HREF_PATTERN = Pattern.compile(regex, Pattern.MULTILINE);
		List<String> list = new ArrayList<String>();
		Matcher m = HTTPS_HREF_PATTERN.matcher(description);
		String result = description.toString();
		while (m.find()) {
			String url = m.group();
			String old = url.toString();
			if (!list.contains(url)) {
				list.add(url);
				if (!url.startsWith("http")) {
					url = "http://" + url;
				}
				result = result.replace(old, url + " ");
			}
		}
		return result;
	}
	
	/**
	 * Returns the matches in the order found, duplicates included, and an empty list when nothing
	 * matches.
	 */
	public static ArrayList<String> replaceLinkNodeList(String description) {
		ArrayList<String> results = new ArrayList<String>();
		String regex = "((https?|ftp|file)://|www\\.|ftp\\.)(([-A-Z0-9+&@#/%=~_|$?!:,.\\n\\r]*[A-Z0-9+&@#/%=~_|$\\n\\r](/[0-9a-zA-Z_!~*\\'/().;?:@&=+$,%#\\-]+\\n\\r))|([\\w-.]{2,}(/[0-9a-zA-Z_!~*\\\\'/().;?:@&=+$,%#\\-]+\\n\\r)?))";
		Pattern HTTPS_HREF_PATTERN = Pattern.compile(regex, Pattern.MULTILINE);
		Matcher m = HTTPS_HREF_PATTERN.matcher(description);
		while (m.find()) {
			results.add(m.group());
		}
		return results;
	}

}
