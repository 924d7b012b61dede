/*
 * JSON body of a peers message: a list of peer ids, plus a map from a string key to a PeerBean
 * holding user id, connection state, terminal type and a MemberBean extra. The main method builds
 * one sample peer and prints the JSON that the view-layer Json helper produces for it.
 */
package com.lornevo.new_im.event.content;

import com.lornevo.new_im.event.Content;
import com.lornevo.view.util.json.Json;
import com.lornevo.webrtc_conference.view.MemberBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConferencePeersContent  extends Content{
    /**
     * Null until setInfos is called, unlike peers, which starts as an empty list.
     */
    private Map<String,PeerBean> infos;

    private  List<String> peers = new ArrayList<String>();



    public Map<String, PeerBean> getInfos() {
        return infos;
    }

    public void setInfos(Map<String, PeerBean> infos) {
        this.infos = infos;
    }

    /**
     * Returns the live list, so changes made by the caller alter this content.
     */
    public List<String> getPeers() {
        return peers;
    }

    public void setPeers(List<String> peers) {
        this.peers = peers;
    }

    /**
     * Per-peer entry stored as a value in infos; its int fields are 0 until set.
     */
    public static class PeerBean {

        private String userId;
        private int connectState;

        private int terminal;// 终端类型
        private MemberBean extra;

        public int getTerminal() {
            return terminal;
        }

        public void setTerminal(int terminal) {
            this.terminal = terminal;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public int getConnectState() {
            return connectState;
        }

        public void setConnectState(int connectState) {
            this.connectState = connectState;
        }

        public MemberBean getExtra() {
            return extra;
        }

        public void setExtra(MemberBean extra) {
            this.extra = extra;
        }
    }

    public static void main(String[] args) {
        ConferencePeersContent peersContent = new ConferencePeersContent();
        HashMap<String,PeerBean> beanMap = new HashMap<>();
        peersContent.setInfos(beanMap);
        PeerBean bean = new PeerBean();
        bean.setConnectState(12);
        bean.setUserId("fdsafsf");
        beanMap.put("dsafasfas",bean);
        List<String> peer = new ArrayList<String>();
        peer.add("fdsaafasfdasf");

        peersContent.setPeers(peer);

        // The sample map key and the peer id differ, so the output shows that the keys of infos
        // and the entries of peers are set independently.
        System.out.println(Json.getInstance().toJson(peersContent));

    }
}
