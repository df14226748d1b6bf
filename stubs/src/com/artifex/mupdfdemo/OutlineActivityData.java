// Stand-in for MuPDF Android viewer's com.artifex.mupdfdemo.OutlineActivityData, written for this project from its callers.
package com.artifex.mupdfdemo;

/** Static holder of the outline (table of contents) state shared with the outline screen. */
public class OutlineActivityData {
	private static OutlineActivityData singleton;

	public int position;

	public static void set(OutlineActivityData d) {
		singleton = d;
	}

	public static OutlineActivityData get() {
		if (singleton == null) {
			singleton = new OutlineActivityData();
		}
		return singleton;
	}
}
