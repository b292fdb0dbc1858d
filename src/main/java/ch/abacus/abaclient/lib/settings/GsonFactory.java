/*
 * Builds one Gson for the settings files. Field names lose their m prefix, and colors, points,
 * rectangles, dates and versions are each written as a single string. Tiles pass through an
 * adapter factory that lets Gson's reflective adapter turn a tile into a JSON object and then adds
 * a "type" entry. On reading, that entry picks GroupTileData or LinkTileData, and the children of
 * a group get that group as their parent, since the parent field is transient and never written.
 */
package ch.abacus.abaclient.lib.settings;

import ch.abacus.abaclient.lib.tree.AbstractTileData;
import ch.abacus.abaclient.lib.tree.GroupTileData;
import ch.abacus.abaclient.lib.tree.LinkTileData;
import ch.abacus.java.Version;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.function.Function;

/**
 * Creates the Gson that writes and reads the settings and whole group trees. Tiles carry a
 * "type" so the children of a group come back as links and groups, with their parents set.
 */
public final class GsonFactory {

    private static final String TYPE = "type";
    private static final String TYPE_GROUP = "group";
    private static final String TYPE_LINK = "link";

    private GsonFactory() {
        // static functions
    }

    public static Gson createAbaClientManagerGson() {
        // Colors keep their alpha: Color.GRAY writes "#ff808080". Reading parses the hex as a long
        // because ff808080 exceeds the int range, and the cast back to int with hasalpha true
        // restores the same ARGB value.
        return new GsonBuilder()
                .setPrettyPrinting()
                .setFieldNamingStrategy(GsonFactory::jsonName)
                .registerTypeAdapterFactory(new TileDataAdapterFactory())
                .registerTypeAdapter(Color.class, stringAdapter(c -> String.format("#%08x", c.getRGB()),
                        s -> new Color((int) Long.parseLong(s.substring(1), 16), true)))
                .registerTypeAdapter(Point.class, stringAdapter(p -> p.x + "," + p.y, s -> {
                    // A point is stored as "x,y", such as "3,4". Text with fewer parts throws, and
                    // SettingsHandler then falls back to the defaults.
                    String[] parts = s.split(",");
                    return new Point(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
                }))
                .registerTypeAdapter(Rectangle.class, stringAdapter(r -> r.x + "," + r.y + "," + r.width + "," + r.height, s -> {
                    // A rectangle is stored as "x,y,width,height", so bounds at 10,20 of size 800
                    // by 600 give "10,20,800,600".
                    String[] parts = s.split(",");
                    return new Rectangle(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                            Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
                }))
                .registerTypeAdapter(LocalDate.class, stringAdapter(LocalDate::toString, LocalDate::parse))
                .registerTypeAdapter(LocalDateTime.class, stringAdapter(LocalDateTime::toString, LocalDateTime::parse))
                .registerTypeAdapter(Version.class, stringAdapter(Version::toString, Version::parse))
                .create();
    }

    /**
     * The field's name without its "m" prefix: mTileSize gives tileSize, mURI gives URI.
     */
    private static String jsonName(Field field) {
        String name = field.getName();
        // A name that is not m followed by a capital, such as value, stays as it is.
        if (!name.matches("m[A-Z].*")) {
            return name;
        }
        name = name.substring(1);
        // After the prefix is cut, a capital second letter keeps the name as is. Otherwise the
        // first letter is lowered, so mName gives name and mX gives x.
        return name.length() > 1 && Character.isUpperCase(name.charAt(1)) ? name : Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * An adapter that writes a value as one string.
     */
    private static <T> TypeAdapter<T> stringAdapter(Function<T, String> toText, Function<String, T> fromText) {
        // The adapter is wrapped in nullSafe, so Gson writes and reads JSON null without calling
        // the conversion functions, and the null checks inside cover the same case.
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                if (value == null) {
                    out.nullValue();
                } else {
                    out.value(toText.apply(value));
                }
            }

            @Override
            public T read(JsonReader in) throws IOException {
                if (in.peek() == com.google.gson.stream.JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                // A value that is neither a string nor a number makes nextString throw, and a
                // parse failure in fromText is passed on as well.
                return fromText.apply(in.nextString());
            }
        }.nullSafe();
    }

    /**
     * Writes each tile with its type and reads it back as that type; the children of a group read
     * get the group as their parent.
     */
    private static class TileDataAdapterFactory implements TypeAdapterFactory {

        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Returning null tells Gson that this factory does not handle the type, so all other
            // types keep their usual adapters.
            if (!AbstractTileData.class.isAssignableFrom(type.getRawType())) {
                return null;
            }
            // Tiles go through JSON trees so that the type entry can be added before writing and
            // inspected before the tile is built.
            TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
            TypeAdapterFactory factory = this;
            return (TypeAdapter<T>) new TypeAdapter<AbstractTileData>() {
                @Override
                public void write(JsonWriter out, AbstractTileData value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                        return;
                    }
                    // Uses the runtime class, so a GroupTileData held in a field declared as
                    // AbstractTileData still writes its group fields.
                    TypeAdapter<AbstractTileData> delegate = delegate(value.getClass());
                    JsonObject object = delegate.toJsonTree(value).getAsJsonObject();
                    // Every tile that is not a GroupTileData is marked as a link.
                    object.addProperty(TYPE, value instanceof GroupTileData ? TYPE_GROUP : TYPE_LINK);
                    elementAdapter.write(out, object);
                }

                @Override
                public AbstractTileData read(JsonReader in) throws IOException {
                    JsonElement element = elementAdapter.read(in);
                    if (element == null || element.isJsonNull()) {
                        return null;
                    }
                    if (!element.isJsonObject()) {
                        throw new JsonParseException("A tile must be a JSON object");
                    }
                    JsonElement typeElement = element.getAsJsonObject().get(TYPE);
                    Class<? extends AbstractTileData> tileClass;
                    // Without a type entry, the tile is built as the type Gson asked for.
                    if (typeElement == null) {
                        tileClass = (Class<? extends AbstractTileData>) type.getRawType();
                    } else {
                        // Only the text "group" yields a group, and any other text yields a link.
                        tileClass = TYPE_GROUP.equals(typeElement.getAsString()) ? GroupTileData.class : LinkTileData.class;
                    }
                    AbstractTileData tileData = delegate(tileClass).fromJsonTree(element);
                    // Only the direct children get their parent set here.
                    if (tileData instanceof GroupTileData) {
                        for (AbstractTileData child : ((GroupTileData) tileData).childTiles()) {
                            child.setParentTile(tileData);
                        }
                    }
                    return tileData;
                }

                private TypeAdapter<AbstractTileData> delegate(Class<?> tileClass) {
                    // getDelegateAdapter skips this factory and returns the next adapter for the
                    // class, normally the reflective one. Calling gson.getAdapter instead would
                    // return this adapter again and recurse without end.
                    return (TypeAdapter<AbstractTileData>) gson.getDelegateAdapter(factory, TypeToken.get(tileClass));
                }
            };
        }
    }
}
