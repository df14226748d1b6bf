// Stand-in for MuPDF Android viewer's com.artifex.mupdfdemo.OutlineActivityData, written for this project from its callers.
package com.artifex.mupdfdemo;

/** Static holder of the outline (table of contents) state; this stand-in shows no outline. */
public class OutlineActivityData {
	public static void set(OutlineActivityData d) {
	}
}
