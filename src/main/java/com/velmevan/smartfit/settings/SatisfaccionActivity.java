package com.velmevan.smartfit.settings;

import com.velmevan.smartfit.measurement.MeasurementActivity;

/**
 * Screen where the setup ends, and where the "document" links lead: the same app menu as
 * MeasurementActivity; the menu's "document" title does not open it again.
 */
public class SatisfaccionActivity extends MeasurementActivity {
}
