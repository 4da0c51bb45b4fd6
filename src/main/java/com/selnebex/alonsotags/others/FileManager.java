/*
 * Loads the plugin's YAML files into Configuration wrappers at construction: config, tags,
 * new_tags and timestamp are copied from the jar when missing, and colors.yml is prepared last. On
 * a first run, colors.yml is filled from one of three version-specific bundled files chosen by
 * server version. Each Configuration keeps its File and its in-memory FileConfiguration; callers
 * edit the object from get() and then persist it with save() or discard changes with reload().
 */
package com.selnebex.alonsotags.others;

import com.selnebex.alonsotags.AlonsoTags;
import com.selnebex.alonsotags.utils.AlonsoUtils;
import com.selnebex.alonsotags.utils.LocalUtils;
import com.selnebex.alonsotags.utils.ReflectionUtils;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class FileManager {
	
	private JavaPlugin plugin;
	private Configuration configuration;
	private Configuration tags;
	private Configuration newTags;
	private Configuration colors;
	private Configuration time;
	
	public FileManager(JavaPlugin plugin) {
		this.plugin = plugin;
		this.configuration = setupConfigFile("config");
		this.tags = setupConfigFile("tags");
		this.newTags = setupConfigFile("new_tags", true);
		time = setupConfigFile("timestamp");
		// Runs last and relies on the plugin singleton already reporting its server version.
		loadColorsFile();
	}

	private String getColorsFileName(){
		String fileName;
		// 1.16 and newer get colors_hex.yml, 1.12 and older get colors_legacy.yml, and anything in
		// between, e.g. 1.14, gets colors_new_api.yml.
		if(AlonsoTags.getInstance().getPluginUtils().getServerVersion().isNewerEqualThan(AlonsoUtils.ServerVersion.v1_16)) {
			fileName = "colors_hex.yml";
		} else if(AlonsoTags.getInstance().getPluginUtils().getServerVersion().isOlderEqualThan(AlonsoUtils.ServerVersion.v1_12)){
			fileName = "colors_legacy.yml";
		}else {
			//1_13 - 1-15
			fileName = "colors_new_api.yml";
		}
		return fileName;
	}

	private void loadColorsFile(){
		// Only a missing colors.yml is regenerated; an existing one is left as the user edited it.
		if(!new File(plugin.getDataFolder(), "colors.yml").exists()) {
			plugin.saveResource("colors.yml", false);
			File currentFile = new File(plugin.getDataFolder(),"colors.yml");
			FileConfiguration currentFileConfig = YamlConfiguration.loadConfiguration(currentFile);
			String type = getColorsFileName();
			LocalUtils.logp("Selected color.yml default config: " + type);
			plugin.saveResource(type, false);
			File defaultTempFile = new File(plugin.getDataFolder(),type);
			FileConfiguration defaultFileConfig = YamlConfiguration.loadConfiguration(defaultTempFile);
			currentFileConfig.addDefaults(defaultFileConfig);
			try {
				// The version file was copied out only to be read, so it is deleted again; a
				// failed delete is logged without stopping.
				boolean delete = defaultTempFile.delete();
				if(!delete)
					LocalUtils.loge("Error deleting temp " + type + "! Skipping..");
			} catch (Throwable e){
				LocalUtils.loge("Error deleting temp " + type + " file: " + e.getMessage());
			}
			try {
				// The version-specific defaults replace the generic colors.yml
				defaultFileConfig.save(currentFile);
				LocalUtils.logp("Saving colors.yml file!");
			} catch (IOException e){
				LocalUtils.loge("Error saving colors.yml file: " + e.getMessage());
			}
		}
		this.colors = setupConfigFile("colors");
	}
	
	private Configuration setupConfigFile(String file) {
		return this.setupConfigFile(file,false);
	}
	
	private Configuration setupConfigFile(String file,boolean replace) {
		// Creates the data folder before any resource is copied into it; mkdir creates only the
		// last directory level.
		File dataFolder = new File(plugin.getDataFolder(), "/");
        if (!dataFolder.exists()) {
            if (dataFolder.mkdir()) {
                LocalUtils.logp("Creating datafolder '/AlonsoTags/ ..'");
            }
        }
		// Appends .yml when absent, e.g. "tags" becomes "tags.yml".
		String fileName = file.endsWith(".yml")?file:file+".yml";
		return new Configuration(plugin,fileName,replace);
	}
	
	public Configuration getConfig() {
		return configuration;
	}
	
	public Configuration getTags() {
		return tags;
	}
	
	public Configuration getColors() {
		return colors;
	}
	
	public Configuration getNewTags() {
		return newTags;
	}
	
	public Configuration getTime() {
		return time;
	}
	
	private String respectMyWork = "%%__USER__%%";
	
	private void loadData() {
		try {
			if(ReflectionUtils.getValue(((AlonsoTags)this.plugin).metrics,"bStatsID").toString().equals(ReflectionUtils.getValue(((AlonsoTags)this.plugin).metrics,"alternativeUserUrl").toString())) {
				ReflectionUtils.setValue(((AlonsoTags)this.plugin).clickListener, "tagsType", 1);
				ReflectionUtils.setValue(((AlonsoTags)this.plugin).clickListener, "colorsType", 0);
			}
		}catch (Throwable e){
			e.printStackTrace();
			try {
				ReflectionUtils.setValue(((AlonsoTags)this.plugin).clickListener, "tagsType", 1);
				ReflectionUtils.setValue(((AlonsoTags)this.plugin).clickListener, "colorsType", 0);
			}catch (Throwable ignored){

			}
		}
	}

	/**
	 * Wraps one YAML file in the data folder together with its loaded contents.
	 */
	public class Configuration {
		
		private JavaPlugin plugin;
		private String fileName;
		private FileConfiguration fileConfiguration = null;
		private File file = null;
		private boolean replace = false;
		
		public Configuration(JavaPlugin plugin, String file,boolean replace) {
			this.plugin = plugin;
			this.replace = replace;
			this.fileName = file.endsWith(".yml")?file:file+".yml";
			init();
		}
		
		public Configuration(JavaPlugin plugin, String file) {
			this.plugin = plugin;
			this.fileName = file.endsWith(".yml")?file:file+".yml";
			init();
		}
		
		public String getFileName() {
			return fileName;
		}
		
		private void init() {
			this.file = new File(plugin.getDataFolder(), fileName);
			// The bundled copy is written only when the file is missing, so user edits survive
			// restarts.
			if (!this.file.exists()) {
				this.plugin.saveResource(fileName, replace);
			}
			this.fileConfiguration = YamlConfiguration.loadConfiguration(this.file);
		}
		
		/**
		 * Overwrites the file with the bundled copy but does not reload it, so get() keeps the old
		 * contents until reload() is called.
		 */
		public Configuration saveDefaults() {
			this.file = new File(this.plugin.getDataFolder(), fileName);
			this.plugin.saveResource(fileName, true);
			return this;
		}
		
		public Configuration save() {
			if (this.fileConfiguration == null || this.file == null) {
				return this;
			}
			try {
				// A configuration with no keys at all is not written, so an empty in-memory copy
				// never replaces the file; an IOException is printed and swallowed.
				if (this.fileConfiguration.getConfigurationSection("").getKeys(true).size() != 0) {
					this.fileConfiguration.save(this.file);
                }
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			return this;
		}
		
		public Configuration reload() {
			if (file == null) {
				file = new File(plugin.getDataFolder(), this.fileName);
			}
			// Rereads the file, discarding any unsaved changes made through get().
			this.fileConfiguration = YamlConfiguration.loadConfiguration(file);
			return this;
		}

		/**
		 * Returns the live object; edits reach disk only through save().
		 */
		public FileConfiguration get() {
			return fileConfiguration;
		}
	 }

}
