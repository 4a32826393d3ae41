package com.cydavik.polaris.data.pdudescriptor;

/**
 * Stand-in for the host's current (A) meter.
 */
public class CurrentMeter extends Meter {
}
