package com.cydavik.polaris.data.pdudescriptor;

/**
 * Stand-in for the host's active power (W) meter.
 */
public class ActivePowerMeter extends Meter {
}
