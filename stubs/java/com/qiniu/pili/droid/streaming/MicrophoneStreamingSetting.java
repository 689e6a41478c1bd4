// Stand-in for the Qiniu Pili streaming SDK (not served by any registry): microphone settings, accepted and unused.
package com.qiniu.pili.droid.streaming;

public class MicrophoneStreamingSetting {

    public MicrophoneStreamingSetting setBluetoothSCOEnabled(boolean enabled) {
        return this;
    }
}
