// Stand-in for MuPDF Android viewer's com.artifex.mupdfdemo.Hit, written for this project from its callers.
package com.artifex.mupdfdemo;

/** What a tap on a page hit; the plain pages of this stand-in have no links or widgets to hit. */
public enum Hit {
}
