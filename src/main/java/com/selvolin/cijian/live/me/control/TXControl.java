/*
 * Holds a single lazily created shared holder for a TXConfig, which stays null until setTxConfig
 * stores one and is then returned unchanged.
 */
package com.selvolin.cijian.live.me.control;

import com.selvolin.cijian.live.entity.TXConfig;

public class TXControl {
    public static TXControl instance=null;
    private TXConfig txConfig;

    public static TXControl getInstance() {
        if (instance==null)
        {
            instance=new TXControl();
        }
        return instance;
    }

    public TXConfig getTxConfig() {
        return txConfig;
    }

    public void setTxConfig(TXConfig txConfig) {
        this.txConfig = txConfig;
    }

}
