/*
 * Builds Gson instances that read and write Date and Timestamp through one adapter. The adapter
 * always writes the date-time pattern, and it reads text by its length.
 */
package com.prirazo.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The Gson shared by import and export. Date and Timestamp fields are written as
 * "yyyy-MM-dd HH:mm:ss" and read from "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; any other text makes
 * deserialization throw.
 */
public final class GsonCustomBuilder {

	private static final String FORMATO_DATA_HORA = "yyyy-MM-dd HH:mm:ss";
	private static final String FORMATO_DATA = "yyyy-MM-dd";

	private GsonCustomBuilder() {

	}

	/**
	 * Each call returns a new instance. Timestamp is registered separately because a registration
	 * for Date.class covers only that exact type.
	 */
	public static Gson create() {
		return new GsonBuilder()
				.registerTypeAdapter(Date.class, new AdaptadorData())
				.registerTypeAdapter(Timestamp.class, new AdaptadorData())
				.create();
	}

	private static class AdaptadorData implements JsonSerializer<Date>, JsonDeserializer<Date> {

		@Override
		public JsonElement serialize(Date data, Type tipo, JsonSerializationContext contexto) {
			// A fresh SimpleDateFormat per call avoids sharing that class between threads, because
			// it is not thread-safe.
			return new JsonPrimitive(new SimpleDateFormat(FORMATO_DATA_HORA, Locale.US).format(data));
		}

		@Override
		public Date deserialize(JsonElement json, Type tipo, JsonDeserializationContext contexto) throws JsonParseException {
			String texto = json.getAsString();
			Date data;
			try {
				// Text longer than 10 characters uses the date-time pattern. A ten-character value
				// uses the date-only pattern and parses as midnight. A value shorter or longer
				// than expected still goes through parse, and a failure is rethrown with the text
				// as the message.
				data = new SimpleDateFormat(texto.length() > 10 ? FORMATO_DATA_HORA : FORMATO_DATA, Locale.US).parse(texto);
			} catch (ParseException e) {
				throw new JsonParseException(texto, e);
			}
			// tipo tells the two registrations apart, so Timestamp fields get a Timestamp and not
			// a plain Date.
			return tipo == Timestamp.class ? new Timestamp(data.getTime()) : data;
		}
	}
}
