// Stand-in for MuPDF Android viewer's com.artifex.mupdfdemo.MuPDFCore, written for this project from its callers.
// The native renderer is not rebuilt: this opens a PDF file, checks it is one and counts its pages.
package com.artifex.mupdfdemo;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
	/** A page object: "/Type /Page" not followed by more name characters (so not "/Pages"). */
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z0-9])");
	private final int pageCount;

	/** Throws for a missing file or one that does not start with "%PDF". */
	public MuPDFCore(Context context, String path) throws Exception {
		String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.ISO_8859_1);
		if (!text.startsWith("%PDF")) {
			throw new IOException("Not a PDF document: " + path);
		}
		int pages = 0;
		for (Matcher m = PAGE.matcher(text); m.find(); ) {
			pages++;
		}
		pageCount = pages;
	}

	public int countPages() {
		return pageCount;
	}

	/** Releases the document; nothing is held open here. */
	public void onDestroy() {
	}
}
