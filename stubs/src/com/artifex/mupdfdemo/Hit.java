// Stand-in for MuPDF Android viewer's com.artifex.mupdfdemo.Hit, written for this project from its callers.
package com.artifex.mupdfdemo;

/** What a tap on a page hit. This stand-in has no links or widgets, so taps are always Nothing. */
public enum Hit {
	Nothing, Widget, Annotation
}
