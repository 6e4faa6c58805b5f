/*
 * Gson TypeAdapter that stores a Date as its epoch milliseconds: write emits getTime() as a
 * number, or JSON null for a null Date, and read builds a Date from the next long token.
 */
package com.zenlatra.texter.model.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

public class DateLongFormatTypeAdapter extends TypeAdapter<Date> {
    @Override
    public Date read(JsonReader reader) throws IOException {
        return new Date(reader.nextLong());
    }

    @Override
    public void write(JsonWriter writer, Date value) throws IOException {
        if (value != null) {
            writer.value(value.getTime());
        } else {
            writer.nullValue();
        }
    }
}
