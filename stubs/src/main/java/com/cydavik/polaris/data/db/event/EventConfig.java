package com.cydavik.polaris.data.db.event;

/**
 * Stand-in for the host's configuration of an event kind; the plug-in only receives it.
 */
public class EventConfig {
}
