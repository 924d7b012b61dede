/*
 * Implements the preference module interface. As written, getChatFontSize returns null, and the
 * font-size setter, the sound and vibration switches and loadSoundPrefer2Runtime have no effect,
 * so calling them through their command paths changes nothing.
 */
package com.lornevo.modules.storage.impl;

import com.lornevo.modules.storage.IPreferenceModule;

public class PreferenceModuleImpl implements IPreferenceModule {

    @Override
    public Integer getChatFontSize() {
        return null;
    }

    @Override
    public void setChatFontSize(Integer size) {

    }

    @Override
    public void enableSound() {

    }

    @Override
    public void disableSound() {

    }

    @Override
    public void enableVibration() {

    }

    @Override
    public void disableVibration() {

    }

    @Override
    public void loadSoundPrefer2Runtime() {

    }
}
