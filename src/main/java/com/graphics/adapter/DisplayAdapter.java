/*
 * Maps the engine's pixel calls onto a front-panel display widget and onto a list of offscreen
 * buffers indexed by handle. Every size and capability query answers for the widget.
 */
package com.graphics.adapter;

import java.util.ArrayList;
import java.util.List;

import com.pelreRix.selroTra.bosStackD.Display;

import ej.duik.Offscreen;

/**
 * The engine's display over a front-panel display widget: handle 0 is the widget, the other
 * handles are offscreen buffers.
 */
public class DisplayAdapter implements Display {

	/**
	 * Byte order of the raw images this display takes; false: they are swapped when loaded.
	 */
	public boolean isBigEndian = false;

	private final ej.duik.Display widget;
	private final List<Offscreen> surfaces = new ArrayList<>();

	public DisplayAdapter(ej.duik.Display widget) {
		this.widget = widget;
		// The empty slot at index 0 makes each offscreen handle equal to its list index; handle 0
		// itself always goes to the widget.
		surfaces.add(null);
	}

	@Override
	public int readPixel(int handle, int x, int y) {
		// Forces full alpha, so a stored 0x00FF00 reads back as 0xFF00FF00.
		return 0xFF000000 | (handle == 0 ? widget.getPixel(x, y) : surfaces.get(handle).getPixel(x, y));
	}

	@Override
	public void drawPixelNative(int handle, int x, int y, int rgb) {
		if (handle == 0) {
			widget.setPixel(x, y, rgb);
		} else {
			surfaces.get(handle).setPixel(x, y, rgb);
		}
	}

	@Override
	public void copyPixelNative(int srcHandle, int srcX, int srcY, int dstHandle, int dstX, int dstY) {
		// The copy goes through readPixel, so the written value always has full alpha.
		drawPixelNative(dstHandle, dstX, dstY, readPixel(srcHandle, srcX, srcY));
	}

	@Override
	public int openSurface(int width, int height) {
		surfaces.add(new Offscreen(width, height));
		// The new surface's handle is its index at the end of the list.
		return surfaces.size() - 1;
	}

	@Override
	public void closeSurface(int handle) {
		// Clears the slot instead of removing it, so later surfaces keep their handles and no
		// handle is given out twice.
		surfaces.set(handle, null);
	}

	@Override
	public int getWidth() {
		return widget.getWidth();
	}

	@Override
	public int getHeight() {
		return widget.getHeight();
	}

	@Override
	public int getNbBitsPerPixel() {
		return widget.getNbBitsPerPixel();
	}

	@Override
	public int getNumberOfColors() {
		return widget.getNumberOfColors();
	}

	@Override
	public int getNumberOfAlphaLevels() {
		return widget.getAlphaLevel();
	}

	@Override
	public boolean isColor() {
		return widget.isColor();
	}

	@Override
	public boolean isDoubleBuffered() {
		return widget.isDoubleBuffered();
	}

	@Override
	public boolean hasBacklight() {
		return widget.hasBacklight();
	}
}
