package ch.abacus.abaclient.lib.nls;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

/**
 * The texts of the user interface, read from texts.properties beside this class. A key ending in
 * _1 or _1_2 takes that many arguments, put in for {0} and {1}. An unknown key gives the key back.
 */
public final class NlsMap {

    private static final Logger LOG = Logger.getLogger(NlsMap.class.getSimpleName());

    private static final Properties TEXTS = loadTexts();

    private NlsMap() {
        // static functions
    }

    private static Properties loadTexts() {
        Properties properties = new Properties();
        try (InputStream in = NlsMap.class.getResourceAsStream("texts.properties")) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "The texts can't be read.", e);
        }
        return properties;
    }

    @Nonnull
    public static String getNlsText(@Nonnull String key) {
        return TEXTS.getProperty(key, key);
    }

    @Nonnull
    public static String getNlsText(@Nonnull String key, @Nonnull String[] args) {
        String text = getNlsText(key);
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }

    /**
     * @return the language of the user, such as "de"
     */
    @Nonnull
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
