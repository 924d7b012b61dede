package com.lornevo.modules.storage;

import org.brivonix.IModule;

public interface IPreferenceModule extends IModule {
    Integer getChatFontSize();

    void setChatFontSize(Integer size);

    void enableSound();

    void disableSound();

    void enableVibration();

    void disableVibration();

    /**
     * Called by storage load() through the command path
     * "/lornevo/IPreferenceModule/loadSoundPrefer2Runtime".
     */
    void loadSoundPrefer2Runtime();
}
