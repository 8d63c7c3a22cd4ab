package io.dcloud.feature.uniapp.ui.component;

/**
 * Stand-in for the hybrid-app runtime's parent container; this plug-in only passes it on.
 */
public class AbsVContainer {
}
