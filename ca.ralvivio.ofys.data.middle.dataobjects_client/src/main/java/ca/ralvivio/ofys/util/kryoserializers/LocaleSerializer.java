/*
 * Kryo serializer that writes a Locale as its language tag string and reads it back with
 * Locale.forLanguageTag, so only what a language tag can express survives the round trip. It is
 * marked immutable, so copies share the instance.
 */
package ca.ralvivio.ofys.util.kryoserializers;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.Locale;

public class LocaleSerializer extends Serializer<Locale> {
    {
        setImmutable(true);
    }

    @Override
    public Locale read(Kryo kryo, Input input, Class<? extends Locale> type) {
        final String id = input.readString();
        return Locale.forLanguageTag(id);
    }

    @Override
    public void write(Kryo kryo, Output output, Locale locale) {
        output.writeString(locale.toLanguageTag());
    }
}
