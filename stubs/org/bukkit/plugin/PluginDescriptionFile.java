// Stand-in for the Bukkit API: what plugin.yml says of the plug-in.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    /**
     * Bukkit rejects a plugin.yml lacking name, version or main; this accepts it.
     */
    public PluginDescriptionFile(InputStream in) { yaml = new Yaml().load(in); }

    public String getName() { return String.valueOf(yaml.get("name")); }

    public String getVersion() { return String.valueOf(yaml.get("version")); }

    public String getMain() { return String.valueOf(yaml.get("main")); }

    public Map<?, ?> getCommands() { return yaml.get("commands") instanceof Map<?, ?> commands ? commands : Map.of(); }
}
