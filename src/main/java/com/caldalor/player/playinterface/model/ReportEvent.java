package com.caldalor.player.playinterface.model;

/**
 * A statistics event of PlayStatReporter.
 */
public class ReportEvent extends BaseEvent {

    public ReportEvent() {
        super("report");
    }
}
