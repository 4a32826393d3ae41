package com.cydavik.polaris.data.pdudescriptor;

/**
 * Stand-in for the host's voltage (V) meter.
 */
public class VoltageMeter extends Meter {
}
