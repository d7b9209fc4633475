package com.galvatro.android53kf.revision.pulltorefersh;

/**
 * Only declared as a field (fragmentMain_vistors), never made or used.
 */
public class LayoutAdder {
}
