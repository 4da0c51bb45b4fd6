/*
 * Maps the sixteen dye colours to the data values 0 to 15 and converts them for different block
 * and item kinds; lookups scan values() linearly and return null, or a default the caller gives,
 * when nothing matches.
 */
package com.selnebex.alonsotags.others;

public enum Colors {

	BLACK(0),
	RED(1),
	GREEN(2),
	BROWN(3),
	BLUE(4),
	PURPLE(5),
	CYAN(6),
	LIGHT_GRAY(7),
	GRAY(8),
	PINK(9),
	LIME(10),
	YELLOW(11),
	LIGHT_BLUE(12),
	MAGENTA(13),
	ORANGE(14),
	WHITE(15);
	
	private short data;
	
	Colors(int data){
		this.data = (short)data;
	}
	
	public String getName() {
		return this.name();
	}
	
	public short getData() {
		return data;
	}
	
	/**
	 * Matches the constant name ignoring case, so "light_blue" finds LIGHT_BLUE, but spaces are
	 * not converted, so "light blue" matches nothing.
	 */
	public static Colors getByName(String string) {
		for(Colors loop : Colors.values()) {
			if(loop.name().equalsIgnoreCase(string)) {
				return loop;
			}
		}
		return null;
	}
	
	public static Colors getByName(String string,Colors def) {
		for(Colors loop : Colors.values()) {
			if(loop.name().equalsIgnoreCase(string)) {
				return loop;
			}
		}
		return def;
	}
	
	/**
	 * Compares against the stored short, so any int outside 0 to 15 returns null.
	 */
	public static Colors getById(int data) {
		for(Colors loop : Colors.values()) {
			if(loop.data == data) {
				return loop;
			}
		}
		return null;
	}
	
	public static Colors getById(int data,Colors def) {
		for(Colors loop : Colors.values()) {
			if(loop.data == data) {
				return loop;
			}
		}
		return def;
	}
	
	public static Colors getById(short data) {
		for(Colors loop : Colors.values()) {
			if(loop.data == data) {
				return loop;
			}
		}
		return null;
	}
	
	public static Colors getById(short data,Colors def) {
		for(Colors loop : Colors.values()) {
			if(loop.data == data) {
				return loop;
			}
		}
		return def;
	}
	
	/**
	 * Beds, glass, wool and concrete use the reversed order, 15 minus the value, so BLACK (0)
	 * gives 15 and WHITE (15) gives 0.
	 */
	public short forBed() {
		return (short)(15 - this.data);
	}
	
	public short forGlass() {
		return (short)(15 - this.data);
	}
	
	public short forWool() {
		return (short)(15 - this.data);
	}
	
	public short forConcrete() {
		return (short)(15 - this.data);
	}
	
	/**
	 * Dyes and banners use the stored value unchanged.
	 */
	public short forDye() {
		return this.data;
	}
	
	public short forBanner() {
		return this.data;
	}
}
