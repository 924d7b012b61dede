/*
 * Fluent builder that collects a host, a class token and an IM client, with each setter returning
 * the builder itself. build then constructs a SignalManagerImpl from them.
 */
package com.calviren.modules.signal;

import com.calviren.modules.signal.impl.SignalManagerImpl;
import com.calviren.tccore.modules.imclient.IMClient;

public class SignalManagerBuilder {
    private String classToken;
    private String host;
    private IMClient imClient;

    public SignalManagerBuilder withClassToken(String classToken) {
        this.classToken = classToken;
        return this;
    }

    public SignalManagerBuilder withIMClient(IMClient imClient) {
        this.imClient = imClient;
        return this;
    }

    public SignalManagerBuilder withHost(String host) {
        this.host = host;
        return this;
    }

    public SignalManager build() {
        // Only host and classToken are required. imClient may be left null and is passed to the
        // implementation as it is.
        if (host == null || classToken == null)
            throw new IllegalArgumentException("Need host, userId and classToken to initialize SignalManager");
        return new SignalManagerImpl(host, classToken, imClient);
    }
}
