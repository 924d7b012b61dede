package com.lornevo.modules.storage;

import com.lornevo.annotations.DontCareDisconnect;

import org.exception.MException;
import org.brivonix.IModule;

public interface IStorageModule extends IModule {

    /**
     * Overrides the default event/command interceptor in command
     * center with a new one.
     */
    @DontCareDisconnect
    void init();


    /**
     * Registers listeners and loads local data through command center paths.
     */
    @DontCareDisconnect
    void load() throws MException;

}
