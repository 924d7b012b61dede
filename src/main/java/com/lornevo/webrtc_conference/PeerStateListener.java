package com.lornevo.webrtc_conference;

import com.lornevo.new_im.event.content.ConferencePeersContent;

import java.util.Map;

public interface PeerStateListener {
    void peerStateChange(Map<String, ConferencePeersContent.PeerBean> peerInfos);
}
