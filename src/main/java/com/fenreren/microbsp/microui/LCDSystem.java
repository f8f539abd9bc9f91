package com.fenreren.microbsp.microui;

import com.fenreren.display.LcdSystem;
import com.fenreren.pelreRix.DisplaySystem;
import com.graphics.adapter.DisplayAdapter;
import com.graphics.adapter.DisplayBackend;
import com.pelreRix.selroTra.CompositeDisplay;
import com.pelreRix.selroTra.GlyphBitmap;
import com.pelreRix.selroTra.pelreRix.MaskedRenderer;
import com.pelreRix.selroTra.selroTra.TextLayout;

/**
 * The device's display system: one renderer for one display widget, a composite with a bank per
 * widget when the device has several.
 */
public class LCDSystem extends LcdSystem {

	/** Surfaces of one display: screen, offscreens and images. */
	public static final int MAX_GLYPHS = 64;
	/** Fonts that can be loaded at once. */
	public static final int FONT_SLOTS = 4;

	public LCDSystem() {
		super(createDisplaySystem());
	}

	private static DisplaySystem createDisplaySystem() {
		TextLayout.getInstance().setGlyphCount(FONT_SLOTS);
		DisplayAdapter[] adapters = DisplayBackend.getAdapters();
		GlyphBitmap[] banks = new GlyphBitmap[adapters.length];
		for (int i = 0; i < banks.length; i++) {
			banks[i] = new MaskedRenderer(MAX_GLYPHS, adapters[i]);
		}
		return banks.length == 1 ? banks[0] : new CompositeDisplay(banks);
	}
}
