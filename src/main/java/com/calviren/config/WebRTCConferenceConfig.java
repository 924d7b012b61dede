package com.calviren.config;

/**
 * Hooks through which the app that hosts the conference module sends a callee's reject, answers
 * and finishes a call on its server. They stay null until the app sets them.
 */
public class WebRTCConferenceConfig {

    public static ConferenceReject mConferenceReject;

    public static ConferenceActionCallFinish sConferenceActionCallFinish;

    /**
     * Fetches the enter code and host of a conference that the callee answers on the call screen.
     */
    public static ConferenceAnswer sConferenceAnswer;

    public interface ConferenceReject {
        void sendReject(String conferenceId, String callerId);
    }

    public interface ConferenceActionCallFinish {
        /**
         * @param synNeedCancel true when the server must be told that this side cancelled
         */
        void actionCallFinish(boolean synNeedCancel);
    }

    public interface ConferenceAnswer {
        void answer(String conferenceId, AnswerCallback callback);
    }

    public interface AnswerCallback {
        void onEnter(String enterCode, String host);

        void onError(String message);
    }
}
