/*
 * Translates between SDP text and Jingle XML for WebRTC signalling. In the Jingle-to-SDP direction
 * it reads dom4j elements filtered by namespace and appends CRLF-terminated SDP lines to a
 * StringBuilder. In the SDP-to-Jingle direction it scans arrays of SDP lines and writes elements
 * through an XmlSerializer the caller has already started. Line parsers cut a fixed-length
 * attribute prefix with substring and split the rest on single spaces, so input must carry that
 * exact prefix; lookups search the media-section lines first and fall back to
 * WebRtcSdp.sdpSession.
 */
package com.lornevo.util;

import android.util.Log;

import com.lornevo.data.WebRtcSdp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.dom4j.Element;
import org.xmlpull.v1.XmlSerializer;

public class SdpUtil {
    private static final String TAG = "SdpUtil";

    /**
     * 通过命名空间获取新的Element集合
     */
    public static List<Element> getElements4NameSpace(List<Element> eles, String nameSpace) {
        // Input order is kept. nameSpace must not be null when the list has elements.
        List<Element> newEles = new ArrayList<>();
        for (Element e : eles) {
            if (nameSpace.equals(e.getNamespaceURI())) {
                newEles.add(e);
            }
        }
        return newEles;
    }

    /**
     * 通过命名空间获取对应的Element
     */
    public static Element getEle4NameSpace(List<Element> eles, String nameSpace) {
        Element newEle = null;
        Log.d(TAG, "getEle4NameSpace: nameSpace == "+nameSpace);
        // The loop never stops early, so when several elements match the last one wins; null when
        // none match.
        for (Element e : eles) {
            Log.d(TAG, "getEle4NameSpace: e.getNamespace() == "+e.getNamespace());
            if (nameSpace.equals(e.getNamespaceURI())) {
                newEle = e;
            }
        }
        return newEle;
    }

    /**
     * rtcp fb 处理
     */
    public static void prototype_RtcpFbFromJingle(Element description, String elem, StringBuilder sdp){
        // A trr-int element becomes one wildcard line with the payload written as *, its value
        // defaulting to 0. Example: value 100 appends a=rtcp-fb:* trr-int 100.
        Element e = SdpUtil.getEle4NameSpace(description.elements("rtcp-fb-trr-int"), "urn:xmpp:jingle:apps:rtp:rtcp-fb:0");
        String value;
        if(e != null){
            value = e.attributeValue("value");
            value = value != null ? value: "0";
            sdp.append( "a=rtcp-fb:" + "*" + " trr-int " + value + "\r\n");
        }

        // Each rtcp-fb element in the namespace adds one line for payload type elem. Example: elem
        // 100, type nack and subtype pli give a=rtcp-fb:100 nack pli; without a subtype the line
        // ends after the type.
        Iterator fbs = SdpUtil.getElements4NameSpace(description.elements("rtcp-fb"), "urn:xmpp:jingle:apps:rtp:rtcp-fb:0").iterator();

        while(fbs.hasNext()) {
            Element fb = (Element)fbs.next();
            sdp.append( "a=rtcp-fb:" + elem + " " + fb.attributeValue("type"));
            value = fb.attributeValue("subtype");
            if(value != null) {
                sdp.append( " " + value);
            }

            sdp.append( "\r\n");
        }
    }

    /**
     * rtpmap 二次处理
     */
    public static String[] parse_mline(String rtpmap) {
        // Null input gives null instead of an array.
        if(rtpmap == null){
            return null;
        }
        rtpmap = rtpmap.trim();
        String line = rtpmap.substring(2); //去掉前缀a=
        // Example: m=audio 9 UDP/TLS/RTP/SAVPF 111 103 gives audio, 9, UDP/TLS/RTP/SAVPF, 111,
        // 103.
        String[] infos = line.split(" ");
        return infos;
    }

    /**
     * 检索是否存在需要的信息
     */
    public static List<String> getLinesInLines(String[] lines , String prefix){
        // Every line starting with prefix, in order; when none match the result is an empty list,
        // never null.
        List<String> newLines = new ArrayList<>();
        for(String line : lines){
            if(line.startsWith(prefix)){
                newLines.add(line);
            }
        }
        return newLines;
    }

    /**
     * 检索是否存在需要的信息
     */
    public static String getLineInLines(String[] lines , String prefix){
        // Only the first match, or null when none match.
        for(String line : lines){
            if(line.startsWith(prefix)){
                return line;
            }
        }
        return null;
    }

    /**
     * 信息处理
     */
    public static List<String> getLineInSession(String[] mline, String prefix, String[] session) {
        // Media-level lines take priority, and session lines are used only when the media section
        // has none, so the two are never mixed.
        List<String> s1 = SdpUtil.getLinesInLines(mline, prefix);
        if (s1 == null || s1.size() == 0) {
            s1 = SdpUtil.getLinesInLines(session, prefix);
        }
        return s1;
    }

    /**
     * 获取到 Rtpmap信息
     */
    public static List<String> parse_rtpmap(String rtpmap) {
        List<String> rtpmapInfos = new ArrayList<>();
        // Skips the 9 characters of a=rtpmap:. Example: a=rtpmap:111 opus/48000/2 gives 111, opus,
        // 48000, 2, and a=rtpmap:0 PCMU/8000 gives 0, PCMU, 8000, 1 because the channel count
        // defaults to 1. Without a clock rate the list has three entries with the 1 at index 2, so
        // positions are fixed only when a rate is present.
        String line = rtpmap.substring(9);
        String[] infos = line.split(" ");
        rtpmapInfos.add(infos[0]);

        String[] cpInfos = infos[1].split("/");
        if (cpInfos != null) {
            rtpmapInfos.add(cpInfos[0]); // name,codec
            if (cpInfos.length >= 2) // clock rate
                rtpmapInfos.add(cpInfos[1]);
            // if there is a channels attribute, set it
            rtpmapInfos.add(cpInfos.length >= 3 ? cpInfos[2] : "1");
        }
        return rtpmapInfos;
    }

    public static List<String> parse_fmtp(String s) {
        List<String> fmtpInfos = new ArrayList<>();
        // Skips the 7 characters of a=fmtp:. The payload type comes first, then each ;-separated
        // parameter of the second space-separated token. Example: a=fmtp:111
        // minptime=10;useinbandfec=1 gives 111, minptime=10, useinbandfec=1; tokens after a
        // further space are not read.
        String line = s.substring(7);
        String[] infos = line.split(" ");
        if (infos != null) {
            fmtpInfos.add(infos[0]);
            if (infos.length > 1) {
                String[] cpInfos = infos[1].split(";");
                if (cpInfos != null) {
                    for (String item : cpInfos) {
                        fmtpInfos.add(item);
                    }
                }
            }
        }
        return fmtpInfos;
    }

    /**
     * 简单分割
     */
    public static String[] parse_rtcpfb(String s) {
        // Skips the 10 characters of a=rtcp-fb:; a=rtcp-fb:100 nack pli gives 100, nack, pli.
        String line = s.substring(10);
        String[] infos = line.split(" ");

        return infos;
    }

    /**
     * 简单分割
     */
    public static String[] parse_extmap(String s) {
        // Skips the 9 characters of a=extmap: and splits the rest on spaces.
        String line = s.substring(9);
        return line.split(" ");

    }

    /**
     * 获取到 ICEparams
     */
    public static List<String> iceparams(String[] lines, String[] session) {
        List<String> iceparam = new ArrayList<>();

        // Each value may come from the media section or, failing that, from the session, and only
        // the first line of each is used. The result holds ufrag then pwd, or is empty unless both
        // are found, so callers check its size before reading index 1.
        List<String> ufragLines = SdpUtil.getLineInSession(lines, "a=ice-ufrag:", session);
        List<String> pwdLines = SdpUtil.getLineInSession(lines, "a=ice-pwd:", session);
        String ufragLine = ufragLines.isEmpty() ? null : ufragLines.get(0);
        String pwdLine = pwdLines.isEmpty() ? null : pwdLines.get(0);
        if (ufragLine != null && pwdLine != null) {
            String iceUfrag = parse_iceufrag(ufragLine);
            String icePwd = parse_icepwd(pwdLine);
            iceparam.add(iceUfrag);
            iceparam.add(icePwd);
        }
        return iceparam;
    }

    public static String parse_iceufrag(String s) {
        // Drops the 12-character a=ice-ufrag: prefix.
        return s.substring(12);
    }

    public static String parse_icepwd(String s) {
        // Drops the 10-character a=ice-pwd: prefix.
        return s.substring(10);
    }

    /**
     * 抽取最基本的 SCTP 信息
     */
    public static String[] parse_sctpmap(String line) {
        // Skips the 10 characters of a=sctpmap:; the tokens are number, protocol and an optional
        // stream count.
        String s1 = line.substring(10);
        return s1.split(" ");
    }

    /**
     * 抽取加密信息
     */
    public static String[] parse_fingerprint(String line) {
        // Skips the 14 characters of a=fingerprint:; index 0 is the hash name and index 1 the
        // fingerprint value.
        String s1 = line.substring(14);
        return s1.split(" ");
    }

    /**
     * RTCP 信息处理
     */
    public static void ftcpFbToJingle_withBuffer(XmlSerializer sdp, String[] lines, String mline) throws IOException{
        // Collects rtcp-fb lines whose text after the prefix begins with mline.
        List<String> fbsLine = SdpUtil.getLinesInLines(lines, "a=rtcp-fb:" + mline);
        for(String line : fbsLine){
            String[] items = parse_rtcpfb(line);
            if(items == null || items.length < 2){
                continue;
            }
            // A trr-int line becomes rtcp-fb-trr-int only when it carries a value; without one
            // nothing is written. Other types become rtcp-fb with a type and an optional subtype,
            // so a=rtcp-fb:100 nack pli writes type nack and subtype pli.
            if (items[1].equals("trr-int")) {
                if (items.length > 2) {
                    sdp.startTag(null, "rtcp-fb-trr-int");
                    sdp.attribute(null, "xmlns", "urn:xmpp:jingle:apps:rtp:rtcp-fb:0");
                    sdp.attribute(null, "value", items[2]);
                    sdp.endTag(null, "rtcp-fb-trr-int");
                }
            } else {
                sdp.startTag(null,"rtcp-fb");
                sdp.attribute(null,"xmlns", "urn:xmpp:jingle:apps:rtp:rtcp-fb:0");
                sdp.attribute(null,"type", items[1]);
                if (items.length > 2) {
                    sdp.attribute(null,"subtype", items[2]);
                }
                sdp.endTag(null, "rtcp-fb");
            }
        }
    }

    public static void candidateToJingle_withBuffer(XmlSerializer sdp, String line) throws IOException {
        // Each call draws a new random id, so converting the same candidate twice gives two
        // different ids.
        String uuid = UUID.randomUUID().toString();

        // Input is expected without its a= prefix, which transportToJingle_withBuffer strips, and
        // the prefix is added back so that the 12-character skip below lands just after
        // a=candidate:. A line containing CRLF anywhere has its last two characters cut.
        if (line.contains("candidate")) {
            line = "a=" + line;
            if(line.contains("\r\n")){
                line = line.substring(0,line.length() -2);
            }
        } else {
            Log.d(TAG, "candidateToJingle_withBuffer: parseCandidate called with a line that is not a candidate line");
            return;
        }

        String[] candidate = line.split(" ");
        // Token 6 must be the literal typ, or nothing is written. Token layout: foundation,
        // component, protocol, priority, address, port, typ, candidate type, then key/value pairs.
        if(!"typ".equals(candidate[6]))
            return;
        sdp.startTag(null,"candidate");
        sdp.attribute(null,"foundation", candidate[0].substring(12)); // skip "a=candidate:" 12字节
        sdp.attribute(null,"component", candidate[1]);
        sdp.attribute(null,"protocol", candidate[2].toLowerCase());
        sdp.attribute(null,"priority", candidate[3]);
        sdp.attribute(null,"ip", candidate[4]);
        sdp.attribute(null,"port", candidate[5]);
        sdp.attribute(null,"type", candidate[7]);
        String generation = "0";

        // Extension tokens are read in pairs from index 8. raddr, rport and tcptype are written as
        // they are found, while generation is held back so it is written once, defaulting to 0;
        // unknown keys are skipped.
        for (int i = 8; i < candidate.length; i+=2) {
            if ("raddr".equals(candidate[i])) {
                sdp.attribute(null,"rel-addr", candidate[i + 1]);
            } else if ("rport".equals(candidate[i])) {
                sdp.attribute(null,"rel-port", candidate[i + 1]);
            } else if ("generation".equals(candidate[i])) {
                generation = candidate[i + 1];
            } else if ("tcptype".equals(candidate[i])) {
                sdp.attribute(null,"tcptype", candidate[i + 1]);
            }
        }

        sdp.attribute(null,"generation", generation);
        // network is always written as 1.
        sdp.attribute(null,"network", "1");
        sdp.attribute(null,"id", uuid);
        sdp.endTag(null, "candidate");

    }

    /**
     * webRTC 方式传输
     */
    public static  void transportToJingle_withBuffer(XmlSerializer sdp, String[] lines, WebRtcSdp desc) throws IOException {
        // An empty result leaves ufrag and pwd as empty strings, and both attributes are still
        // written.
        List<String> iceParams = SdpUtil.iceparams(lines, desc.sdpSession);
        String ufrag = "";
        String pwd ="";
        if (iceParams != null && iceParams.size() > 0) {
            ufrag = iceParams.get(0);
            pwd = iceParams.get(1);
        }

        sdp.startTag(null, "transport");
        sdp.attribute(null,"xmlns", "urn:xmpp:jingle:transports:ice-udp:1");
        sdp.attribute(null,"ufrag", ufrag);
        sdp.attribute(null,"pwd", pwd);

        // add sctpmap element
        String sctpmapLine = SdpUtil.getLineInLines(lines, "a=sctpmap:");
        // Only the first sctpmap line of the media section is used; the session is not consulted.
        if (sctpmapLine != null) {
            String[] sctpmap = SdpUtil.parse_sctpmap(sctpmapLine);

            sdp.startTag(null,"sctpmap");
            sdp.attribute(null,"xmlns","urn:xmpp:jingle:transports:dtls-sctp:1");
            sdp.attribute(null,"number", sctpmap[0]);
            sdp.attribute(null,"protocol", sctpmap[1]);
            if (sctpmap.length > 2) {
                sdp.attribute(null,"streams", sctpmap[2]);
            }
            sdp.endTag(null, "sctpmap");
        }

        // add fingerprint element
        fingerprintsToJingle_withBuffer(sdp, lines, desc, false);


        // add candidate elements
        List<String> candidateLines = SdpUtil.getLineInSession(lines, "a=candidate:", desc.sdpSession);

        // Each candidate line loses its a= here because candidateToJingle_withBuffer adds it back.
        // Candidates without typ at token 6 are dropped there.
        if (iceParams != null) {
            for (String candidate : candidateLines) {
                candidateToJingle_withBuffer(sdp, candidate.substring(2));
            }
        }

        // Children appear in the order sctpmap, fingerprints, candidates before the transport
        // element closes.
        sdp.endTag(null,"transport");
    }


    public static void fingerprintsToJingle_withBuffer(XmlSerializer sdp, String[] lines, WebRtcSdp desc, boolean checkSetup) throws IOException {
        // Writes one fingerprint element per line, taken from the media lines or else from the
        // session lines.
        List<String> fingerprintLines = SdpUtil.getLineInSession(lines, "a=fingerprint:", desc.sdpSession);
        for (String line : fingerprintLines) {
            String[] fingerprint = SdpUtil.parse_fingerprint(line);
            sdp.startTag(null, "fingerprint");
            sdp.attribute(null, "xmlns", "urn:xmpp:jingle:apps:dtls:0");
            sdp.attribute(null, "hash", fingerprint[0]);
            // checkSetup true writes required=true instead of a setup role. When false, the role
            // is copied from the first media-level a=setup line, so a=setup:actpass gives actpass,
            // and no attribute is written if that line is absent.
            if (checkSetup) {
                sdp.attribute(null, "required", "true");
            } else {
                String setupLine = SdpUtil.getLineInLines(lines, "a=setup:");
                if (setupLine != null)
                    sdp.attribute(null, "setup", setupLine.substring("a=setup:".length()));
            }

            // An XmlSerializer takes attributes only before text, so the fingerprint value is
            // written last.
            sdp.text(fingerprint[1]);
            sdp.endTag(null, "fingerprint");
        }
    }

    /**
     * 将数组与列表合并
     *
     * @param set1    数组 1
     * @param set2    列表 2
     * @return 合并后的数组
     */
    public static String[] mergeSetData(String[] set1, List<String> set2) {
        // Returns a new array holding set1's entries followed by set2's, in order.
        List<String> all = new ArrayList<String>();
        all.addAll(Arrays.asList(set1));
        all.addAll(set2);

        return all.toArray(new String[all.size()]);
    }

    /**
     * 移除对应数组位置的值到新的数组
     */
    public static String[] removePiontValueInArray(String[] set, int position) {
        // Copies every entry except index position, and a position outside the array copies them
        // all. Example: a, b, c with position 1 gives a, c.
        List<String> all = new ArrayList<String>();
        for (int i = 0; i < set.length; i++) {
            if (i != position) {
                all.add(set[i]);
            }
        }

        return all.toArray(new String[all.size()]);
    }
}
