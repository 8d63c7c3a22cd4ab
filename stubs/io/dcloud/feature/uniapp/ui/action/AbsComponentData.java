package io.dcloud.feature.uniapp.ui.action;

/**
 * Stand-in for the hybrid-app runtime's component description; this plug-in only passes it on.
 */
public class AbsComponentData {
}
