/*
 * Wraps the callback-based WebRTC offer, answer and set-description calls in Promises, and
 * rewrites generated SDP so H264 payload types come first on the video media line. createSdpOffer
 * and createSdpAnswer pass each generated description through preferCodec. preferCodec finds the
 * m=video line, collects matching a=rtpmap payload numbers, reorders the line with
 * movePayloadTypesToFront and rejoins the lines with joinString. The create helpers resolve with a
 * plain SDP string, so a caller must wrap it in a SessionDescription before handing it to
 * setLocalDescription. The observer classes adapt SdpObserver callbacks to single-method lambdas.
 */
package com.calviren.modules.forwarding.util;

import com.calviren.tccore.promise.Promise;
import com.calviren.tccore.utils.LoggerEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class PeerConnectionUtil {
    private static final String TAG = PeerConnectionUtil.class.getSimpleName();

    /**
     * Encoding name matched against a=rtpmap lines; the regex match is case-sensitive.
     */
    private static final String PREFER_CODEC = "H264";

    /**
     * Builds a fresh constraint set on each call that mandatorily asks to receive both video and
     * audio. It is used for both offers and answers.
     */
    public static MediaConstraints mediaConstraints() {
        MediaConstraints mediaConstraints = new MediaConstraints();

        mediaConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        mediaConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));

        return mediaConstraints;
    }

    /**
     * Resolves with the offer SDP text after H264 is moved first on the video line. A creation
     * failure rejects with a Throwable carrying the WebRTC error message. The local description is
     * not set here.
     */
    public static Promise<String> createSdpOffer(PeerConnection connection) {
        return Promise.asyncHandle(handler -> {
            connection.createOffer(new SdpCreateObserver(
                    desc -> {
                        String sdp = preferCodec(desc.description, PREFER_CODEC, false);
                        handler.resolve(sdp);
                    },
                    error -> {
                        handler.reject(new Throwable(error));
                    }
            ), mediaConstraints());
        });
    }

    /**
     * Same flow as createSdpOffer but for an answer, which WebRTC only produces after a remote
     * offer has been set on the connection.
     */
    public static Promise<String> createSdpAnswer(PeerConnection connection) {
        return Promise.asyncHandle(handler -> {
            connection.createAnswer(new SdpCreateObserver(
                    desc -> {
                        String sdp = preferCodec(desc.description, PREFER_CODEC, false);
                        handler.resolve(sdp);
                    },
                    error -> {
                        handler.reject(new Throwable(error));
                    }
            ), mediaConstraints());
        });
    }

    /**
     * Resolves with null once WebRTC reports success, or rejects with the failure message wrapped
     * in a Throwable.
     */
    public static Promise<Void> setLocalDescription(PeerConnection connection, SessionDescription sdp) {
        return Promise.asyncHandle(handler -> {
            connection.setLocalDescription(new SdpSetObserver(
                    () -> {
                        handler.resolve(null);
                    },
                    error -> {
                        handler.reject(new Throwable(error));
                    }
            ), sdp);
        });
    }

    /**
     * Mirror of setLocalDescription, applied to the peer's SDP.
     */
    public static Promise<Void> setRemoteDescription(PeerConnection connection, SessionDescription sdp) {
        return Promise.asyncHandle(handler -> {
            connection.setRemoteDescription(new SdpSetObserver(
                    () -> {
                        handler.resolve(null);
                    },
                    error -> {
                        handler.reject(new Throwable(error));
                    }
            ), sdp);
        });
    }

    /**
     * Handles only audio or only video per call. Both callers here pass false, so just the first
     * m=video line is reordered. A missing m-line, a missing codec or a malformed m-line returns
     * the input unchanged.
     */
    private static String preferCodec(
            String sdpDescription, String codec, boolean isAudio) {
        // SDP lines end in CRLF. split drops the trailing empty string, and joinString later
        // restores that final terminator.
        final String[] lines = sdpDescription.split("\r\n");
        final int mLineIndex = PeerConnectionUtil.findMediaDescriptionLine(isAudio, lines);
        if (mLineIndex == -1) {
            LoggerEx.info(TAG, "No mediaDescription line, so can't prefer " + codec);
            return sdpDescription;
        }
        // A list with all the payload types with name |codec|, stored as strings.
        final List<String> codecPayloadTypes = new ArrayList<String>();
        // a=rtpmap:<payload type> <encoding name>/<clock rate>
        // [/<encoding parameters>]
        final String pattern = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        // For H264 this matches a line such as a=rtpmap:102 H264/90000 and captures 102. Lines
        // naming other codecs are skipped.
        final Pattern p = Pattern.compile(pattern);
        for (final String line : lines) {
            final Matcher m = p.matcher(line);
            if (m.matches()) {
                codecPayloadTypes.add(m.group(1));
            }
        }
        if (codecPayloadTypes.isEmpty()) {
            LoggerEx.warn(TAG, "No payload types with name " + codec);
            return sdpDescription;
        }

        // Example: m=video 9 UDP/TLS/RTP/SAVPF 96 97 102 with 102 captured becomes m=video 9
        // UDP/TLS/RTP/SAVPF 102 96 97.
        final String newMLine = PeerConnectionUtil.movePayloadTypesToFront(codecPayloadTypes, lines[mLineIndex]);
        if (newMLine == null) {
            return sdpDescription;
        }
        LoggerEx.info(TAG, "Change media description from: " + lines[mLineIndex] + " to " + newMLine);
        lines[mLineIndex] = newMLine;
        // Passing true restores the final CRLF that split removed.
        return PeerConnectionUtil.joinString(Arrays.asList(lines), "\r\n", true /* delimiterAtEnd */);
    }

    /**
     * Puts delimiter between items. An empty iterable yields an empty string even when
     * delimiterAtEnd is true.
     */
    private static String joinString(
            Iterable<? extends CharSequence> s, String delimiter, boolean delimiterAtEnd) {
        Iterator<? extends CharSequence> iter = s.iterator();
        if (!iter.hasNext()) {
            return "";
        }
        StringBuilder buffer = new StringBuilder(iter.next());
        while (iter.hasNext()) {
            buffer.append(delimiter).append(iter.next());
        }
        if (delimiterAtEnd) {
            buffer.append(delimiter);
        }
        return buffer.toString();
    }

    /**
     * Keeps the first three tokens (media, port, protocol) and places the preferred payload types
     * before the remaining ones, which keep their original order.
     */
    private static String movePayloadTypesToFront(List<String> preferredPayloadTypes, String mLine) {
        // The format of the media description line should be: m=<media> <port>
        // <proto> <fmt> ...
        final List<String> origLineParts = Arrays.asList(mLine.split(" "));
        // Three or fewer tokens means there is no payload type list, so null tells preferCodec to
        // leave the SDP as it is.
        if (origLineParts.size() <= 3) {
            LoggerEx.error(TAG, "Wrong SDP media description format: " + mLine);
            return null;
        }
        final List<String> header = origLineParts.subList(0, 3);
        final List<String> unpreferredPayloadTypes =
                new ArrayList<>(origLineParts.subList(3, origLineParts.size()));
        // Removes the preferred types from the remainder so none of them appears twice.
        unpreferredPayloadTypes.removeAll(preferredPayloadTypes);
        // Reconstruct the line with |preferredPayloadTypes| moved to the beginning
        // of the payload types.
        final List<String> newMLineParts = new ArrayList<>();
        newMLineParts.addAll(header);
        newMLineParts.addAll(preferredPayloadTypes);
        newMLineParts.addAll(unpreferredPayloadTypes);
        return joinString(newMLineParts, " ", false /* delimiterAtEnd */);
    }

    /**
     * Returns the index of the first line starting with "m=audio " or "m=video ", or -1 if there
     * is none. Later m-lines of the same kind are ignored.
     */
    private static int findMediaDescriptionLine(boolean isAudio, String[] sdpLines) {
        String mediaDescription = isAudio ? "m=audio " : "m=video ";
        for (int i = 0; i < sdpLines.length; ++i) {
            if (sdpLines[i].startsWith(mediaDescription)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adapts set-description outcomes to lambdas. A null callback turns that outcome into a no-op.
     */
    static class SdpSetObserver extends MySdpObserver {
        interface SdpSetSuccessCallback {
            void success();
        }

        interface SdpSetErrorCallback {
            void error(String err);
        }

        SdpSetSuccessCallback successCallback;
        SdpSetErrorCallback errorCallback;

        public SdpSetObserver(SdpSetSuccessCallback successCallback, SdpSetErrorCallback errorCallback) {
            this.successCallback = successCallback;
            this.errorCallback = errorCallback;
        }

        @Override
        public void onSetSuccess() {
            if (successCallback != null) {
                successCallback.success();
            }
        }

        @Override
        public void onSetFailure(String s) {
            if (errorCallback != null) {
                errorCallback.error(s);
            }
        }
    }

    /**
     * Create-side counterpart, which hands the generated SessionDescription to the success
     * callback.
     */
    static class SdpCreateObserver extends MySdpObserver {
        interface SdpCreateSuccessCallback {
            void success(SessionDescription description);
        }

        interface SdpCreateErrorCallback {
            void error(String err);
        }

        SdpCreateSuccessCallback successCallback;
        SdpCreateErrorCallback errorCallback;

        public SdpCreateObserver(SdpCreateSuccessCallback successCallback, SdpCreateErrorCallback errorCallback) {
            this.successCallback = successCallback;
            this.errorCallback = errorCallback;
        }

        @Override
        public void onCreateSuccess(SessionDescription description) {
            if (successCallback != null) {
                successCallback.success(description);
            }
        }

        @Override
        public void onCreateFailure(String s) {
            if (errorCallback != null) {
                errorCallback.error(s);
            }
        }
    }

    /**
     * Empty implementations of all four SdpObserver methods, so each subclass overrides only the
     * pair it uses.
     */
    static class MySdpObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {

        }

        @Override
        public void onSetSuccess() {

        }

        @Override
        public void onCreateFailure(String s) {

        }

        @Override
        public void onSetFailure(String s) {

        }
    }
}
