// Stand-in for the Moat SDK's ad event (com.moat.analytics.mobile.nbz.MoatAdEvent).
package com.moat.analytics.mobile.nbz;

public class MoatAdEvent {

    public static final Double VOLUME_MUTED = 0.0;
    public static final Double VOLUME_UNMUTED = 1.0;

    private final MoatAdEventType type;
    private final Integer position;

    public MoatAdEvent(MoatAdEventType type) {
        this(type, null);
    }

    public MoatAdEvent(MoatAdEventType type, Integer position) {
        this.type = type;
        this.position = position;
    }

    @Override
    public String toString() {
        return type + "@" + position;
    }
}
