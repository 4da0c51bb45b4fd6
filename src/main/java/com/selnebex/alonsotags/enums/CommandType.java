/*
 * Parses tagged action lines: each constant pairs a category with the bracketed tag that may
 * prefix a line, and the nested ConnectionType does the same for join states. Lookups either match
 * a tag at the start of a line or resolve a constant by its exact name, and fall back to a given
 * default.
 */
package com.selnebex.alonsotags.enums;

import com.selnebex.alonsotags.others.CommandData;

public enum CommandType {
	
	PLAYER("[PLAYER]"),
	CONSOLE("[CONSOLE]"),
	CHAT("[CHAT]"),
	OP("[OP]"),
	MESSAGE("[MESSAGE]"),
	MESSAGE_BROADCAST("[MESSAGE_BROADCAST]"),
	MESSAGE_WORLD_BROADCAST("[MESSAGE_WORLD_BROADCAST]"),
	SOUND("[SOUND]"),
	SOUND_BROADCAST("[SOUND_BROADCAST]"),
	SOUND_WORLD_BROADCAST("[SOUND_WORLD_BROADCAST]"),
	CUSTOM_SOUND("[CUSTOM_SOUND]"),
	CUSTOM_SOUND_BROADCAST("[CUSTOM_SOUND_BROADCAST]"),
	CUSTOM_SOUND_WORLD_BROADCAST("[CUSTOM_SOUND_WORLD_BROADCAST]"),
	TITLE("[TITLE]"),
	TITLE_BROADCAST("[TITLE_BROADCAST]"),
	TITLE_WORLD_BROADCAST("[TITLE_WORLD_BROADCAST]"),
	ACTION_BAR("[ACTION_BAR]"),
	ACTION_BAR_BROADCAST("[ACTION_BAR_BROADCAST]"),
	ACTION_BAR_WORLD_BROADCAST("[ACTION_BAR_WORLD_BROADCAST]"),
	FIREWORK("[FIREWORK]"),
	JSON("[JSON]"),
	JSON_BROADCAST("[JSON_BROADCAST]"),
	JSON_WORLD_BROADCAST("[JSON_WORLD_BROADCAST]"),
	BUNGEE_PLAYER_CHAT("[BUNGEE_PLAYER_CHAT]"),
	BUNGEE_PLAYER_COMMAND("[BUNGEE_PLAYER_COMMAND]"),
	BUNGEE_CONSOLE("[BUNGEE_CONSOLE]"),
	BOOK("[BOOK]"),
	;
	
	/**
	 * Each tag ends with ']', so no tag is a prefix of another and declaration order never changes
	 * which one matches.
	 */
	private String toRemove;
	
	CommandType(String toRemove) {
		this.toRemove = toRemove;
	}
	
	public String getToRemove() {
		return toRemove;
	}
	
	/**
	 * Wraps the line as given; no tag is detected or removed here.
	 */
	public CommandData getCommandData(String command) {
		return new CommandData(command);
	}
	
	/**
	 * The constant this is called on is not used. Example: "  [CONSOLE]say hi" is trimmed, matches
	 * CONSOLE and yields "say hi"; only the tag is cut, so a space after it stays.
	 */
	public CommandData getCommandData(String command, CommandType defaultType, ConnectionType defaultConnectionType) {
		String trimmed = command.trim();
		for(CommandType type : values()) {
			if(trimmed.startsWith(type.getToRemove())) {
				return new CommandData(trimmed.substring(type.getToRemove().length()),type,defaultConnectionType);
			}
		}
		// With no leading tag, the whole trimmed line keeps the caller's default type.
		return new CommandData(trimmed,defaultType,defaultConnectionType);
	}
	
	
	public static CommandType getFromCommand(String command) {
		for(CommandType type : values()) {
			// Unlike getCommandData, the input is not trimmed, so a leading space gives null.
			if(command.startsWith(type.getToRemove())) {
				return type;
			}
		}
		return null; //Here default is null :)
	}
	
	public static CommandType getCommandType(String name) {
		return getCommandType(name,null);
	}
	
	/**
	 * Takes the exact, case-sensitive constant name such as "CONSOLE", not the bracketed tag;
	 * catching Throwable also maps a null name to the default.
	 */
	public static CommandType getCommandType(String name, CommandType defaultType) {
		try {
			return valueOf(name);
		}catch(Throwable ex) {
			return defaultType;
		}
	}
	
	public enum ConnectionType {
		FIRST_JOIN("[FIRST_JOIN]"),
		KNOWN_PLAYER("[KNOWN_PLAYER]"),
		NORMAL("[NORMAL]"),
		;
		
		private String toRemove;
		
		ConnectionType(String toRemove) {
			this.toRemove = toRemove;
		}
		
		public String getToRemove() {
			return toRemove;
		}
		
		public static ConnectionType getFromCommand(String command) {
			for(ConnectionType type : values()) {
				if(command.startsWith(type.getToRemove())) {
					return type;
				}
			}
			return null; //Here default is null :)
		}
		
		public static ConnectionType getConnectionType(String name) {
			return getConnectionType(name,null);
		}
		
		public static ConnectionType getConnectionType(String name, ConnectionType defaultType) {
			try {
				return valueOf(name);
			}catch(Throwable ex) {
				return defaultType;
			}
		}
		
	}
	
}
