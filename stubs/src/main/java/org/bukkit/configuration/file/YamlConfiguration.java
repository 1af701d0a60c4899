// Stand-in for Bukkit's YamlConfiguration (not Bukkit): a configuration read from a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	private YamlConfiguration(Map<String, Object> map) {
		super(map);
	}

	/** The file's configuration, empty when the file is absent or empty. */
	public static YamlConfiguration loadConfiguration(File file) {
		Map<String, Object> map = null;
		if (file.exists()) {
			try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
				map = new Yaml().load(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return new YamlConfiguration(map == null ? new LinkedHashMap<>() : map);
	}
}
