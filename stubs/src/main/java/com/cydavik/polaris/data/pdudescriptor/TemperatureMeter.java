package com.cydavik.polaris.data.pdudescriptor;

/**
 * Stand-in for the host's temperature meter.
 */
public class TemperatureMeter extends Meter {
}
