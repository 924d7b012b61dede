/*
 * Turns emoji character sequences in text into inline drawable images, or masks each of them with
 * an asterisk. A single shared instance is created lazily from the runtime's context. It builds a
 * table from each emoji string to a drawable name, then compiles a regex alternation of all the
 * table's keys. addSmileySpans runs that pattern over the text, resolves each match's drawable by
 * its lowercased name in the app package, and attaches an ImageSpan over every match that
 * resolves. replaceSmileySpans runs the same pattern but swaps each match for one asterisk, while
 * escapeUnicode stands alone and reads none of the shared state.
 */
package com.lornevo.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiParser {
	/**
	 * Used both to resolve drawable ids and to build each ImageSpan; it is whatever the runtime
	 * returned on the first getInstnce call.
	 */
	private Context cx;
	/**
	 * Keys are the literal text sequences to find; values are drawable names that are lowercased
	 * only at lookup time.
	 */
	private HashMap<String, String> mSmileyToResMap;
	/**
	 * One capturing group that alternates over every key, so matcher.group() yields the exact key
	 * text and can be fed straight back into the map.
	 */
	private Pattern mPattern;
	/**
	 * Stays null until the first getInstnce call fills it; nothing in this class resets it
	 * afterwards.
	 */
	private static EmojiParser instance = null;
	/**
	 * The first call builds the instance with the context from com.lornevo.runtime.Runtime. Every
	 * later call returns that same instance, so that context is kept for the life of the process.
	 */
	public static EmojiParser getInstnce(){
		//如果是空的，重新给instance赋值
		if( instance == null ){
			// The runtime singleton must be able to hand over a context at this point, because the
			// value obtained here is stored and reused for every later lookup.
			Context cx = com.lornevo.runtime.Runtime.getInstance().getContext() ;
			instance = new EmojiParser( cx );
		}
		return instance;
	}
 
	/**
	 * Private, so the only way to get a parser is through getInstnce.
	 */
	private EmojiParser(Context cx) {
		this.cx = cx;
		// The map must be built before the pattern, because buildPattern reads mSmileyToResMap;
		// swapping these two lines would dereference a null map.
		mSmileyToResMap = buildSmileyToRes();
		mPattern = buildPattern();
	}
 
	/**
	 * Joins every key with '|' inside one group, in HashMap iteration order. For example, the keys
	 * A and B first give "(A|B|", and the last step turns that into "(A|B)".
	 */
	private Pattern buildPattern() {
		// The capacity is only a starting size; StringBuilder grows as needed if the keys are
		// longer.
		StringBuilder patternString = new StringBuilder(mSmileyToResMap.size() * 3);
		patternString.append('(');
		Iterator<String> it = mSmileyToResMap.keySet().iterator();
		while (it.hasNext()) {
			patternString.append(it.next());
			patternString.append('|');
		}
		// Overwrites the trailing '|' left by the loop with the closing parenthesis, so there is
		// no empty alternative that would match at every position.
		patternString.replace(patternString.length() - 1, patternString.length(), ")");
		// Keys go into the regex unescaped, so each key must be free of regex metacharacters; '#'
		// in the keycap key is literal because the COMMENTS flag is not set.
		return Pattern.compile(patternString.toString());
	}
 
	/**
	 * Returns a spannable copy of the text, with an image span over each recognised emoji. Matches
	 * whose drawable cannot be found stay as plain characters in the copy.
	 */
	public CharSequence addSmileySpans(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// The matcher scans the original text, and setting spans never changes the builder's
		// length, so match offsets can be used on the builder unchanged.
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			// Guards the lookup so that only text that is exactly a table key gets a span.
			if (mSmileyToResMap.containsKey(matcher.group())) {
				String str = mSmileyToResMap.get(matcher.group());
				// A value such as "E415" is looked up as the drawable "e415" in this app's
				// package.
				int resId = getResIdByName(str);
				// getIdentifier yields 0 when no such drawable exists, and getResIdByName yields
				// -1 for a null name; both fail this test, so those matches are skipped.
				if (resId > 0) {
					ImageSpan span = new ImageSpan(cx, resId);
					// SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the emoji from
					// being absorbed into the image span.
					builder.setSpan(span, matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return builder;
	}
	
	/**
	 * Returns a plain string with each emoji replaced by a single '*'. Null and empty input come
	 * back unchanged without running the pattern.
	 */
	public String replaceSmileySpans(String str) {
		if (str == null || "".equals(str)) {
			return str;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		// Matching runs on the unchanged original string while edits happen in the builder, so
		// positions drift apart as replacements shorten the builder.
		Matcher matcher = mPattern.matcher(str);
		// 已替换内容造成的长度差，用于把原字符串中的位置换算到 builder 中
		int offset = 0;
		// Trace: in "ab" + a two-char emoji + "c" + another two-char emoji, the first match covers
		// 2..4 and is replaced at 2..4, which leaves offset 1. The second match covers 5..7 in the
		// original and is replaced at 4..6 in the builder.
		while (matcher.find()) {
			if (mSmileyToResMap.containsKey(matcher.group())) {
				builder.replace(matcher.start() - offset, matcher.end() - offset, "*");
				// Each replacement shrinks the builder by the match length minus one: a one-char
				// key adds 0 to offset, a surrogate-pair key adds 1, and a four-char flag key adds
				// 3.
				offset += matcher.end() - matcher.start() - 1;
			}
		}
		// toString drops any span data and returns just the masked characters.
		return builder.toString();
	}
	
	
	
	/**
	 * Resolves a drawable id by name in the app's own package. It returns -1 for a null name;
	 * otherwise it returns getIdentifier's result, which is 0 when no drawable matches.
	 */
	private int getResIdByName(String uniqueId) {
		if (uniqueId == null){
			return -1;
		}
		// app drawable
		return this.cx.getResources().getIdentifier(uniqueId.toLowerCase(),
				"drawable", this.cx.getPackageName());
	}
	
	/**
	 * 转换 java 字符成 Unicode 转义字符串，每个字符输出为四位十六进制的转义形式
	 */	
	public String escapeUnicode(String s) {
			// A null argument throws NullPointerException here. The capacity is only a hint, since
			// each char expands to six output chars.
			StringBuilder sb = new StringBuilder(s.length());
			// The Formatter writes straight into sb, so sb accumulates the escapes and no separate
			// result buffer is needed.
			Formatter ft = new Formatter(sb);
			for (char c : s.toCharArray()) {
				ft.format("\\u%04x", (int) c);
			}
			// An empty input skips the loop and returns an empty string.
			return sb.toString();
	}
	
	/**
	 * Builds a new table for each instance. On a repeated key, put keeps the later value, so
	 * moving a line can change which drawable wins.
	 */
	private HashMap<String, String> buildSmileyToRes() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Two-char keys like this one are UTF-16 surrogate pairs; the regex matches both chars
		// together, so a span or '*' covers the whole pair.
		map.put("\uD83D\uDE04", "E415");
		map.put("\uD83D\uDE0A", "E056");
		map.put("\uD83D\uDE03", "E057");
		// One-char keys sit alongside the pair keys; both forms go into the same alternation
		// without any special handling.
		map.put("\u263A", "E414");
		map.put("\uD83D\uDE09", "E405");
		map.put("\uD83D\uDE0D", "E106");
 
		map.put("\uD83D\uDE18", "E418");
		map.put("\uD83D\uDE1A", "E417");
		map.put("\uD83D\uDE33", "E40D");
		map.put("\uD83D\uDE0C", "E40A");
		map.put("\uD83D\uDE01", "E404");
		map.put("\uD83D\uDE1C", "E105");
 
		map.put("\uD83D\uDE1D", "E409");
		map.put("\uD83D\uDE12", "E40E");
		map.put("\uD83D\uDE0F", "E402");
		map.put("\uD83D\uDE13", "E108");
		map.put("\uD83D\uDE14", "E403");
		map.put("\uD83D\uDE1E", "E058");
 
		map.put("\uD83D\uDE16", "E407");
		map.put("\uD83D\uDE25", "E401");
		map.put("\uD83D\uDE30", "E40F");
		map.put("\uD83D\uDE28", "E40B");
		map.put("\uD83D\uDE23", "E406");
		map.put("\uD83D\uDE22", "E413");
 
		map.put("\uD83D\uDE2D", "E411");
		map.put("\uD83D\uDE02", "E412");
		map.put("\uD83D\uDE32", "E410");
		map.put("\uD83D\uDE31", "E107");
		map.put("\uD83D\uDE20", "E059");
		map.put("\uD83D\uDE21", "E416");
 
		map.put("\uD83D\uDE2A", "E408");
		map.put("\uD83D\uDE37", "E40C");
		map.put("\uD83D\uDC7F", "E11A");
		map.put("\uD83D\uDC7D", "E10C");
		map.put("\uD83D\uDC9B", "E32C");
		map.put("\uD83D\uDC99", "E32A");
 
		map.put("\uD83D\uDC9C", "E32D");
		map.put("\uD83D\uDC97", "E328");
		map.put("\uD83D\uDC9A", "E32B");
		// The same single-char key form is used here; such a key matches wherever that char
		// appears, even in the middle of longer text.
		map.put("\u2764", "E022");
		map.put("\uD83D\uDC94", "E023");
		map.put("\uD83D\uDC93", "E327");
 
		map.put("\uD83D\uDC98", "E329");
		map.put("\u2728", "E32E");
		map.put("\uD83C\uDF1F", "E335");
		map.put("\uD83D\uDCA2", "E334");
		map.put("\u2755", "E337");
		map.put("\u2754", "E336");
 
		map.put("\uD83D\uDCA4", "E13C");
		map.put("\uD83D\uDCA8", "E330");
		map.put("\uD83D\uDCA6", "E331");
		map.put("\uD83C\uDFB6", "E326");
		map.put("\uD83C\uDFB5", "E03E");
		map.put("\uD83D\uDD25", "E11D");
 
		map.put("\uD83D\uDCA9", "E05A");
		map.put("\uD83D\uDC4D", "E00E");
		map.put("\uD83D\uDC4E", "E421");
		map.put("\uD83D\uDC4C", "E420");
		map.put("\uD83D\uDC4A", "E00D");
		map.put("\u270A", "E010");
 
		map.put("\u270C", "E011");
		map.put("\uD83D\uDC4B", "E41E");
		map.put("\u270B", "E012");
		map.put("\uD83D\uDC50", "E422");
		map.put("\uD83D\uDC46", "E22E");
		map.put("\uD83D\uDC47", "E22F");
 
		map.put("\uD83D\uDC49", "E231");
		map.put("\uD83D\uDC48", "E230");
		map.put("\uD83D\uDE4C", "E427");
		map.put("\uD83D\uDE4F", "E41D");
		map.put("\u261D", "E00F");
		map.put("\uD83D\uDC4F", "E41F");
 
		map.put("\uD83D\uDCAA", "E14C");
		map.put("\uD83D\uDEB6", "E201");
		map.put("\uD83C\uDFC3", "E115");
		map.put("\uD83D\uDC6B", "E428");
		map.put("\uD83D\uDC83", "E51F");
		map.put("\uD83D\uDC6F", "E429");
 
		map.put("\uD83D\uDE46", "E424");
		map.put("\uD83D\uDE45", "E423");
		map.put("\uD83D\uDC81", "E253");
		map.put("\uD83D\uDE47", "E426");
		map.put("\uD83D\uDC8F", "E111");
		map.put("\uD83D\uDC91", "E425");
 
		map.put("\uD83D\uDC86", "E31E");
		map.put("\uD83D\uDC87", "E31F");
		map.put("\uD83D\uDC85", "E31D");
		map.put("\uD83D\uDC66", "E001");
		map.put("\uD83D\uDC67", "E002");
		map.put("\uD83D\uDC69", "E005");
 
		map.put("\uD83D\uDC68", "E004");
		map.put("\uD83D\uDC76", "E51A");
		map.put("\uD83D\uDC75", "E519");
		map.put("\uD83D\uDC74", "E518");
		map.put("\uD83D\uDC71", "E515");
		map.put("\uD83D\uDC72", "E516");
 
		map.put("\uD83D\uDC73", "E517");
		map.put("\uD83D\uDC77", "E51B");
		map.put("\uD83D\uDC6E", "E152");
		map.put("\uD83D\uDC7C", "E04E");
		map.put("\uD83D\uDC78", "E51C");
		map.put("\uD83D\uDC82", "E51E");
 
		map.put("\uD83D\uDC80", "E11C");
		map.put("\uD83D\uDC63", "E536");
		map.put("\uD83D\uDC8B", "E003");
		map.put("\uD83D\uDC44", "E41C");
		map.put("\uD83D\uDC42", "E41B");
		map.put("\uD83D\uDC40", "E419");
 
		map.put("\uD83D\uDC43", "E41A");
		map.put("\u2600", "E04A");
		map.put("\u2614", "E04B");
		map.put("\u2601", "E049");
		map.put("\u26C4", "E048");
		map.put("\uD83C\uDF19", "E04C");
 
		map.put("\u26A1", "E13D");
		map.put("\uD83C\uDF00", "E443");
		map.put("\uD83C\uDF0A", "E43E");
		map.put("\uD83D\uDC31", "E04F");
		map.put("\uD83D\uDC36", "E052");
		map.put("\uD83D\uDC2D", "E053");
 
		map.put("\uD83D\uDC39", "E524");
		map.put("\uD83D\uDC30", "E52C");
		map.put("\uD83D\uDC3A", "E52A");
		map.put("\uD83D\uDC38", "E531");
		map.put("\uD83D\uDC2F", "E050");
		map.put("\uD83D\uDC28", "E527");
 
		map.put("\uD83D\uDC3B", "E051");
		map.put("\uD83D\uDC37", "E10B");
		map.put("\uD83D\uDC2E", "E52B");
		map.put("\uD83D\uDC17", "E52F");
		map.put("\uD83D\uDC35", "E109");
		map.put("\uD83D\uDC12", "E528");
 
		map.put("\uD83D\uDC34", "E01A");
		map.put("\uD83D\uDC0E", "E134");
		map.put("\uD83D\uDC2B", "E530");
		map.put("\uD83D\uDC11", "E529");
		map.put("\uD83D\uDC18", "E526");
		map.put("\uD83D\uDC0D", "E52D");
 
		map.put("\uD83D\uDC26", "E521");
		map.put("\uD83D\uDC24", "E523");
		map.put("\uD83D\uDC14", "E52E");
		map.put("\uD83D\uDC27", "E055");
		map.put("\uD83D\uDC1B", "E525");
		map.put("\uD83D\uDC19", "E10A");
 
		map.put("\uD83D\uDC20", "E522");
		map.put("\uD83D\uDC1F", "E019");
		map.put("\uD83D\uDC33", "E054");
		map.put("\uD83D\uDC2C", "E520");
		map.put("\uD83D\uDC90", "E306");
		map.put("\uD83C\uDF38", "E030");
 
		map.put("\uD83C\uDF37", "E304");
		map.put("\uD83C\uDF40", "E110");
		map.put("\uD83C\uDF39", "E032");
		map.put("\uD83C\uDF3B", "E305");
		map.put("\uD83C\uDF3A", "E303");
		map.put("\uD83C\uDF41", "E118");
 
		map.put("\uD83C\uDF43", "E447");
		map.put("\uD83C\uDF42", "E119");
		map.put("\uD83C\uDF34", "E307");
		map.put("\uD83C\uDF35", "E308");
		map.put("\uD83C\uDF3E", "E444");
		map.put("\uD83D\uDC1A", "E441");
 
		map.put("\uD83C\uDF8D", "E436");
		map.put("\uD83D\uDC9D", "E437");
		map.put("\uD83C\uDF8E", "E438");
		map.put("\uD83C\uDF92", "E43A");
		map.put("\uD83C\uDF93", "E439");
		map.put("\uD83C\uDF8F", "E43B");
 
		map.put("\uD83C\uDF86", "E117");
		map.put("\uD83C\uDF87", "E440");
		map.put("\uD83C\uDF90", "E442");
		map.put("\uD83C\uDF91", "E446");
		map.put("\uD83C\uDF83", "E445");
		map.put("\uD83D\uDC7B", "E11B");
 
		map.put("\uD83C\uDF85", "E448");
		map.put("\uD83C\uDF84", "E033");
		map.put("\uD83C\uDF81", "E112");
		map.put("\uD83D\uDD14", "E325");
		map.put("\uD83C\uDF89", "E312");
		map.put("\uD83C\uDF88", "E310");
 
		map.put("\uD83D\uDCBF", "E126");
		map.put("\uD83D\uDCC0", "E127");
		map.put("\uD83D\uDCF7", "E008");
		map.put("\uD83C\uDFA5", "E03D");
		map.put("\uD83D\uDCBB", "E00C");
		map.put("\uD83D\uDCFA", "E12A");
 
		map.put("\uD83D\uDCF1", "E00A");
		map.put("\uD83D\uDCE0", "E00B");
		map.put("\u260E", "E009");
		map.put("\uD83D\uDCBD", "E316");
		map.put("\uD83D\uDCFC", "E129");
		map.put("\uD83D\uDD0A", "E141");
 
		map.put("\uD83D\uDCE2", "E142");
		map.put("\uD83D\uDCE3", "E317");
		map.put("\uD83D\uDCFB", "E128");
		map.put("\uD83D\uDCE1", "E14B");
		// The value is turned into a drawable name by the same lowercasing rule as every other
		// entry, here "e211".
		map.put("\u27BF", "E211");
		map.put("\uD83D\uDD0D", "E114");
 
		map.put("\uD83D\uDD13", "E145");
		map.put("\uD83D\uDD12", "E144");
		map.put("\uD83D\uDD11", "E03F");
		map.put("\u2702", "E313");
		map.put("\uD83D\uDD28", "E116");
		map.put("\uD83D\uDCA1", "E10F");
 
		map.put("\uD83D\uDCF2", "E104");
		map.put("\uD83D\uDCE9", "E103");
		map.put("\uD83D\uDCEB", "E101");
		map.put("\uD83D\uDCEE", "E102");
		map.put("\uD83D\uDEC0", "E13F");
		map.put("\uD83D\uDEBD", "E140");
 
		map.put("\uD83D\uDCBA", "E11F");
		map.put("\uD83D\uDCB0", "E12F");
		map.put("\uD83D\uDD31", "E031");
		map.put("\uD83D\uDEAC", "E30E");
		map.put("\uD83D\uDCA3", "E311");
		map.put("\uD83D\uDD2B", "E113");
 
		map.put("\uD83D\uDC8A", "E30F");
		map.put("\uD83D\uDC89", "E13B");
		map.put("\uD83C\uDFC8", "E42B");
		map.put("\uD83C\uDFC0", "E42A");
		map.put("\u26BD", "E018");
		map.put("\u26BE", "E016");
 
		map.put("\uD83C\uDFBE", "E015");
		map.put("\u26F3", "E014");
		map.put("\uD83C\uDFB1", "E42C");
		map.put("\uD83C\uDFCA", "E42D");
		map.put("\uD83C\uDFC4", "E017");
		map.put("\uD83C\uDFBF", "E013");
 
		map.put("\u2660", "E20E");
		map.put("\u2665", "E20C");
		map.put("\u2663", "E20F");
		map.put("\u2666", "E20D");
		map.put("\uD83C\uDFC6", "E131");
		map.put("\uD83D\uDC7E", "E12B");
 
		map.put("\uD83C\uDFAF", "E130");
		map.put("\uD83C\uDC04", "E12D");
		map.put("\uD83C\uDFAC", "E324");
		map.put("\uD83D\uDCDD", "E301");
		map.put("\uD83D\uDCD6", "E148");
		map.put("\uD83C\uDFA8", "E502");
 
		map.put("\uD83C\uDFA4", "E03C");
		map.put("\uD83C\uDFA7", "E30A");
		map.put("\uD83C\uDFBA", "E042");
		map.put("\uD83C\uDFB7", "E040");
		map.put("\uD83C\uDFB8", "E041");
		map.put("\u303D", "E12C");
 
		map.put("\uD83D\uDC5F", "E007");
		map.put("\uD83D\uDC61", "E31A");
		map.put("\uD83D\uDC60", "E13E");
		map.put("\uD83D\uDC62", "E31B");
		map.put("\uD83D\uDC55", "E006");
		map.put("\uD83D\uDC54", "E302");
 
		map.put("\uD83D\uDC57", "E319");
		map.put("\uD83D\uDC58", "E321");
		map.put("\uD83D\uDC59", "E322");
		map.put("\uD83C\uDF80", "E314");
		map.put("\uD83C\uDFA9", "E503");
		map.put("\uD83D\uDC51", "E10E");
 
		map.put("\uD83D\uDC52", "E318");
		map.put("\uD83C\uDF02", "E43C");
		map.put("\uD83D\uDCBC", "E11E");
		map.put("\uD83D\uDC5C", "E323");
		map.put("\uD83D\uDC84", "E31C");
		map.put("\uD83D\uDC8D", "E034");
 
		map.put("\uD83D\uDC8E", "E035");
		map.put("\u2615", "E045");
		map.put("\uD83C\uDF75", "E338");
		map.put("\uD83C\uDF7A", "E047");
		map.put("\uD83C\uDF7B", "E30C");
		map.put("\uD83C\uDF78", "E044");
 
		map.put("\uD83C\uDF76", "E30B");
		map.put("\uD83C\uDF74", "E043");
		map.put("\uD83C\uDF54", "E120");
		map.put("\uD83C\uDF5F", "E33B");
		map.put("\uD83C\uDF5D", "E33F");
		map.put("\uD83C\uDF5B", "E341");
 
		map.put("\uD83C\uDF71", "E34C");
		map.put("\uD83C\uDF63", "E344");
		map.put("\uD83C\uDF59", "E342");
		map.put("\uD83C\uDF58", "E33D");
		map.put("\uD83C\uDF5A", "E33E");
		map.put("\uD83C\uDF5C", "E340");
 
		map.put("\uD83C\uDF72", "E34D");
		map.put("\uD83C\uDF5E", "E339");
		map.put("\uD83C\uDF73", "E147");
		map.put("\uD83C\uDF62", "E343");
		map.put("\uD83C\uDF61", "E33C");
		map.put("\uD83C\uDF66", "E33A");
 
		map.put("\uD83C\uDF67", "E43F");
		map.put("\uD83C\uDF82", "E34B");
		map.put("\uD83C\uDF70", "E046");
		map.put("\uD83C\uDF4E", "E345");
		map.put("\uD83C\uDF4A", "E346");
		map.put("\uD83C\uDF49", "E348");
 
		map.put("\uD83C\uDF53", "E347");
		map.put("\uD83C\uDF46", "E34A");
		map.put("\uD83C\uDF45", "E349");
		map.put("\uD83C\uDFE0", "E036");
		map.put("\uD83C\uDFEB", "E157");
		map.put("\uD83C\uDFE2", "E038");
 
		map.put("\uD83C\uDFE3", "E153");
		map.put("\uD83C\uDFE5", "E155");
		map.put("\uD83C\uDFE6", "E14D");
		map.put("\uD83C\uDFEA", "E156");
		map.put("\uD83C\uDFE9", "E501");
		map.put("\uD83C\uDFE8", "E158");
 
		map.put("\uD83D\uDC92", "E43D");
		map.put("\u26EA", "E037");
		map.put("\uD83C\uDFEC", "E504");
		map.put("\uD83C\uDF07", "E44A");
		map.put("\uD83C\uDF06", "E146");
		map.put("\uD83C\uDFE7", "E154");
 
		map.put("\uD83C\uDFEF", "E505");
		map.put("\uD83C\uDFF0", "E506");
		map.put("\u26FA", "E122");
		map.put("\uD83C\uDFED", "E508");
		map.put("\uD83D\uDDFC", "E509");
		map.put("\uD83D\uDDFB", "E03B");
 
		map.put("\uD83C\uDF04", "E04D");
		map.put("\uD83C\uDF05", "E449");
		map.put("\uD83C\uDF03", "E44B");
		map.put("\uD83D\uDDFD", "E51D");
		map.put("\uD83C\uDF08", "E44C");
		map.put("\uD83C\uDFA1", "E124");
 
		map.put("\u26F2", "E121");
		map.put("\uD83C\uDFA2", "E433");
		map.put("\uD83D\uDEA2", "E202");
		map.put("\uD83D\uDEA4", "E135");
		map.put("\u26F5", "E01C");
		map.put("\u2708", "E01D");
 
		map.put("\uD83D\uDE80", "E10D");
		map.put("\uD83D\uDEB2", "E136");
		map.put("\uD83D\uDE99", "E42E");
		map.put("\uD83D\uDE97", "E01B");
		map.put("\uD83D\uDE95", "E15A");
		map.put("\uD83D\uDE8C", "E159");
 
		map.put("\uD83D\uDE93", "E432");
		map.put("\uD83D\uDE92", "E430");
		map.put("\uD83D\uDE91", "E431");
		map.put("\uD83D\uDE9A", "E42F");
		map.put("\uD83D\uDE83", "E01E");
		map.put("\uD83D\uDE89", "E039");
 
		map.put("\uD83D\uDE84", "E435");
		map.put("\uD83D\uDE85", "E01F");
		map.put("\uD83C\uDFAB", "E125");
		map.put("\u26FD", "E03A");
		map.put("\uD83D\uDEA5", "E14E");
		map.put("\u26A0", "E252");
 
		map.put("\uD83D\uDEA7", "E137");
		map.put("\uD83D\uDD30", "E209");
		map.put("\uD83C\uDFB0", "E133");
		map.put("\uD83D\uDE8F", "E150");
		map.put("\uD83D\uDC88", "E320");
		map.put("\u2668", "E123");
 
		map.put("\uD83C\uDFC1", "E132");
		map.put("\uD83C\uDF8C", "E143");
		// Keys from here to 535 are four chars long, two surrogate pairs each, so one match and
		// one span or asterisk cover both pairs together.
		map.put("\uD83C\uDDEF\uD83C\uDDF5", "E50B");
		map.put("\uD83C\uDDF0\uD83C\uDDF7", "E514");
		map.put("\uD83C\uDDE8\uD83C\uDDF3", "E513");
		map.put("\uD83C\uDDFA\uD83C\uDDF8", "E50C");
 
		map.put("\uD83C\uDDEB\uD83C\uDDF7", "E50D");
		map.put("\uD83C\uDDEA\uD83C\uDDF8", "E511");
		map.put("\uD83C\uDDEE\uD83C\uDDF9", "E50F");
		map.put("\uD83C\uDDF7\uD83C\uDDFA", "E512");
		map.put("\uD83C\uDDEC\uD83C\uDDE7", "E510");
		map.put("\uD83C\uDDE9\uD83C\uDDEA", "E50E");
 
		// Keycap keys are an ASCII digit or '#' followed by one more char. A bare digit therefore
		// never matches, and only the two-char sequence is replaced.
		map.put("1\u20E3", "E21C");
		map.put("2\u20E3", "E21D");
		map.put("3\u20E3", "E21E");
		map.put("4\u20E3", "E21F");
		map.put("5\u20E3", "E220");
		map.put("6\u20E3", "E221");
 
		map.put("7\u20E3", "E222");
		map.put("8\u20E3", "E223");
		map.put("9\u20E3", "E224");
		map.put("0\u20E3", "E225");
		map.put("#\u20E3", "E210");
		map.put("\u2B06", "E232");
 
		map.put("\u2B07", "E233");
		map.put("\u2B05", "E235");
		map.put("\u27A1", "E234");
		map.put("\u2197", "E236");
		map.put("\u2196", "E237");
		map.put("\u2198", "E238");
 
		map.put("\u2199", "E239");
		map.put("\u25C0", "E23B");
		map.put("\u25B6", "E23A");
		map.put("\u23EA", "E23D");
		map.put("\u23E9", "E23C");
		// Two-char keys that start with a different high surrogate are handled exactly like the
		// earlier pair keys; only the full pair is matched.
		map.put("\uD83C\uDD97", "E24D");
 
		map.put("\uD83C\uDD95", "E212");
		map.put("\uD83D\uDD1D", "E24C");
		map.put("\uD83C\uDD99", "E213");
		map.put("\uD83C\uDD92", "E214");
		map.put("\uD83C\uDFA6", "E507");
		map.put("\uD83C\uDE01", "E203");
 
		map.put("\uD83D\uDCF6", "E20B");
		map.put("\uD83C\uDE35", "E22A");
		map.put("\uD83C\uDE33", "E22B");
		map.put("\uD83C\uDE50", "E226");
		map.put("\uD83C\uDE39", "E227");
		map.put("\uD83C\uDE2F", "E22C");
 
		map.put("\uD83C\uDE3A", "E22D");
		map.put("\uD83C\uDE36", "E215");
		map.put("\uD83C\uDE1A", "E216");
		map.put("\uD83C\uDE37", "E217");
		map.put("\uD83C\uDE38", "E218");
		map.put("\uD83C\uDE02", "E228");
 
		map.put("\uD83D\uDEBB", "E151");
		map.put("\uD83D\uDEB9", "E138");
		map.put("\uD83D\uDEBA", "E139");
		map.put("\uD83D\uDEBC", "E13A");
		map.put("\uD83D\uDEAD", "E208");
		map.put("\uD83C\uDD7F", "E14F");
 
		map.put("\u267F", "E20A");
		map.put("\uD83D\uDE87", "E434");
		map.put("\uD83D\uDEBE", "E309");
		map.put("\u3299", "E315");
		map.put("\u3297", "E30D");
		map.put("\uD83D\uDD1E", "E207");
 
		map.put("\uD83C\uDD94", "E229");
		map.put("\u2733", "E206");
		map.put("\u2734", "E205");
		map.put("\uD83D\uDC9F", "E204");
		map.put("\uD83C\uDD9A", "E12E");
		map.put("\uD83D\uDCF3", "E250");
 
		map.put("\uD83D\uDCF4", "E251");
		map.put("\uD83D\uDCB9", "E14A");
		map.put("\uD83D\uDCB1", "E149");
		map.put("\u2648", "E23F");
		map.put("\u2649", "E240");
		map.put("\u264A", "E241");
 
		map.put("\u264B", "E242");
		map.put("\u264C", "E243");
		map.put("\u264D", "E244");
		map.put("\u264E", "E245");
		map.put("\u264F", "E246");
		map.put("\u2650", "E247");
 
		map.put("\u2651", "E248");
		map.put("\u2652", "E249");
		map.put("\u2653", "E24A");
		map.put("\u26CE", "E24B");
		map.put("\uD83D\uDD2F", "E23E");
		map.put("\uD83C\uDD70", "E532");
 
		map.put("\uD83C\uDD71", "E533");
		map.put("\uD83C\uDD8E", "E534");
		map.put("\uD83C\uDD7E", "E535");
		map.put("\uD83D\uDD32", "E21A");
		map.put("\uD83D\uDD34", "E219");
		map.put("\uD83D\uDD33", "E21B");
 
		// Each of these keys gets its own value, so adding a similar key means adding both a map
		// line and a drawable with the lowercased name.
		map.put("\uD83D\uDD5B", "E02F");
		map.put("\uD83D\uDD50", "E024");
		map.put("\uD83D\uDD51", "E025");
		map.put("\uD83D\uDD52", "E026");
		map.put("\uD83D\uDD53", "E027");
		map.put("\uD83D\uDD54", "E028");
 
		map.put("\uD83D\uDD55", "E029");
		map.put("\uD83D\uDD56", "E02A");
		map.put("\uD83D\uDD57", "E02B");
		map.put("\uD83D\uDD58", "E02C");
		map.put("\uD83D\uDD59", "E02D");
		map.put("\uD83D\uDD5A", "E02E");
 
		map.put("\u2B55", "E332");
		map.put("\u274C", "E333");
		// Keys below the usual symbol ranges are still single chars and are matched anywhere they
		// occur, including inside ordinary words.
		map.put("\u00A9", "E24E");
		map.put("\u00AE", "E24F");
		map.put("\u2122", "E537");
 
		// The caller feeds this map to buildPattern, so every key present at this point becomes
		// part of the compiled regex.
		return map;
	}

}
