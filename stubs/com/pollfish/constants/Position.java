package com.pollfish.constants;

/* Stand-in for Pollfish (survey ads): where the survey indicator sits. */
public enum Position {
    TOP_LEFT, BOTTOM_LEFT, TOP_RIGHT, BOTTOM_RIGHT, MIDDLE_LEFT, MIDDLE_RIGHT
}
