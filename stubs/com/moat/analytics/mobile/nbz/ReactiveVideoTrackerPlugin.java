// Stand-in for the Moat SDK's reactive video tracker plugin (com.moat.analytics.mobile.nbz.ReactiveVideoTrackerPlugin).
package com.moat.analytics.mobile.nbz;

public class ReactiveVideoTrackerPlugin {

    private final String partnerCode;

    public ReactiveVideoTrackerPlugin(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    @Override
    public String toString() {
        return "ReactiveVideoTrackerPlugin{partnerCode=" + partnerCode + "}";
    }
}
