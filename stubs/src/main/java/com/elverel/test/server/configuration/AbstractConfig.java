// Replacement for the maker's outside test library, which is not available here:
// base of the YAML-backed configuration classes; fills a new instance through its public setters.
package com.elverel.test.server.configuration;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

import org.apache.log4j.Logger;
import org.yaml.snakeyaml.Yaml;

public abstract class AbstractConfig {

    protected static String s_testConfigOverride = System.getProperty("java.test.config.override");

    private static final Logger s_log = Logger.getLogger(AbstractConfig.class);

    private static final ObjectMapper s_mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);

    /**
     * Reads the YAML file at filePath (file system first, then class path) into a new instance of
     * type. Each top-level key is handed to the public setter "set" + key.
     */
    public static <T> T loadConfiguration(String filePath, Class<T> type) throws FileNotFoundException {
        Object root;
        try (InputStream in = open(filePath)) {
            root = new Yaml().load(in);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new ConfigurationException(e);
        }

        T config;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            config = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new ConfigurationException(e);
        }

        if (root == null) {
            return config;
        }
        if (!(root instanceof Map)) {
            throw new ConfigurationException(new IllegalArgumentException(
                    "The configuration file " + filePath + " does not hold a map of settings"));
        }
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) root).entrySet()) {
            String key = String.valueOf(entry.getKey());
            Method setter = findSetter(type, key);
            if (setter == null) {
                s_log.warn(String.format("No setter for configuration key '%s' in %s; ignored", key, type.getSimpleName()));
                continue;
            }
            if (entry.getValue() == null && setter.getParameterTypes()[0].isPrimitive()) {
                continue;
            }
            try {
                JavaType paramType = s_mapper.getTypeFactory().constructType(setter.getGenericParameterTypes()[0]);
                Object value = s_mapper.convertValue(entry.getValue(), paramType);
                setter.invoke(config, value);
            } catch (IllegalArgumentException | ReflectiveOperationException e) {
                throw new ConfigurationException(new IllegalArgumentException(
                        "Cannot apply configuration key '" + key + "' of " + filePath, e));
            }
        }
        return config;
    }

    private static InputStream open(String filePath) throws FileNotFoundException {
        File file = new File(filePath);
        if (file.isFile()) {
            return new FileInputStream(file);
        }
        String resource = filePath.startsWith("/") ? filePath.substring(1) : filePath;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = AbstractConfig.class.getClassLoader();
        }
        InputStream in = loader.getResourceAsStream(resource);
        if (in == null) {
            throw new FileNotFoundException("Configuration file not found on disk or class path: " + filePath);
        }
        return in;
    }

    /** "set" + key with the first letter upper-cased; failing that, the same name ignoring case. */
    private static Method findSetter(Class<?> type, String key) {
        if (key.isEmpty()) {
            return null;
        }
        String name = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        Method caseInsensitiveMatch = null;
        for (Method m : type.getMethods()) {
            if (m.getParameterCount() != 1 || Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            if (m.getName().equals(name)) {
                return m;
            }
            if (caseInsensitiveMatch == null && m.getName().equalsIgnoreCase(name)) {
                caseInsensitiveMatch = m;
            }
        }
        return caseInsensitiveMatch;
    }
}
