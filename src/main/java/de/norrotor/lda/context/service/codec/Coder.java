/*
 * Encodes objects as text and decodes them back. encode writes JSON, optionally filtered by a
 * Jackson view, with a "%j:" prefix, then wraps it in base64 with a "%b:" prefix when
 * Settings.ENCODE_BASE64 is set. decodeBase64 and decodeJson remove these layers in reverse order.
 * propertiesToArray reshapes a parsed tree so that chosen properties hold arrays.
 */
package de.norrotor.lda.context.service.codec;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.norrotor.lda.Settings;
import de.norrotor.lda.utils.Localization;
import de.norrotor.lda.utils.StringUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Coder
{

	private static final Logger		log					= LoggerFactory.getLogger(Coder.class);
	public static final String		BASE64_PREFIX		= "%b:";
	public static final String		JSON_PREFIX			= "%j:";

	/**
	 * Returns null for empty input; text without the base64 prefix is returned trimmed but
	 * otherwise unchanged, so plain JSON passes through.
	 */
	public String decodeBase64(String _content)
	{
		if(StringUtils.isEmptyString(_content))
		{
			return null;
		}
		String content = _content.trim();
		if(content.startsWith(BASE64_PREFIX))
		{
			content = new String(Base64.decodeBase64((content.substring(BASE64_PREFIX.length())).getBytes()));
		}
		return content;
	}

	/**
	 * Empty input is rejected here because decodeBase64 would return null for it. The JSON prefix
	 * is optional, so both prefixed and bare JSON parse.
	 */
	public JsonNode decodeJson(String _content) throws IOException
	{
		if(StringUtils.isEmptyString(_content))
		{
			throw new IOException(Localization.getLocalizedString("logging_not_a_json", _content));
		}
		String content = decodeBase64(_content).trim();
		if(content.startsWith(JSON_PREFIX))
		{
			content = content.substring(JSON_PREFIX.length());
		}
		return new ObjectMapper().readTree(content);
	}

	public String encode(Object _obj)
	{
		return encode(_obj, null);
	}

	/**
	 * A null object, disabled JSON encoding or a serialization error all give an empty payload,
	 * which is still base64-wrapped when that setting is on.
	 */
	public <T> String encode(T _obj, Class<?> _jsonView)
	{
		String result = null;
		if(null != _obj && Settings.ENCODE_JSON)
		{
			StringWriter writer = new StringWriter();
			ObjectMapper mapper = new ObjectMapper();

			if(null != _jsonView)
			{
				// With a view given, fields that carry no view annotation are left out instead of
				// included by default.
				mapper.configure(MapperFeature.DEFAULT_VIEW_INCLUSION, false);
			}

			try
			{
				mapper.writerWithView(_jsonView).writeValue(writer, _obj);
				result = JSON_PREFIX + writer.toString();
			}
			catch(Exception _e)
			{
				log.error("", _e);
			}
		}

		if(null == result)
		{
			result = "";
		}

		if(Settings.ENCODE_BASE64)
		{
			result = BASE64_PREFIX + new String(Base64.encodeBase64(result.getBytes()));
		}

		return result;
	}

	/**
	 * Changes the tree in place and returns the same root. For property "tags",
	 * {"tags":"x","sub":{"tags":["y"]}} becomes {"tags":["x"],"sub":{"tags":["y"]}}. A matched
	 * non-array value is wrapped in a one-element array and not descended into, while arrays and
	 * unmatched properties are recursed into. Scalars are returned unchanged.
	 */
	public JsonNode propertiesToArray(JsonNode _root, String... _properties)
	{
		if(null == _root)
		{
			return null;
		}
		Set<String> properties = new HashSet<>(Arrays.asList(_properties));

		if(_root.isArray())
		{
			for(JsonNode current : _root)
			{
				propertiesToArray(current, _properties);
			}
			return _root;
		}
		else if(_root.isObject())
		{
			Iterator<String> it = _root.fieldNames();
			while(it.hasNext())
			{
				String name = it.next();
				JsonNode current = _root.get(name);
				if(properties.contains(name))
				{
					if(current.isArray())
					{
						propertiesToArray(current, _properties);
					}
					else
					{
						ArrayNode arrayNode = new ArrayNode(null);
						arrayNode.add(current);
						((ObjectNode)_root).set(name, arrayNode);
					}
				}
				else
				{
					propertiesToArray(current, _properties);
				}
			}
			return _root;
		}
		else
		{
			return _root;
		}
	}
}
