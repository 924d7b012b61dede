/*
 * Captures microphone audio and plays received audio for a conference session, passing both
 * through ConferenceMediator. StartEx gets the AudioManager and starts a record thread. That
 * thread picks a supported input rate, attaches platform effects and pushes fixed-size chunks to
 * SendAudio. After a 600 ms pause StartEx starts a playback thread, which pulls data with
 * GetAudioData into an AudioTrack. The threads share audioRecord and the bIsRecording/bIsPlaying
 * flags, which Stop clears before joining each thread. Broadcast receivers switch the AudioManager
 * between communication mode with Bluetooth SCO and normal speakerphone mode, and tuning values
 * move between GrobalParams and the mediator's AudioProfile.
 */
package com.oblerex.conference7.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.oblerex.conference7.MainActivity;
import com.oblerex.conference7.data.GrobalParams;
import com.oblerex.conference7.service.ConferenceMediator;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class AudioCommon {

    /**
     * Starts at 16000; the record thread overwrites it with the first rate that getMinBufferSize
     * accepts, and it stays 16000 if none is accepted.
     */
    int infrequency = 16000;
    /**
     * Overwritten with 32000 by the track thread only when the device reports a positive minimum
     * buffer for that rate.
     */
    int outfrequency = 16000;
    int inChannelConfiguration = AudioFormat.CHANNEL_IN_MONO;
    int outChannelConfiguration = AudioFormat.CHANNEL_OUT_MONO;
    int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Playback buffer allocated by the track thread with a capacity of one chunk; its array is
     * filled by GetAudioData and written to the AudioTrack.
     */
    private ByteBuffer byteBuffer;

    /**
     * Loop condition of the record thread; StartEx sets it before starting the thread and Stop
     * clears it before joining.
     */
    private boolean bIsRecording = false;

    /**
     * Loop condition of the track thread; it is also cleared by the thread itself when a write
     * returns ERROR_INVALID_OPERATION.
     */
    private boolean bIsPlaying = false;

    private RecordAudioThread pRecordThread = null;

    private TrackAudioThread pTrackThread = null;

    private ConferenceMediator m_service = null;

    /**
     * Created and released by the record thread; the track thread reads its session id when it is
     * non-null at track creation time.
     */
    private AudioRecord audioRecord = null;

    private BluetoothHeadset mBluetoothHeadset = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothProfile.ServiceListener mProfileListener = null;
    private Context mMainContext = null;

    /**
     * Loaded from GrobalParams.use_aec right before recording starts and passed to the mediator's
     * EnableAEC.
     */
    private boolean mbAEC = true;

    /**
     * Created empty by StartEx when null, and replaced by the mediator's profile in
     * SaveAudioParam.
     */
    private ConferenceMediator.AudioProfile ap = null;

    private AudioManager audioManager = null;

    private boolean mIsHeadsetPlugged = false;
    /**
     * Set by SetAudioInCallMode, the receivers and Stop; reported by GetAudioInCallMode only while
     * an AudioManager is held.
     */
    private boolean mIsInCallMode = false;
    /**
     * True only after a receiver has started SCO itself, so a later disconnect undoes routing only
     * when this object set it up.
     */
    private boolean mBlueStarted = false;

    /**
     * Returns false in every case; it does not query the SDK level.
     */
    public static boolean runningOnLollipopOrHigher() {
        return false;
    }

    /**
     * Only stores the mediator; no audio, threads or receivers start until StartEx.
     */
    public AudioCommon(ConferenceMediator svc) {
        m_service = svc;
    }

    /**
     * Copies the current profile into the GrobalParams singleton, then asks MainActivity to
     * persist it when an instance exists; with no profile it changes nothing.
     */
    private synchronized void OnSaveAudioParam() {
        if (ap == null)
            return;
        GrobalParams grobalParams = GrobalParams.GetInstance();
        grobalParams.fAGCGain = ap.agc_gain;
        grobalParams.fDefAGCGain = ap.agc_default;
        grobalParams.fAECRatio = ap.aec_ratio;
        grobalParams.nDelay = ap.delay;
        if (MainActivity.GetInstance() != null)
            MainActivity.GetInstance().SaveAudioParam();
    }

    /**
     * Reverse of OnSaveAudioParam; it requires ap to be non-null, which StartEx ensures before the
     * record thread starts.
     */
    private synchronized void OnGetAudioParam() {
        GrobalParams grobalParams = GrobalParams.GetInstance();
        ap.agc_gain = grobalParams.fAGCGain;
        ap.agc_default = grobalParams.fDefAGCGain;
        ap.aec_ratio = grobalParams.fAECRatio;
        ap.delay = grobalParams.nDelay;
    }

    private synchronized void OnGetAECParam() {
        GrobalParams grobalParams = GrobalParams.GetInstance();
        mbAEC = grobalParams.use_aec;
    }

    /**
     * Opens the microphone, attaches effects, configures the mediator and loops reading chunks
     * into SendAudio until bIsRecording is cleared or a read fails.
     */
    private class RecordAudioThread extends Thread {
        private boolean mRunning = false;

        /**
         * mRunning is raised before the thread actually starts, so a finish() issued right after
         * start() still joins instead of returning at once.
         */
        @Override
        public synchronized void start() {
            mRunning = true;
            super.start();
        }

        public void run() {
            try {
                android.os.Process
                        .setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                int nMinBufferSize = 0;
                // Rates are tried in this order and the first with a positive minimum buffer wins,
                // so 32000 is preferred; the chosen rate is reported to the mediator.
                int frequency[] = new int[]{32000, 16000, 8000, 22050, 44100, 48000};
                for (int i = 0; i < frequency.length; ++i) {
                    int freq = frequency[i];
                    // Gets the minimum buffer size
                    // Sample rate may not be supported currently
                    nMinBufferSize = AudioRecord.getMinBufferSize(freq,
                            inChannelConfiguration, audioEncoding);
                    if (nMinBufferSize > 0) {
                        infrequency = freq;
                        m_service.SetInputSampleRate(infrequency);
                        break;
                    }
                }
                // When every rate fails, recording still proceeds with the previous infrequency
                // and the chunk size as the buffer size.
                if (nMinBufferSize <= 0) {
                    Log.e("AudioRecord", "getMinBufferSize Failed");
                }

                // Chunk size in bytes: at 32000 Hz this gives 32000 * 40 / 1000 = 1280 bytes,
                // which is 640 16-bit mono samples, or 20 ms.
                int nBufferSize = infrequency * 40 / 1000;

                // The recorder's internal buffer is never smaller than one chunk.
                if (nMinBufferSize < nBufferSize) {
                    nMinBufferSize = nBufferSize;
                }

                // Releases a recorder left from an earlier run before a new one replaces the
                // reference.
                if (audioRecord != null) {
                    if (audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
                        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                            audioRecord.stop();
                        }
                        audioRecord.release();
                    }
                }

                // Init audioRecord
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    audioRecord = new AudioRecord(AudioSource.MIC, infrequency,
                            inChannelConfiguration, audioEncoding,
                            nMinBufferSize);
                } else {
                    audioRecord = new AudioRecord(
                            AudioSource.VOICE_COMMUNICATION, infrequency,
                            inChannelConfiguration, audioEncoding,
                            nMinBufferSize);
                }

                // A recorder that failed to initialize is released and the thread ends without
                // sending any audio; the outer finally still clears mRunning.
                if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                    if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                        audioRecord.stop();
                    }
                    audioRecord.release();
                    audioRecord = null;
                    return;
                }

                // Each effect is bound to the recorder's audio session, so it applies only to this
                // capture.
                AcousticEchoCanceler aec = null;
                AutomaticGainControl agc = null;
                NoiseSuppressor ns = null;

                if (audioRecord != null) {
                    if (AcousticEchoCanceler.isAvailable()) {
                        aec = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
                        if (aec != null) {
                            // Enables the echo canceler when the platform created it disabled.
                            if (aec.getEnabled()) {
                                Log.e("androidaudio", "aec getEnabled ok");
                            } else {
                                Log.e("androidaudio", "aec getEnabled error");
                                aec.setEnabled(true);
                                aec.getEnabled();
                            }
                        }
                    }

                    // The platform gain control is switched off, while EnableAGC(true) is sent to
                    // the mediator below.
                    if (AutomaticGainControl.isAvailable()) {
                        agc = AutomaticGainControl.create(audioRecord.getAudioSessionId());
                        if (agc != null) {
                            if (agc.getEnabled()) {
                                agc.setEnabled(false);
                            }
                        }
                    }

                    if (NoiseSuppressor.isAvailable()) {
                        ns = NoiseSuppressor.create(audioRecord.getAudioSessionId());
                        if (ns != null) {
                            if (!ns.getEnabled()) {
                                ns.setEnabled(true);
                            }
                        }
                    }
                }

                // Buffer
                byte[] buffer = new byte[nMinBufferSize];
                Arrays.fill(buffer, (byte) 0);

                // Tuning values are pushed to the mediator before startRecording, so the first
                // chunk is processed with them.
                if (audioRecord != null) {
                    OnGetAudioParam();
                    m_service.SetAudioConfParam(ap.agc_gain,
                            ap.agc_default, ap.delay, ap.aec_ratio);
                    m_service.EnableAGC(true);

                    OnGetAECParam();
                    m_service.EnableAEC(mbAEC);

                    // StartEx sets this flag; Stop clears it to end the loop below.
                    try {
                        audioRecord.startRecording();
                        int len = -1;
                        // Recording and new AudioStream
                        while (bIsRecording) {
                            // Reads audio data from the AudioRecord
                            len = audioRecord.read(buffer, 0, nBufferSize);

                            if (len < 0) {
                                break;
                            }

                            if (len <= nBufferSize) {
                                // send Audio
                                m_service.SendAudio(buffer, len);
                            }
                        }
                    } finally {
                        if (ns != null) {
                            ns.setEnabled(false);
                            ns.release();
                        }

                        if (aec != null) {
                            aec.setEnabled(false);
                            aec.release();
                        }

                        if (agc != null) {
                            agc.setEnabled(false);
                            agc.release();
                        }

                        if (audioRecord != null) {
                            audioRecord.stop();
                            audioRecord.release();
                        }
                        audioRecord = null;
                    }
                }
            } catch (Throwable t) {
                Log.e("AudioRecordThread", "Recording Failed");
            } finally {
                mRunning = false;
            }
        }

        /**
         * Joins the thread if it is running and returns true once it has ended; an interrupted
         * join can leave it returning false.
         */
        public boolean finish() {
            if (mRunning) {
                try {
                    join();
                } catch (InterruptedException e) {
                    Log.e("AudioRecordThread", "thread possibly still running");
                }
            }

            // only true if not runnning
            return !mRunning;
        }
    }

    /**
     * Plays mediator audio through a streaming AudioTrack in chunk-sized writes until bIsPlaying
     * is cleared or a write reports an invalid operation.
     */
    private class TrackAudioThread extends Thread {
        private boolean mRunning = false;

        @Override
        public synchronized void start() {
            mRunning = true;
            super.start();
        }

        public void run() {
            try {
                android.os.Process
                        .setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

                int nOutBufferSize = 0;

                // Only 32000 Hz is tried for output; if the device rejects it, the thread returns
                // without playing anything.
                nOutBufferSize = AudioTrack.getMinBufferSize(
                        32000, outChannelConfiguration,
                        audioEncoding);
                if (nOutBufferSize > 0) {
                    outfrequency = 32000;
                    m_service.SetOutputSampleRate(outfrequency);
                }

                if (nOutBufferSize <= 0) {
                    Log.e("AudioTrackThread", "getMinBufferSize Failed");
                    return;
                }

                // At 32000 Hz this is 1280 bytes per write; it is also the capacity of byteBuffer
                // and the length passed to GetAudioData.
                int nBufferSize = outfrequency * 40 / 1000;

                if (nOutBufferSize < nBufferSize) {
                    nOutBufferSize = nBufferSize;
                }

                byteBuffer = ByteBuffer.allocateDirect(nBufferSize);

                int len = byteBuffer.capacity();

                AudioTrack audioTrack = null;

                try {
                    // The 600 ms pause in StartEx gives the record thread time to create
                    // audioRecord, so the track can reuse its session id; otherwise the track gets
                    // its own session.
                    if (audioRecord != null)
                        audioTrack = new AudioTrack(
                                AudioManager.STREAM_MUSIC, outfrequency,
                                outChannelConfiguration, audioEncoding,
                                nOutBufferSize, AudioTrack.MODE_STREAM, audioRecord.getAudioSessionId());
                    else
                        audioTrack = new AudioTrack(
                                AudioManager.STREAM_MUSIC, outfrequency,
                                outChannelConfiguration, audioEncoding,
                                nOutBufferSize, AudioTrack.MODE_STREAM);

                    if (audioManager != null) {
                        // Sets the music stream to volume index 11 with no flags each time
                        // playback starts.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 11, 0);
                    }

                    audioTrack.flush();
                    audioTrack.play();

                    int ret = 0;
                    while (bIsPlaying) {
                        // Writes only when the mediator reports data; with no data the loop
                        // immediately polls again.
                        if (m_service.GetAudioData(byteBuffer.array(), len) > 0) {
                            ret = audioTrack.write(
                                    byteBuffer.array(), 0, len);
                            // Short writes are ignored; only ERROR_INVALID_OPERATION stops
                            // playback.
                            if (ret != len
                                    && ret == AudioTrack.ERROR_INVALID_OPERATION)
                                bIsPlaying = false;

                            byteBuffer.rewind();
                        }
                    }

                    // On a normal exit the track is stopped, drained of queued data and released.
                    audioTrack.stop();
                    audioTrack.flush();
                    audioTrack.release();
                } catch (Throwable t) {
                    Log.e("AudioTrackThread", "Playback Failed");
                    if (audioTrack != null) {
                        audioTrack.release();
                    }
                }
            } finally {
                mRunning = false;
            }
        }

        public boolean finish() {
            if (mRunning) {

                try {
                    join();
                } catch (InterruptedException e) {
                    Log.e("TrackAudioThread", "thread possibly still running");
                }
            }

            // only true if not runnning
            return !mRunning;
        }
    }

    /**
     * Uses the system default adapter; within this class it is called only after hasBluetooth
     * returns true.
     */
    public boolean isBluetoothON() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * Returns false before StartEx and after Stop, because Stop drops the AudioManager.
     */
    public boolean hasBluetooth() {
        if (audioManager == null)
            return false;
        return audioManager.isBluetoothScoAvailableOffCall();
    }

    /**
     * Returns false without an AudioManager; otherwise it returns mIsHeadsetPlugged.
     */
    public boolean isEarPhoneON() {
        if (audioManager == null)
            return false;

        return mIsHeadsetPlugged;
    }

    /**
     * Records the in-call state that the receivers set when they start or stop SCO.
     */
    private void ChangeAcvitityAudioInCallMode(boolean inCall) {
        mIsInCallMode = inCall;
        MainActivity.GetInstance();
    }

    public boolean GetAudioInCallMode() {
        if (audioManager == null)
            return false;

        return mIsInCallMode;
    }

    /**
     * Handles SCO audio state updates. On connect it routes audio to SCO in communication mode. On
     * disconnect it restores speakerphone only if it had started SCO, then unregisters itself, so
     * each registration handles one disconnect; other states are ignored.
     */
    private class AudioStateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            int state = intent.getIntExtra(
                    AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
            try {
                if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state) {
                    if (audioManager != null) {
                        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        audioManager.setSpeakerphoneOn(false);
                        audioManager.setBluetoothScoOn(true);
                        audioManager.startBluetoothSco();
                        ChangeAcvitityAudioInCallMode(true);
                        mBlueStarted = true;
                    }
                } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {

                    if (audioManager != null) {
                        if (mBlueStarted) {
                            audioManager
                                    .setMode(AudioManager.MODE_NORMAL);

                            audioManager.setSpeakerphoneOn(true);
                            audioManager.setBluetoothScoOn(false);
                            audioManager.stopBluetoothSco();
                            ChangeAcvitityAudioInCallMode(false);
                            mBlueStarted = false;
                        }
                    }

                    if (mAudioStateBroadcastReceiver != null) {
                        if (mMainContext != null)
                            mMainContext.unregisterReceiver(mAudioStateBroadcastReceiver);

                        mAudioStateBroadcastReceiver = null;
                    }
                }
            } catch (NullPointerException e) {

            }
        }

    }

    /**
     * Non-null exactly while this object considers the receiver registered; StartEx registers it
     * once and it is cleared on disconnect or Stop.
     */
    private AudioStateBroadcastReceiver mAudioStateBroadcastReceiver = null;
    /**
     * Created and registered when the headset profile proxy connects; cleared on proxy disconnect
     * or Stop.
     */
    private BlueToothBroadcastReceiver mBlueToothReceiver = null;

    /**
     * Reacts only to adapter connection-state changes and applies the same routing as the SCO
     * receiver. A missing state extra counts as disconnected.
     */
    private class BlueToothBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)
                    && action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_CONNECTION_STATE,
                        BluetoothAdapter.STATE_DISCONNECTED);
                try {
                    if (state == BluetoothAdapter.STATE_CONNECTED) {
                        if (audioManager != null) {
                            audioManager
                                    .setMode(AudioManager.MODE_IN_COMMUNICATION);
                            audioManager.setSpeakerphoneOn(false);
                            audioManager.setBluetoothScoOn(true);
                            audioManager.startBluetoothSco();
                            ChangeAcvitityAudioInCallMode(true);
                            mBlueStarted = true;
                        }
                    } else if (state == BluetoothAdapter.STATE_DISCONNECTED) {
                        if (audioManager != null) {
                            if (mBlueStarted) {
                                audioManager.setMode(AudioManager.MODE_NORMAL);
                                audioManager.setSpeakerphoneOn(true);
                                audioManager.setBluetoothScoOn(false);
                                audioManager.stopBluetoothSco();
                                ChangeAcvitityAudioInCallMode(false);
                                mBlueStarted = false;
                            }
                        }
                    }

                } catch (NullPointerException e) {
                }
            }
        }
    }

    /**
     * Enabling always selects communication mode with the speaker off, and restarts SCO when
     * Bluetooth is available, on and SCO is already on. Disabling leaves the mode alone if it is
     * already normal; otherwise it keeps SCO routing when SCO is on and returns to normal
     * speakerphone in the other cases. Without an AudioManager it does nothing.
     */
    public void SetAudioInCallMode(boolean enable) {
        if (audioManager != null) {
            if (enable) {
                mIsInCallMode = true;
                if (hasBluetooth() && isBluetoothON()) {

                    try {
                        if (audioManager != null) {
                            if (audioManager.isBluetoothScoOn()) {
                                audioManager
                                        .setMode(AudioManager.MODE_IN_COMMUNICATION);
                                audioManager.setSpeakerphoneOn(false);
                                audioManager.setBluetoothScoOn(true);
                                audioManager.startBluetoothSco();
                            } else {
                                audioManager
                                        .setMode(AudioManager.MODE_IN_COMMUNICATION);
                                audioManager.setSpeakerphoneOn(false);
                            }
                        }

                    } catch (NullPointerException e) {

                    }
                } else {
                    audioManager
                            .setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setSpeakerphoneOn(false);

                }

            } else {
                mIsInCallMode = false;
                if (audioManager != null) {
                    // An already normal mode means there is nothing to undo, so the Bluetooth
                    // checks below are skipped.
                    if (audioManager.getMode() == AudioManager.MODE_NORMAL) {
                        return;
                    }
                }

                if (hasBluetooth() && isBluetoothON()) {
                    try {
                        if (audioManager != null) {
                            if (audioManager.isBluetoothScoOn()) {
                                audioManager
                                        .setMode(AudioManager.MODE_IN_COMMUNICATION);
                                audioManager.setSpeakerphoneOn(false);
                                audioManager.setBluetoothScoOn(true);
                                audioManager.startBluetoothSco();
                            } else {
                                audioManager.setMode(AudioManager.MODE_NORMAL);
                                audioManager.setSpeakerphoneOn(true);
                            }
                        }
                    } catch (NullPointerException e) {

                    }
                } else {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(true);
                }
            }
        }
    }

    /**
     * Starts capture and playback and registers Bluetooth listeners. A second call while threads
     * exist only updates the context and AudioManager. The call blocks its caller for 600 ms
     * before starting playback.
     */
    public void StartEx(Context context) {
        mMainContext = context;
        {
            if (audioManager == null && context != null)
                audioManager = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);
        }

        if (pRecordThread != null || pTrackThread != null)
            return;

        // The profile must exist before the record thread runs, because that thread fills it from
        // GrobalParams.
        if (ap == null)
            ap = m_service.new AudioProfile();
        // The flag is raised before start so the recording loop does not exit on its first check.
        pRecordThread = new RecordAudioThread();
        bIsRecording = true;
        pRecordThread.start();

        // The default route is normal mode on the speakerphone; the Bluetooth receivers may switch
        // it to SCO later.
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        }

        // Bluetooth listeners are set up only when SCO is available off call; the connection
        // receiver is registered later from the profile proxy callback.
        if (hasBluetooth()) {
            if (mAudioStateBroadcastReceiver == null) {
                mAudioStateBroadcastReceiver = new AudioStateBroadcastReceiver();
                IntentFilter audioStateFilter = new IntentFilter(
                        AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
                if (mMainContext != null)
                    mMainContext.registerReceiver(mAudioStateBroadcastReceiver,
                            audioStateFilter);
            }

            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            mProfileListener = new BluetoothProfile.ServiceListener() {

                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    if (profile == BluetoothProfile.HEADSET) {
                        mBluetoothHeadset = (BluetoothHeadset) proxy;

                        mBlueToothReceiver = new BlueToothBroadcastReceiver();
                        IntentFilter bluetoothFilter = new IntentFilter(
                                BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
                        if (mMainContext != null)
                            mMainContext.registerReceiver(mBlueToothReceiver,
                                    bluetoothFilter);
                    }
                }

                public void onServiceDisconnected(int profile) {
                    if (profile == BluetoothProfile.HEADSET) {
                        mBluetoothHeadset = null;

                        if (mBlueToothReceiver != null) {
                            if (mMainContext != null)
                                mMainContext.unregisterReceiver(mBlueToothReceiver);
                            mBlueToothReceiver = null;
                        }
                    }
                }
            };
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.getProfileProxy(mMainContext, mProfileListener,
                        BluetoothProfile.HEADSET);
            }
        }

        // Lets the record thread create audioRecord before the track thread looks for its session
        // id.
        SystemClock.sleep(600);
        pTrackThread = new TrackAudioThread();
        bIsPlaying = true;
        pTrackThread.start();
    }

    /**
     * Fetches the mediator's current profile and saves it; a null profile leaves the stored values
     * unchanged.
     */
    public void SaveAudioParam() {
        ap = m_service.GetAudioProfile();
        OnSaveAudioParam();
    }

    /**
     * Saves tuning values, then stops and joins the record thread before tearing down the
     * Bluetooth proxy and receivers. It then resets routing and releases the AudioManager, and
     * finally stops playback. After this, hasBluetooth, isEarPhoneON and GetAudioInCallMode return
     * false until the next StartEx.
     */
    public void Stop() {
        SaveAudioParam();
        bIsRecording = false;
        if (pRecordThread != null) {
            pRecordThread.finish();
            pRecordThread = null;
        }

        if (mBluetoothAdapter != null) {
            try {
                mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET,
                        mBluetoothHeadset);
            } catch (Exception e) {

            }
            mBluetoothAdapter = null;
        }

        if (mBlueToothReceiver != null) {
            if (mMainContext != null)
                mMainContext.unregisterReceiver(mBlueToothReceiver);
            mBlueToothReceiver = null;
        }

        if (mAudioStateBroadcastReceiver != null) {
            if (mMainContext != null)
                mMainContext.unregisterReceiver(mAudioStateBroadcastReceiver);
            mAudioStateBroadcastReceiver = null;
        }

        if (audioManager != null) {
            mIsInCallMode = false;
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            // After restoring normal speakerphone mode, SCO is switched on and started when it is
            // available off call.
            if (hasBluetooth()) {
                try {
                    audioManager.setBluetoothScoOn(true);
                    audioManager.startBluetoothSco();
                } catch (NullPointerException e) {

                }
            }
            audioManager = null;
        }

        // Playback is stopped last, after the recorder has already been released.
        bIsPlaying = false;
        if (pTrackThread != null) {
            pTrackThread.finish();
            pTrackThread = null;
        }

        // The context is dropped, so the next StartEx must supply one again.
        mMainContext = null;
    }

}
