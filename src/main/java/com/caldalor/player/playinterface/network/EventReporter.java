/*
 * Hands EventReportTask the list given at construction by appending all of it to the list
 * addEvents receives.
 */
package com.caldalor.player.playinterface.network;

import com.caldalor.player.playinterface.model.BaseEvent;

import java.util.List;

public class EventReporter extends EventReportTask {
    private List<BaseEvent> events;

    public EventReporter(List<BaseEvent> events) {
        this.events = events;
    }

    @Override
    protected void addEvents(List<BaseEvent> eventList) {
        eventList.addAll(events);
    }
}
