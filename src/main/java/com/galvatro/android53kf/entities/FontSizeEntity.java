package com.galvatro.android53kf.entities;

/**
 * One sample bubble of the font size screen: its text, its side (1 left, 2 right) and its text
 * size in sp.
 */
public class FontSizeEntity {

	private String name;
	private int side;
	private int size;

	public FontSizeEntity(String name, int side, int size) {
		this.name = name;
		this.side = side;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public int getSide() {
		return side;
	}

	public int getSize() {
		return size;
	}
}
