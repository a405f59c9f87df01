// Stand-in for Minecraft's MutableComponent: a literal text or a translation key with arguments.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.IllegalFormatException;
import java.util.Map;

public class MutableComponent implements Component {
    private static final String LANG = "assets/dmzbetterkiattacks/lang/en_us.json";
    private static volatile Map<String, String> language;
    private final String text;
    private final String key;
    private final Object[] args;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        if (key == null) return text;
        String format = language().getOrDefault(key, key);
        Object[] resolved = new Object[args.length];
        for (int i = 0; i < args.length; i++)
            resolved[i] = args[i] instanceof Component component ? component.getString() : args[i];
        try {
            // String.format takes any specifier here, while Minecraft's translations accept only
            // %s, %n$s and %% and show the raw text for any other.
            return String.format(format, resolved);
        } catch (IllegalFormatException e) {
            return format;
        }
    }

    private static Map<String, String> language() {
        if (language == null) {
            Map<String, String> map = null;
            InputStream in = MutableComponent.class.getClassLoader().getResourceAsStream(LANG);
            if (in != null) {
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    map = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            language = map == null ? Map.of() : map;
        }
        return language;
    }
}
