/*
 * Update-extra message: the ConferenceReplaceExtraContent is serialized into content when set, and
 * parsed back from content after the envelope has been copied on receipt.
 */
package com.lornevo.new_im.event;

import com.lornevo.Json;
import com.lornevo.new_im.event.content.ConferenceReplaceExtraContent;
import com.lornevo.new_im.transport.tcp.data.OutgoingData;

public class ConferenceReplaceExtraMessage extends TransmissionMessage {

    private ConferenceReplaceExtraContent mContent;


    public void setContent(ConferenceReplaceExtraContent mContent) {
        this.mContent = mContent;
        content = Json.getInstance().toJson(mContent);
    }

    @Override
    public void fromOutgoing(OutgoingData outgoingData) {
        super.fromOutgoing(outgoingData);


        mContent = Json.getInstance().fromJson(content, ConferenceReplaceExtraContent.class);

    }

    public ConferenceReplaceExtraMessage() {
        // Tagged updateExtra rather than a replace-named type; MessageConfigProcess maps
        // updateExtra back to this class.
        setContentType(TransmissionData.TYPE_UPDATEEXTRA);
    }
}
