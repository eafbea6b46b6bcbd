// Stand-in for the Bukkit API: a YAML file's settings, read by dotted paths such as "Bow.disable-self-damage".
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public abstract class FileConfiguration {
    private Object root;

    public void load(File file) throws IOException, InvalidConfigurationException {
        String text = Files.readString(file.toPath());
        try {
            root = new Yaml().load(text);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage());
        }
    }

    private Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) value = value instanceof Map<?, ?> map ? map.get(key) : null;
        return value;
    }

    /**
     * Non-string values give null here, whereas Bukkit's getString returns the value's text, such
     * as "9" for a number.
     */
    public String getString(String path) { return get(path) instanceof String s ? s : null; }

    public boolean getBoolean(String path) { return get(path) instanceof Boolean b && b; }

    public double getDouble(String path) { return get(path) instanceof Number n ? n.doubleValue() : 0; }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) for (Object value : values) if (value != null) list.add(String.valueOf(value));
        return list;
    }
}
