/*
 * Immutable; EventCalendarAdapter uses the id as the row id and shows the start time as a clock
 * time.
 */
package com.melnerix.inotification.notyios10.pro.models;

/**
 * One calendar event row: its id in CalendarContract.Events, its title and its start time in
 * milliseconds.
 */
public class EventCalendarModel {
    private long idEvent;
    private String title;
    private long startTime;

    public EventCalendarModel(long idEvent, String title, long startTime) {
        this.idEvent = idEvent;
        this.title = title;
        this.startTime = startTime;
    }

    public long getIdEvent() {
        return idEvent;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Read as milliseconds by the adapter's time formatter.
     */
    public long getStartTime() {
        return startTime;
    }
}
